package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelbelix.android.MidpTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleTest {

	// about scrolls the credits over its map until a key; more games opens the studio's link and quits
	@Test
	public void aboutShowsTheCreditsAndMoreGamesOpensTheLinkAndQuits() throws Exception {
		final GameDriver game = new GameDriver();
		// title item 2 is about, told by the credits' colour at (5, 300)
		game.chooseOnTitle(2, () -> game.pixel(5, 300) == 0xF0F0E0);
		// FIRE leaves the credits until the title menu shows again
		game.pressUntil(GameDriver.FIRE, () -> game.titleItem() >= 0);
		// title item 3 is more games, which finishes the activity
		game.chooseOnTitle(3, () -> game.activity.isFinishing());
		Intent view = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://game.gamestudio.example/", view.getDataString());
		assertTrue(game.activity.isFinishing());
	}
}
