/*
 * A condition that combines nested conditions read recursively from the stream, joining their
 * results with AND or OR.
 */
package unnamed;

import java.io.DataInputStream;

public final class CompositeCondition extends Condition {
	private byte mode;
	private Condition[] conditions;

	public CompositeCondition(final DataInputStream dis) {
		try {
			this.mode = (byte) dis.readByte();
			final int count = dis.readByte();
			// A zero or negative count leaves an empty array, so no nested conditions are read.
			this.conditions = new Condition[0];
			if (count > 0) {
				this.conditions = new Condition[count];
			}
			
			for (int i = 0; i < this.conditions.length; ++i) {
				this.conditions[i] = Condition.read(dis);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final boolean check(final GameState state, final EventArea context) {
		// Mode 0 means AND and any other value means OR; with no nested conditions AND yields true
		// and OR yields false.
		if (this.mode == 0) { // AND
			for (int i = 0; i < this.conditions.length; ++i) {
				if (!this.conditions[i].check(state, context)) {
					return false;
				}
			}
			return true;
		}
		
		for (int i = 0; i < this.conditions.length; ++i) { // OR
			if (this.conditions[i].check(state, context)) {
				return true;
			}
		}
		return false;
	}
}
