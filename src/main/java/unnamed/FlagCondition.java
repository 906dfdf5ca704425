/*
 * Condition that reads a mode byte and a flag index. Mode 0 tests the state's own flags, mode 1
 * tests the static globalFlags, and any other mode fails. The index must fall within the chosen
 * array.
 */
package unnamed;

import java.io.DataInputStream;

public final class FlagCondition extends Condition {
	private byte mode;
	private short index;

	public FlagCondition(final DataInputStream dis) {
		try {
			this.mode = (byte) dis.readByte();
			this.index = (short) dis.readShort();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final boolean check(final GameState state, final EventArea e) {
		if (this.mode == 0) {
			return state.flags[this.index];
		}
		if (this.mode == 1) {
			return GameState.globalFlags[this.index];
		}
		return false;
	}
}
