/*
 * An effect that switches the game state's view and can hold the caller until the view change
 * finishes.
 */
package unnamed;

import java.io.DataInputStream;

import core.MainCanvas;

public final class MoveCameraAction extends Effect {
	private short targetIndex;
	private byte blocking;

	public MoveCameraAction(final DataInputStream dis) {
		try {
			this.targetIndex = (short) dis.readShort();
			this.blocking = (byte) dis.readByte();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final void apply(final GameState state, final EventArea area) {
		// Index -2 restores the previous view; any other value indexes the views array.
		if (this.targetIndex == -2) {
			state.setView(state.previousView);
		} else {
			state.setView(state.views[this.targetIndex]);
		}
		
		if (this.blocking == 1) {
			state.done = false;
			// The loop itself never sets done, so it relies on rendering to end it.
			while (!state.done) {
				state.render(state.graphics, MainCanvas.frameTime);
				state.canvas.flushGraphics();
			}
		}
	}
}
