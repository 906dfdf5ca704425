package org.pelbelix.android;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.robolectric.Robolectric;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import auer.view.Config;

import com.galnerel.STAR.zhtw.normal.R;
import com.torrobex.sdk.StandIn;

// a tiny MIDlet for the port's tests: paints its screen red with a blue square at (100,100) and records its input
public class SampleMIDlet extends MIDlet {
	public final SampleCanvas canvas = new SampleCanvas();

	public static class SampleCanvas extends GameCanvas {
		/**
		 * Volatile because the test thread reads what the input callbacks write. The pointer
		 * fields stay -1 until a first release arrives.
		 */
		public volatile int lastKey;
		public volatile int pointerX = -1;
		public volatile int pointerY = -1;

		SampleCanvas() {
			// False keeps key events flowing to keyPressed, which records lastKey.
			super(false);
			// Full screen comes before painting, so getWidth and getHeight span the whole screen
			// when the red fill is drawn.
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
		// startApp is protected, so it is reached through the bridge's access object.
		MIDletBridge.getMIDletAccess(midlet).startApp();
		// Returns only once the canvas is current, so callers can tap or read the screen at once;
		// waitFor throws if it never becomes current.
		waitFor(() -> MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == midlet.canvas);
		return midlet;
	}

	public static MicroEmulator startActivity() {
		return Robolectric.buildActivity(MicroEmulator.class).setup().visible().get();
	}

	public static void waitFor(Condition condition) throws Exception {
		if (!StandIn.await(condition::holds)) {
			throw new AssertionError("timed out");
		}
	}

	public static View screen(MicroEmulator activity) {
		return ((ViewGroup) activity.findViewById(R.id.gameLayout)).getChildAt(0);
	}

	// touches a key view of a keypad the way a finger does
	public static void touch(View key, int action) {
		// The pad gets the event, so the key's centre is given relative to the pad's own top left.
		View pad = (View) key.getParent();
		Rect padRect = new Rect();
		Rect keyRect = new Rect();
		pad.getGlobalVisibleRect(padRect);
		key.getGlobalVisibleRect(keyRect);
		long now = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, keyRect.centerX() - padRect.left,
				keyRect.centerY() - padRect.top, 0));
	}

	// a tap released at (x, y) of the 240x320 game screen
	public static void tap(MicroEmulator activity, int x, int y) {
		View screen = screen(activity);
		// Centres the scaled game view inside the screen view; the 0.5 aims at the middle of game
		// pixel x. For example, a 720 wide view, viewWidth 480 and scaleX 2 send x 100 to 120 +
		// 201 = 321.
		float viewX = (screen.getWidth() - Config.viewWidth) / 2 + (x + 0.5f) * Config.scaleX;
		float viewY = (screen.getHeight() - Config.viewHeight) / 2 + (y + 0.5f) * Config.scaleY;
		long now = SystemClock.uptimeMillis();
		// A down then an up at one point, which the canvas sees as pointerReleased(x, y).
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, viewX, viewY, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, viewX, viewY, 0));
	}

	// the game screen as drawn into its view
	public static Bitmap draw(View view) {
		// ARGB_8888 so pixels can be compared as full ARGB ints.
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
