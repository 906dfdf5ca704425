/*
 * Holds one loop step for EventSequence: sprite sequence frame, repeat count and visibility, read
 * in that order.
 */
package unnamed;

import java.io.DataInputStream;

public final class LoopEvent extends Action {
	public boolean flag;
	public byte frame;
	public byte times;

	public byte counter;

	public LoopEvent(DataInputStream eventData) {
		try {
			this.frame = eventData.readByte();
			this.times = eventData.readByte();
			this.flag = eventData.readBoolean();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
