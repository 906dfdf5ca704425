package unnamed;

import java.io.DataInputStream;

public abstract class Condition {
	// Reads one condition; the leading byte selects its type:
	// 0 flag (byte mode, short index), 1 variable (short index, byte op, short operand),
	// 2 all/any of (byte mode, byte n, n conditions), 3 the area's current rule (byte index)
	public static Condition read(final DataInputStream dis) {
		try {
			// An unknown type byte or a failed read returns null, leaving the stream just after
			// whatever was read.
			switch (dis.readByte()) {
				case 0:
					return new FlagCondition(dis);
				case 1:
					return new VariableCondition(dis);
				case 2:
					return new CompositeCondition(dis);
				case 3:
					return new AreaRuleCondition(dis);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public abstract boolean check(GameState state, EventArea area);
}
