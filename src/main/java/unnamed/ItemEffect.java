package unnamed;

import java.io.DataInputStream;

// Adds to a numbered item count (the save's variables)
public final class ItemEffect extends Effect {
	private short index;
	private short amount;

	public ItemEffect(DataInputStream dis) {
		try {
			this.index = dis.readShort();
			this.amount = dis.readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void apply(GameState state, EventArea area) {
		state.variables[this.index] += this.amount;
	}
}
