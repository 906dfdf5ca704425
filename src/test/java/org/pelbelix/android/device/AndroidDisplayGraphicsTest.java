package org.pelbelix.android.device;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.device.DeviceFactory;
import org.pelbelix.android.MidpTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.view.View;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidDisplayGraphicsTest {
	private static final int RED = 0xffff0000;
	private static final int BLUE = 0xff0000ff;
	private static final int WHITE = 0xffffffff;

	private Image target;
	private Graphics g;

	@Before
	public void setUp() {
		// A fresh device for each test, set before any image is made.
		DeviceFactory.setDevice(new AndroidDevice(new View(RuntimeEnvironment.getApplication())));
		// A new mutable image starts all white, which the WHITE asserts rely on.
		target = Image.createImage(4, 4);
		g = target.getGraphics();
	}

	private int pixel(int x, int y) {
		int[] argb = new int[1];
		target.getRGB(argb, 0, 1, x, y, 1, 1);
		return argb[0];
	}

	@Test
	public void drawRegionTurnsAndAnchorsTheRegion() {
		Image redBlue = Image.createRGBImage(new int[] { RED, BLUE, 0xff00ff00 }, 3, 1, false);
		// The region is only the red and blue pixels, and mirroring swaps them; green is never
		// drawn.
		g.drawRegion(redBlue, 0, 0, 2, 1, Sprite.TRANS_MIRROR, 0, 0, Graphics.TOP | Graphics.LEFT);
		assertEquals(BLUE, pixel(0, 0));
		assertEquals(RED, pixel(1, 0));
		// Turning the 2x1 region a quarter turn makes it 1x2; anchoring its bottom right at (4,4)
		// puts it at (3,2)-(3,3), red on top.
		g.drawRegion(redBlue, 0, 0, 2, 1, Sprite.TRANS_ROT90, 4, 4, Graphics.BOTTOM | Graphics.RIGHT);
		assertEquals(RED, pixel(3, 2));
		assertEquals(BLUE, pixel(3, 3));
		assertEquals(WHITE, pixel(2, 3));
	}

	@Test
	public void drawingStaysInTheClipAndFollowsTheTranslation() {
		g.translate(1, 1);
		// The clip is in translated coordinates, so it covers image pixels (1,1) to (2,2).
		g.setClip(0, 0, 2, 2);
		g.setColor(0xff0000);
		g.fillRect(-1, -1, 10, 10);
		assertEquals(WHITE, pixel(0, 0));
		assertEquals(RED, pixel(1, 1));
		assertEquals(RED, pixel(2, 2));
		assertEquals(WHITE, pixel(3, 3));
		// getClipX also reports in translated coordinates: 0, not 1.
		assertEquals(0, g.getClipX());
		// clipRect intersects with the current clip, leaving only image pixel (2,2) to be painted
		// blue.
		g.clipRect(1, 1, 5, 5);
		g.setColor(0x0000ff);
		g.fillRect(0, 0, 4, 4);
		assertEquals(RED, pixel(1, 1));
		assertEquals(BLUE, pixel(2, 2));
	}
}
