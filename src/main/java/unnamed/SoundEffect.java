package unnamed;

import java.io.DataInputStream;

// Changes the scene's music; "" stops it
public final class SoundEffect extends Effect {
	private String musicName;

	public SoundEffect(DataInputStream dis) {
		try {
			this.musicName = dis.readUTF();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void apply(GameState state, EventArea area) {
		state.playMusic(this.musicName);
	}
}
