import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.pelbelix.android.MidpTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import auer.view.Config;
import auer.view.KeyboardEventImp;

import com.galnerel.STAR.zhtw.normal.R;

/**
 * Starts the app under Robolectric: launches the manifest's launcher activity, follows the activities it starts,
 * reads key names from standard input (UP DOWN LEFT RIGHT FIRE SOFT1 SOFT2 NUM0..NUM9 STAR POUND, WAIT, TAP x y, BACK),
 * forwards each as a press and a release, and writes target/screen-NNN.png after each.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
	private static final String[] KEY_NAMES = { "UP", "DOWN", "LEFT", "RIGHT", "FIRE", "SOFT1", "SOFT2", "STAR", "POUND" };
	private static final int[] KEY_CODES = { -1, -2, -3, -4, -5, -6, -7, '*', '#' };

	private Application app;
	private Activity activity;
	private int shots;

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppRun.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// stand-ins start here
		adserver.AdServer.start();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		app = RuntimeEnvironment.getApplication();
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		step(2000);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; activity != null && (line = in.readLine()) != null;) {
			String[] words = line.trim().toUpperCase().split("\\s+");
			if (words[0].equals("TAP") && words.length == 3) {
				tap(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
			} else if (words[0].equals("BACK")) {
				activity.onBackPressed();
			} else if (keyCode(words[0]) != 0) {
				press(keyCode(words[0]));
			} else if (!words[0].equals("WAIT")) {
				System.out.println("unknown key: " + line);
				continue;
			}
			step(1000);
		}
	}

	private static int keyCode(String name) {
		for (int i = 0; i < KEY_NAMES.length; i++) {
			if (KEY_NAMES[i].equals(name)) {
				return KEY_CODES[i];
			}
		}
		return name.matches("NUM[0-9]") ? name.charAt(3) : 0;
	}

	private void launch(Intent intent) throws Exception {
		System.out.println("start " + intent.getComponent().getClassName());
		activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().visible().get();
	}

	// lets the app run for a while, follows the activities it starts, then writes the screen
	private void step(int millis) throws Exception {
		for (int t = 0; t < millis; t += 50) {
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
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(String.format("target/screen-%03d.png", shots++));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote " + file);
		if (activity.isFinishing()) {
			System.out.println("finished " + activity.getClass().getName());
			activity = null;
		}
	}

	private void press(int keyCode) throws Exception {
		if (!(activity instanceof KeyboardEventImp)) {
			System.out.println("no keypad on " + activity.getClass().getName());
			return;
		}
		((KeyboardEventImp) activity).onClickDown(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		Thread.sleep(100);
		((KeyboardEventImp) activity).onClickUP(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	// a tap released at (x, y) of the 240x320 game screen
	private void tap(int x, int y) {
		View screen = ((ViewGroup) activity.findViewById(R.id.gameLayout)).getChildAt(0);
		float viewX = (screen.getWidth() - Config.viewWidth) / 2 + (x + 0.5f) * Config.w;
		float viewY = (screen.getHeight() - Config.viewHeight) / 2 + (y + 0.5f) * Config.h;
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, viewX, viewY, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, viewX, viewY, 0));
	}
}
