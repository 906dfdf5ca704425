/*
 * Blocks in a loop that redraws an optional overlay and a list of centred text lines until a
 * confirm key state is read, then returns.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MessageScreen {
	private GameCanvas canvas;
	private Graphics graphics;
	private boolean finished;
	private Vector lines;
	private Overlay overlay;

	public MessageScreen(GameCanvas gameCanvas, Graphics g, Vector vector) {
		this.canvas = gameCanvas;
		this.graphics = g;
		this.lines = vector;
	}

	public final void showUntilKey() {
		while (!this.finished) {
			int keyCode = canvas.getKeyStates();
			switch (keyCode) {
			// Matches only when the whole key-state value equals one of these; with no break, the
			// confirming pass still falls through and draws a final frame.
			case -1111101:
			case GameCanvas.KEY_NUM5:
			case GameCanvas.FIRE_PRESSED:
				this.finished = true;
			default:
				this.graphics.setColor(49, 38, 38);
				if (this.overlay != null) {
					this.overlay.paint(this.graphics);
				}
				int fontHeight = ResourceUtil.getFontHeight(this.graphics);
				for (int index = 0; index < this.lines.size(); index++) {
					String lineText = (String) this.lines.elementAt(index);
					// Centred horizontally; each line sits one font height below the previous one,
					// starting 20 pixels from the top.
					int startX = (this.canvas.getWidth() - ResourceUtil
							.measureText(this.graphics, lineText)) / 2;
					this.graphics.drawString(lineText, startX, (20 + index
							* fontHeight), 0);
				}
				this.canvas.flushGraphics();
			}
		}
	}

	public final void setOverlay(Overlay overlay) {
		this.overlay = overlay;
	}
}
