/*
 * Effect that waits a fixed number of milliseconds, read as a short. apply blocks the calling
 * thread, while onEnter and advance give a countdown driven by frame deltas.
 */
package unnamed;

import java.io.DataInputStream;

public final class DelayAction extends Effect {
	private short delayMs;
	private long elapsed;

	public DelayAction(final DataInputStream dis) {
		try {
			this.delayMs = (short) dis.readShort();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final void apply(final GameState state, final EventArea area) {
		try {
			Thread.sleep(this.delayMs);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final void onEnter(final GameState state) {
		this.elapsed = 0;
	}

	public final boolean advance(final long deltaTime) {
		this.elapsed += deltaTime;
		// Example: with delayMs 500 and deltas of 200, this returns false, false, then true (600 ≥
		// 500).
		return this.elapsed >= this.delayMs;
	}
}
