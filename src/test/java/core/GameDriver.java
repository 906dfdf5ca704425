package core;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.microemu.device.DeviceFactory;
import org.pelbelix.android.MicroEmulator;
import org.pelbelix.android.device.AndroidMutableImage;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.os.Looper;
import android.view.KeyEvent;

// drives the game on the port's game activity: keys in; the game's state and its 240x320 screen out
final class GameDriver {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	interface Condition {
		boolean holds();
	}

	final MicroEmulator activity;

	GameDriver() {
		// without media info Robolectric's MediaPlayer rejects a data source; every source reports
		// 5000 ms and no preparing delay
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		activity = Robolectric.buildActivity(MicroEmulator.class).setup().visible().get();
	}

	/**
	 * held 200 ms down, then 300 ms after release, so each call is seen as one press
	 */
	void press(int keyCode) throws InterruptedException {
		activity.onClickDown(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle(200);
		activity.onClickUP(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle(300);
	}

	// presses the key again and again until the condition holds
	void pressUntil(int keyCode, Condition condition) throws InterruptedException {
		// at most 30 presses, each followed by up to 1 s of waiting; the last waitFor takes no
		// time and only throws when the condition still fails
		for (int i = 0; i < 30 && !condition.holds(); i++) {
			press(keyCode);
			waitFor(condition, 1000, false);
		}
		waitFor(condition, 0, true);
	}

	void waitFor(Condition condition) throws InterruptedException {
		waitFor(condition, 20000, true);
	}

	private void waitFor(Condition condition, int millis, boolean sure) throws InterruptedException {
		// the condition is checked every 50 ms; the 20 s default is 400 steps
		for (int t = 0; t < millis && !condition.holds(); t += 50) {
			idle(50);
		}
		if (sure && !condition.holds()) {
			throw new AssertionError("timed out");
		}
	}

	private static void idle(int millis) throws InterruptedException {
		// both the main looper's clock and wall time move on, so work on the looper and on other
		// threads keeps pace
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Thread.sleep(millis);
	}

	// the colour the game shows at (x, y)
	int pixel(int x, int y) {
		// the alpha byte is dropped so colours compare as 0xRRGGBB
		return ((AndroidMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getBitmap().getPixel(x, y) & 0xffffff;
	}

	// the title menu's item (0 new game ... 4 quit) by its placeholder's colour, -1 when it isn't shown
	int titleItem() {
		int[] colours = { 0xD04040, 0x40A040, 0x4040D0, 0xD0A020, 0x606060 };
		int shown = pixel(120, 260);
		for (int i = 0; i < colours.length; i++) {
			if (colours[i] == shown) {
				return i;
			}
		}
		return -1;
	}

	// opens the title menu, turns it to the item and chooses it until the condition holds
	void chooseOnTitle(final int item, Condition chosen) throws InterruptedException {
		// FIRE until the menu shows, RIGHT until the item is turned to, FIRE until the chosen
		// screen holds
		pressUntil(FIRE, () -> titleItem() >= 0);
		pressUntil(RIGHT, () -> titleItem() == item);
		pressUntil(FIRE, chosen);
	}

	boolean dialogShown() {
		return pixel(200, 230) == 0x203060;
	}
}
