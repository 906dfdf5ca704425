/*
 * Shows the music volume as a row of segments and lets left and right step it through 7 levels,
 * pushing each new level to the player at once. The caller sets the position, then calls
 * handleKeys and draw each frame until handleKeys returns true on fire.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class VolumeBar {
	private GameCanvas canvas;

	private Graphics graphics;

	private Image volumeImage;

	private MusicPlayer volumeState;

	private int barX;

	private int barY;

	private Sprite segmentSprite;

	private int stepSize;

	/**
	 * Level after any key step is 0 to maxCount - 1; volume is count times stepSize, so 0 to 96.
	 */
	private int count;

	private int maxCount;

	public VolumeBar(GameCanvas canvas, Graphics graphics, MusicPlayer volumeState, int count, int maxCount, int volumeTotal) {
		this.canvas = canvas;
		this.graphics = graphics;
		this.count = count;
		// 档位数与步长固定, 不使用传入的参数
		this.maxCount = 7;
		this.volumeState = volumeState;
		stepSize = 16;
		segmentSprite = ResourceUtil.loadSprite("/images/speak/volume_bar.png", 6, 1);
		volumeImage = ResourceUtil.loadImage("/images/speak/volume.png");
	}

	/**
	 * Without a player object the level goes straight into the shared static volume.
	 */
	private void applyVolume() {
		if (volumeState != null)
			volumeState.setVolume(count * stepSize);
		else
			MusicPlayer.volume = count * stepSize;
	}

	public final void draw() {
		graphics.drawImage(volumeImage, barX, barY, 0);
		for (int i = 0; i < count; i++) {
			segmentSprite.setFrame(i);
			// Segment i uses frame i and sits 37 pixels into the bar image, plus one sprite width
			// and a 1-pixel gap for each earlier segment.
			segmentSprite.setPosition(barX + (segmentSprite.getWidth() + 1) * i + 37, barY + 2);
			segmentSprite.paint(graphics);
		}

	}

	public final void setPosition(int x, int y) {
		barX = x;
		barY = y;
	}

	public final boolean handleKeys() {
		switch (canvas.getKeyStates()) {
			case GameCanvas.LEFT_PRESSED:
				// Levels wrap: left from 0 gives (0 - 1 + 7) % 7 = 6, and right from 6 gives 0.
				count = (count - 1 + maxCount) % maxCount;
				applyVolume();
				break;

			case GameCanvas.RIGHT_PRESSED:
				count = (count + 1) % maxCount;
				applyVolume();
				break;

			case GameCanvas.FIRE_PRESSED:
				return true;

			default:
				break;
		}

		return false;
	}
}
