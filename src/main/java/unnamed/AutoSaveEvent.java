/*
 * Builds save data with argument 0 and writes it as record 1 of the game's record store.
 */
package unnamed;

import core.SceneManager;

public final class AutoSaveEvent extends Effect {
	@Override
	public final void apply(GameState gameState, EventArea eventArea) {
		byte[] data = SceneManager.instance.buildSaveData(0);
		ResourceUtil.saveRecord(GameState.recordStoreName, data, 1);
	}
}
