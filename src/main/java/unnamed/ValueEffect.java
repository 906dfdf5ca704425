package unnamed;

import java.io.DataInputStream;

// Sets a variable of the save
public final class ValueEffect extends Effect {
	private short index;
	private short value;

	public ValueEffect(DataInputStream dis) {
		try {
			this.index = dis.readShort();
			this.value = dis.readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void apply(GameState state, EventArea area) {
		state.variables[this.index] = this.value;
	}
}
