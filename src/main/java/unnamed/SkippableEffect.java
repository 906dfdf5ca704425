package unnamed;

import java.io.DataInputStream;

// A group of effects that also runs while the events are skipped to where a save was made
public final class SkippableEffect extends Effect {
	private Effect[] effects;

	public SkippableEffect(DataInputStream dis) {
		try {
			this.effects = new Effect[dis.readShort()];
			for (int i = 0; i < this.effects.length; ++i) {
				this.effects[i] = Effect.read(dis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void apply(GameState state, EventArea area) {
		for (int i = 0; i < this.effects.length; ++i) {
			this.effects[i].apply(state, area);
		}
	}

	@Override
	public final void onSkip(GameState state, EventArea area) {
		this.apply(state, area);
	}
}
