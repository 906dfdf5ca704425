import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.pelbelix.android.MicroEmulator;
import org.pelbelix.android.MidpTestRunner;
import org.pelbelix.android.SampleMIDlet;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galnerel.STAR.zhtw.normal.R;
import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.SplashAD;
import com.torrobex.sdk.SplashAdActivity;

/**
 * Starts the app under Robolectric: launches the manifest's launcher activity, follows the activities it starts,
 * reads key names from standard input (UP DOWN LEFT RIGHT FIRE SOFT1 SOFT2 NUM0..NUM9 STAR POUND, WAIT, TAP x y, BACK,
 * PREVIEW: opens the SDK's ad preview, MULTI: shows the multi-offer splash of the ready ads),
 * forwards each as a press and a release of its view on the on-screen keypad, and writes target/screen-NNN.png after each.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
	/**
	 * Kept in the same order as KEY_VIEWS: the name at index i presses the view at index i, so
	 * "FIRE" at index 4 presses fireView.
	 */
	private static final String[] KEY_NAMES = { "UP", "DOWN", "LEFT", "RIGHT", "FIRE", "SOFT1", "SOFT2", "STAR", "POUND",
			"NUM0", "NUM1", "NUM2", "NUM3", "NUM4", "NUM5", "NUM6", "NUM7", "NUM8", "NUM9" };
	private static final int[] KEY_VIEWS = { R.id.upImageView2, R.id.downImageView8, R.id.leftImageView4,
			R.id.rightImageView6, R.id.fireView, R.id.left_SoftImageView10, R.id.right_SoftImageView11, R.id.numView10,
			R.id.numView12, R.id.numView0, R.id.numView1, R.id.numView2, R.id.numView3, R.id.numView4, R.id.numView5,
			R.id.numView6, R.id.numView7, R.id.numView8, R.id.numView9 };

	// the multi-offer splash as a host app asks for it: three pages of the launcher's placement
	private static final String[] MULTI_OFFER = { "OPEN_SPLASH", "OPEN_SPLASH", "OPEN_SPLASH" };

	private Application app;
	private Activity activity;
	private List<Activity> started = new ArrayList<Activity>();
	private int shots;

	/**
	 * Runs the test outside a JUnit runner, prints each failure's trace and exits with 0 only on
	 * success.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppRun.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// Robolectric's MediaPlayer plays each piece of music for 5 s
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// frames come as the clock goes: a running animation does not push the clock on by itself
		ShadowChoreographer.setPaused(true);
		// the SDK's ad-server stand-in starts here, before the launcher activity
		adserver.AdServer.start();
		app = RuntimeEnvironment.getApplication();
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		step(100);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Stops at end of input or when no activity is left.
		for (String line; activity != null && (line = in.readLine()) != null;) {
			// Commands are case-insensitive. An empty line gives [""] and only prints "no such key
			// here".
			String[] words = line.trim().toUpperCase().split("\\s+");
			int key = Arrays.asList(KEY_NAMES).indexOf(words[0]);
			// TAP needs exactly two integers and the emulator activity; a non-number ends the test
			// with NumberFormatException.
			if (words[0].equals("TAP") && words.length == 3 && activity instanceof MicroEmulator) {
				SampleMIDlet.tap((MicroEmulator) activity, Integer.parseInt(words[1]), Integer.parseInt(words[2]));
			} else if (words[0].equals("BACK")) {
				activity.onBackPressed();
			} else if (words[0].equals("PREVIEW")) {
				launch(new Intent(app, SplashAdActivity.class));
			} else if (words[0].equals("MULTI")) {
				SplashAD multiOffer = I2WAPI.requestMultiOfferAD(activity, MULTI_OFFER);
				if (multiOffer != null) {
					multiOffer.show();
				}
			} else if (key >= 0 && activity.findViewById(KEY_VIEWS[key]) != null) {
				press(activity.findViewById(KEY_VIEWS[key]));
			} else if (!words[0].equals("WAIT")) {
				System.out.println("no such key here: " + line);
				continue;
			}
			// Each accepted command is followed by one second of app time and a screenshot.
			step(1000);
		}
	}

	/**
	 * The intent must name a component class. Every launched activity is kept in started for step
	 * to fall back to.
	 */
	private void launch(Intent intent) throws Exception {
		System.out.println("start " + intent.getComponent().getClassName());
		activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().visible().get();
		// its first frame lays it out
		shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
		started.add(activity);
	}

	// lets the app run for a while, follows the activities it starts, then writes the screen
	private void step(int millis) throws Exception {
		// Runs in 50 ms slices, so 1000 ms makes 20 idles.
		for (int t = 0; t < millis; t += 50) {
			idle();
		}
		View root = activity.getWindow().getDecorView();
		// with no frames of the Choreographer's own, view animations are drawn at the clock's time
		ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Numbered from 000 so the files sort in order. The target directory must already exist.
		File file = new File(String.format("target/screen-%03d.png", shots++));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote " + file);
		// when it finishes, the screen goes back to the last activity still running, or to one it starts
		for (int t = 0; t < 3000 && activity.isFinishing(); t += 50) {
			idle();
		}
		// Searches newest first. started also keeps finished activities and only grows.
		for (int i = started.size() - 1; i >= 0 && activity.isFinishing(); i--) {
			activity = started.get(i);
			if (!activity.isFinishing()) {
				System.out.println("back to " + activity.getClass().getName());
			}
		}
		// A null activity ends the input loop in run.
		if (activity.isFinishing()) {
			System.out.println("finished " + activity.getClass().getName());
			activity = null;
		}
	}

	/**
	 * Advances the looper by 50 ms, then sleeps 50 ms of real time. Activities it starts are
	 * launched at once; intents with no component are only printed.
	 */
	private void idle() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(50);
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
			if (next.getComponent() == null) {
				System.out.println("view " + next.getData());
			} else {
				launch(next);
			}
		}
	}

	// touches the key's view on the keypad, and lets go of it
	private void press(View key) throws Exception {
		SampleMIDlet.touch(key, MotionEvent.ACTION_DOWN);
		// The key is held for 50 ms of real time; the looper's clock does not advance meanwhile.
		Thread.sleep(50);
		SampleMIDlet.touch(key, MotionEvent.ACTION_UP);
	}
}
