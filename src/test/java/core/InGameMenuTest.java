package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelbelix.android.MidpTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.GameState;
import unnamed.MusicPlayer;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InGameMenuTest {
	private GameDriver game;

	private void openMenu() throws InterruptedException {
		game.waitFor(game::dialogShown);
		// SOFT1 is pressed until the menu's colour shows at (10, 230)
		game.pressUntil(GameDriver.SOFT1, () -> game.pixel(10, 230) == 0xE0A060);
	}

	private boolean slotsShown() {
		return game.pixel(120, 200) == 0xAF95A0;
	}

	private static int savedType() {
		try {
			// false opens no new store, so before any save the catch gives -1
			RecordStore store = RecordStore.openRecordStore(GameState.recordStoreName, false);
			// the first byte of record 2; a save makes it 1, the type the save record starts with
			int type = store.getRecord(2)[0];
			store.closeRecordStore();
			return type;
		} catch (Exception e) {
			return -1;
		}
	}

	// the left soft key in a dialog: save, key help, volume, load, quit; then the title's continue
	@Test
	public void theMenuSavesLoadsAndQuitsAndTheTitleContinuesTheSave() throws Exception {
		game = new GameDriver();
		// kept so the new game is told by a new SceneManager instance
		final SceneManager before = SceneManager.instance;
		game.chooseOnTitle(0, () -> SceneManager.instance != before && SceneManager.instance.scene != null);
		game.pressUntil(GameDriver.FIRE, () -> SceneManager.instance.scene.label.equals("星之塔"));
		openMenu();
		// the first item saves; the second FIRE saves into the first slot
		game.press(GameDriver.FIRE);
		game.waitFor(this::slotsShown);
		game.press(GameDriver.FIRE);
		game.waitFor(() -> savedType() == 1);
		game.press(GameDriver.SOFT1);

		openMenu();
		// the menu opens on its first item: two DOWNs reach the screen told by its colour at (5,
		// 300)
		game.press(GameDriver.DOWN);
		game.press(GameDriver.DOWN);
		game.press(GameDriver.FIRE);
		game.waitFor(() -> game.pixel(5, 300) == 0xF0F0E0);
		game.press(GameDriver.FIRE);

		openMenu();
		for (int i = 0; i < 3; i++) {
			game.press(GameDriver.DOWN);
		}
		game.press(GameDriver.FIRE);
		// RIGHT raises the volume to 64
		game.press(GameDriver.RIGHT);
		game.waitFor(() -> MusicPlayer.volume == 64);
		game.press(GameDriver.FIRE);

		GameState played = SceneManager.instance.scene;
		openMenu();
		game.press(GameDriver.DOWN);
		game.press(GameDriver.FIRE);
		game.waitFor(this::slotsShown);
		game.press(GameDriver.DOWN);
		game.press(GameDriver.FIRE);
		// loading puts a new scene object in place of the one played
		game.waitFor(() -> SceneManager.instance.scene != played);

		openMenu();
		// UP from the first item reaches quit
		game.press(GameDriver.UP);
		game.press(GameDriver.FIRE);
		game.waitFor(() -> SceneManager.instance.finished);

		game.chooseOnTitle(1, this::slotsShown);
		game.press(GameDriver.DOWN);
		game.press(GameDriver.FIRE);
		game.waitFor(() -> !SceneManager.instance.finished);
		GameState continued = SceneManager.instance.scene;
		// a new scene object, but the saved scene, flags and place (112, 168)
		assertNotSame(played, continued);
		assertEquals("星之塔", continued.label);
		assertTrue(continued.flags[0] && continued.flags[1]);
		assertEquals(112, continued.player.getSprite().offsetX);
		assertEquals(168, continued.player.getSprite().offsetY);
	}
}
