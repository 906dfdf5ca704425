/*
 * Base type for scripted actions. A static factory reads a type byte, then hands the same stream
 * to the constructor of the matching action type, which continues reading from it.
 */
package unnamed;

import java.io.DataInputStream;

public abstract class Action {
	// Reads one action; the leading byte selects its type
	public static Action read(final DataInputStream dis) {
		try {
			final int instrType = dis.readByte();
			switch (instrType) {
				case 0: {
					return new Marker(dis);
				}
				case 1: {
					return new Kinetic(dis);
				}
				case 2: {
					return new Mover(dis);
				}
				case 3: {
					return new TimedEvent(dis);
				}
				case 4: {
					return new LoopEvent(dis);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached for type bytes outside 0 to 4 and after any exception, so callers must handle
		// null.
		return null;
	}

	public void execute() {
	}
}
