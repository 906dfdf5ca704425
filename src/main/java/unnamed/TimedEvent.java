package unnamed;

import java.io.DataInputStream;

// Waits the given milliseconds
public final class TimedEvent extends Action {
	private short delayMs;
	private long elapsed;

	public TimedEvent(final DataInputStream dis) {
		try {
			this.delayMs = dis.readShort();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final void execute() {
		this.elapsed = 0;
	}

	public final boolean advance(final long deltaTime) {
		this.elapsed += deltaTime;
		if (this.elapsed < this.delayMs) {
			return false;
		}
		this.elapsed = 0;
		return true;
	}
}
