package auer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.pelbelix.android.SampleMIDlet.waitFor;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelbelix.android.MicroEmulator;
import org.pelbelix.android.SampleMIDlet;
import org.pelbelix.android.MidpTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galnerel.STAR.zhtw.normal.R;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeypadTest {

	private static void touch(MicroEmulator activity, int keyPad, int key, int action) {
		SampleMIDlet.touch(activity.findViewById(key), action);
	}

	/**
	 * A whole press: down, then up, on the same key.
	 */
	private static void tap(MicroEmulator activity, int keyPad, int key) {
		touch(activity, keyPad, key, MotionEvent.ACTION_DOWN);
		touch(activity, keyPad, key, MotionEvent.ACTION_UP);
	}

	// fingers 0..n-1 of one event on the keypad, each at the centre of its key
	private static void fingers(MicroEmulator activity, int action, int... keys) {
		View pad = activity.findViewById(R.id.virtualKeyboardView1);
		Rect padRect = new Rect();
		pad.getGlobalVisibleRect(padRect);
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[keys.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[keys.length];
		for (int i = 0; i < keys.length; i++) {
			Rect keyRect = new Rect();
			activity.findViewById(keys[i]).getGlobalVisibleRect(keyRect);
			properties[i] = new MotionEvent.PointerProperties();
			// Finger i keeps pointer id i in every event, so a finger is the same pointer from its
			// down to its up.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// The event goes to the pad, so each point is in the pad's own coordinates. A key
			// centred at global (300, 500) on a pad whose top left is (100, 400) is touched at
			// (200, 100).
			coords[i].x = keyRect.centerX() - padRect.left;
			coords[i].y = keyRect.centerY() - padRect.top;
		}
		long now = SystemClock.uptimeMillis();
		// Every key counts as one pointer. Callers put the index of the finger that goes up or
		// down into bits 8 and up of the action.
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, keys.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void liftingOneFingerReleasesOnlyItsKeyAndAFourthFingerIsHarmless() throws Exception {
		MicroEmulator activity = SampleMIDlet.startActivity();
		SampleMIDlet midlet = SampleMIDlet.start(activity);
		fingers(activity, MotionEvent.ACTION_DOWN, R.id.fireView);
		// The 1 << 8 names pointer index 1, so the second finger, on left, goes down while fire is
		// held.
		fingers(activity, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, R.id.fireView, R.id.leftImageView4);
		fingers(activity, MotionEvent.ACTION_POINTER_UP | 1 << 8, R.id.fireView, R.id.leftImageView4);
		// getKeyStates also reports a key that was pressed since the last call, even if it has
		// been released. This first read clears left, so the second read shows only what is held
		// now.
		midlet.canvas.getKeyStates();
		assertEquals(GameCanvas.FIRE_PRESSED, midlet.canvas.getKeyStates());
		// Finger 0 is still down on fire. Fingers 1 to 3 go down one by one on left, up and right.
		int[] four = { R.id.fireView, R.id.leftImageView4, R.id.upImageView2, R.id.rightImageView6 };
		fingers(activity, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, four[0], four[1]);
		fingers(activity, MotionEvent.ACTION_POINTER_DOWN | 2 << 8, four[0], four[1], four[2]);
		fingers(activity, MotionEvent.ACTION_POINTER_DOWN | 3 << 8, four);
		fingers(activity, MotionEvent.ACTION_MOVE, four);
		midlet.canvas.getKeyStates();
		// The fourth finger, on right, must leave RIGHT_PRESSED unset, and a move with four
		// pointers must not throw.
		assertEquals(GameCanvas.FIRE_PRESSED | GameCanvas.LEFT_PRESSED | GameCanvas.UP_PRESSED, midlet.canvas.getKeyStates());
	}

	@Test
	public void theArrowAndFireKeysPressAndReleaseGameKeys() throws Exception {
		MicroEmulator activity = SampleMIDlet.startActivity();
		SampleMIDlet midlet = SampleMIDlet.start(activity);
		touch(activity, R.id.virtualKeyboardView1, R.id.fireView, MotionEvent.ACTION_DOWN);
		assertEquals(GameCanvas.FIRE_PRESSED, midlet.canvas.getKeyStates());
		// A key that is still held stays set from one read to the next.
		assertEquals(GameCanvas.FIRE_PRESSED, midlet.canvas.getKeyStates());
		touch(activity, R.id.virtualKeyboardView1, R.id.fireView, MotionEvent.ACTION_UP);
		// This read still reports fire, pressed since the last call, and so only the next read
		// shows 0.
		midlet.canvas.getKeyStates();
		assertEquals(0, midlet.canvas.getKeyStates());
		tap(activity, R.id.virtualKeyboardView1, R.id.leftImageView4);
		// The tap is over before the read, but the press is still reported.
		assertEquals(GameCanvas.LEFT_PRESSED, midlet.canvas.getKeyStates());
		tap(activity, R.id.virtualKeyboardView1, R.id.right_SoftImageView11);
		waitFor(() -> midlet.canvas.lastKey == -7);
	}

	@Test
	public void theNumberPadSendsItsDigits() throws Exception {
		MicroEmulator activity = SampleMIDlet.startActivity();
		SampleMIDlet midlet = SampleMIDlet.start(activity);
		// The number keys send characters, and numView10 sends '*'.
		tap(activity, R.id.numView, R.id.numView7);
		waitFor(() -> midlet.canvas.lastKey == '7');
		tap(activity, R.id.numView, R.id.numView10);
		waitFor(() -> midlet.canvas.lastKey == '*');
	}

	@Test
	public void turnedToLandscapeItLaysTheKeysBesideTheScreenAndTheyStillWork() throws Exception {
		// The activity is built through a controller, because the configuration change below needs
		// one.
		ActivityController<MicroEmulator> controller = Robolectric.buildActivity(MicroEmulator.class).setup().visible();
		MicroEmulator activity = controller.get();
		SampleMIDlet midlet = SampleMIDlet.start(activity);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(activity.getResources().getConfiguration());
		// Runs the relayout that the change posted, before the bounds are read.
		shadowOf(Looper.getMainLooper()).idle();
		View game = activity.findViewById(R.id.gameLayout);
		// In landscape the game lies between the arrow pad on its left and the number pad on its
		// right.
		assertTrue(game.getLeft() >= activity.findViewById(R.id.virtualKeyboardView1).getRight());
		assertTrue(game.getRight() <= activity.findViewById(R.id.numView).getLeft());
		tap(activity, R.id.virtualKeyboardView1, R.id.upImageView2);
		assertEquals(GameCanvas.UP_PRESSED, midlet.canvas.getKeyStates());
		tap(activity, R.id.numView, R.id.numView3);
		waitFor(() -> midlet.canvas.lastKey == '3');
		View screen = SampleMIDlet.screen(activity);
		// After the change, the screen view's centre pixel is drawn opaque red (ARGB 0xffff0000).
		waitFor(() -> SampleMIDlet.draw(screen).getPixel(screen.getWidth() / 2, screen.getHeight() / 2) == 0xffff0000);
	}

	@Test
	public void theBannersCloseButtonHidesItAndItReturns() throws Exception {
		MicroEmulator activity = SampleMIDlet.startActivity();
		ViewGroup banner = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.adLayout)).getChildAt(0);
		assertEquals(3, banner.getChildCount());
		// a tap on the button, through the word laid over it
		SampleMIDlet.touch(banner.getChildAt(1), MotionEvent.ACTION_DOWN);
		SampleMIDlet.touch(banner.getChildAt(1), MotionEvent.ACTION_UP);
		// The removal runs only once the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, banner.getChildCount());
		// After 1000 ms the banner is filled again, with the AdView first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(3, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
	}
}
