/*
 * Effect that ends play: it stops tryRules, marks the scene manager finished, then shows the about
 * screen.
 */
package unnamed;

import core.MainCanvas;
import core.SceneManager;

public final class StopGameAction extends Effect {
	@Override
	public final void apply(final GameState state, final EventArea area) {
		EventArea.active = false;
		SceneManager.instance.finished = true;
		MainCanvas.showAbout();
	}
}
