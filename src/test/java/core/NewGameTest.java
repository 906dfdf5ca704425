package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelbelix.android.MidpTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.GameState;
import unnamed.Sprite2;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewGameTest {

	// new game: the first scene, its opening move and dialog, the choice that sets a flag, the branch it selects,
	// the change to the second scene, whose dialogs auto mode runs to the end
	@Test
	public void newGameRunsTheOpeningEventsToTheSecondScene() throws Exception {
		final GameDriver game = new GameDriver();
		final SceneManager before = SceneManager.instance;
		// title item 0 is the new game, told by a new SceneManager with a scene
		game.chooseOnTitle(0, () -> SceneManager.instance != before && SceneManager.instance.scene != null);
		final GameState scene = SceneManager.instance.scene;
		assertEquals("星之村", scene.label);
		game.waitFor(game::dialogShown);
		Sprite2 player = scene.player.getSprite();
		// the opening move may still be up to 4 pixels from (112, 160) when the dialog shows
		assertTrue(Math.abs(player.offsetX - 112) <= 4 && Math.abs(player.offsetY - 160) <= 4);
		game.pressUntil(GameDriver.FIRE, () -> SceneManager.instance.scene.label.equals("星之塔"));
		// the first scene's object still holds the flags and variable its choice set
		assertTrue(scene.flags[0] && scene.flags[1]);
		assertEquals(1, scene.variables[0]);
		game.waitFor(game::dialogShown);
		game.press(GameDriver.SOFT2);
		game.waitFor(() -> SceneManager.instance.finished);
		// running the second scene to the end sets global flag 0
		assertTrue(GameState.globalFlags[0]);
	}
}
