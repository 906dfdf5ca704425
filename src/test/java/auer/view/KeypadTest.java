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

import android.os.Looper;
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

	private static void tap(MicroEmulator activity, int keyPad, int key) {
		touch(activity, keyPad, key, MotionEvent.ACTION_DOWN);
		touch(activity, keyPad, key, MotionEvent.ACTION_UP);
	}

	@Test
	public void theArrowAndFireKeysPressAndReleaseGameKeys() throws Exception {
		MicroEmulator activity = SampleMIDlet.startActivity();
		SampleMIDlet midlet = SampleMIDlet.start(activity);
		touch(activity, R.id.virtualKeyboardView1, R.id.fireView, MotionEvent.ACTION_DOWN);
		assertEquals(GameCanvas.FIRE_PRESSED, midlet.canvas.getKeyStates());
		assertEquals(GameCanvas.FIRE_PRESSED, midlet.canvas.getKeyStates());
		touch(activity, R.id.virtualKeyboardView1, R.id.fireView, MotionEvent.ACTION_UP);
		midlet.canvas.getKeyStates();
		assertEquals(0, midlet.canvas.getKeyStates());
		tap(activity, R.id.virtualKeyboardView1, R.id.leftImageView4);
		assertEquals(GameCanvas.LEFT_PRESSED, midlet.canvas.getKeyStates());
		tap(activity, R.id.virtualKeyboardView1, R.id.right_SoftImageView11);
		waitFor(() -> midlet.canvas.lastKey == -7);
	}

	@Test
	public void theNumberPadSendsItsDigits() throws Exception {
		MicroEmulator activity = SampleMIDlet.startActivity();
		SampleMIDlet midlet = SampleMIDlet.start(activity);
		tap(activity, R.id.numView, R.id.numView7);
		waitFor(() -> midlet.canvas.lastKey == '7');
		tap(activity, R.id.numView, R.id.numView10);
		waitFor(() -> midlet.canvas.lastKey == '*');
	}

	@Test
	public void turnedToLandscapeItLaysTheKeysBesideTheScreenAndTheyStillWork() throws Exception {
		ActivityController<MicroEmulator> controller = Robolectric.buildActivity(MicroEmulator.class).setup().visible();
		MicroEmulator activity = controller.get();
		SampleMIDlet midlet = SampleMIDlet.start(activity);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(activity.getResources().getConfiguration());
		shadowOf(Looper.getMainLooper()).idle();
		View game = activity.findViewById(R.id.gameLayout);
		assertTrue(game.getLeft() >= activity.findViewById(R.id.virtualKeyboardView1).getRight());
		assertTrue(game.getRight() <= activity.findViewById(R.id.numView).getLeft());
		tap(activity, R.id.virtualKeyboardView1, R.id.upImageView2);
		assertEquals(GameCanvas.UP_PRESSED, midlet.canvas.getKeyStates());
		tap(activity, R.id.numView, R.id.numView3);
		waitFor(() -> midlet.canvas.lastKey == '3');
		View screen = SampleMIDlet.screen(activity);
		waitFor(() -> SampleMIDlet.draw(screen).getPixel(screen.getWidth() / 2, screen.getHeight() / 2) == 0xffff0000);
	}

	@Test
	public void theBannersCloseButtonHidesItAndItReturns() throws Exception {
		MicroEmulator activity = SampleMIDlet.startActivity();
		ViewGroup banner = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.adLayout)).getChildAt(0);
		assertEquals(2, banner.getChildCount());
		banner.getChildAt(1).performClick();
		assertEquals(0, banner.getChildCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(2, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
	}
}
