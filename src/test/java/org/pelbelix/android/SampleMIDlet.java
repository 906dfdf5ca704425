package org.pelbelix.android;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.robolectric.Robolectric;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galnerel.STAR.zhtw.normal.R;

// a tiny MIDlet for the port's tests: paints its screen red with a blue square at (100,100) and records its input
public class SampleMIDlet extends MIDlet {
	public final SampleCanvas canvas = new SampleCanvas();

	public static class SampleCanvas extends GameCanvas {
		public volatile int lastKey;
		public volatile int pointerX = -1;
		public volatile int pointerY = -1;

		SampleCanvas() {
			super(false);
			setFullScreenMode(true);
			Graphics g = getGraphics();
			g.setColor(0xff0000);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0x0000ff);
			g.fillRect(100, 100, 20, 20);
		}

		protected void keyPressed(int keyCode) {
			lastKey = keyCode;
		}

		protected void pointerReleased(int x, int y) {
			pointerX = x;
			pointerY = y;
		}
	}

	public interface Condition {
		boolean holds();
	}

	// starts the game activity and a SampleMIDlet on it
	public static SampleMIDlet start(MicroEmulator activity) throws Exception {
		SampleMIDlet midlet = new SampleMIDlet();
		MIDletBridge.getMIDletAccess(midlet).startApp();
		waitFor(() -> MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == midlet.canvas);
		return midlet;
	}

	public static MicroEmulator startActivity() {
		return Robolectric.buildActivity(MicroEmulator.class).setup().visible().get();
	}

	public static void waitFor(Condition condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.holds(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		if (!condition.holds()) {
			throw new AssertionError("timed out");
		}
	}

	public static View screen(MicroEmulator activity) {
		return ((ViewGroup) activity.findViewById(R.id.gameLayout)).getChildAt(0);
	}

	// the game screen as drawn into its view
	public static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	protected void startApp() {
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
