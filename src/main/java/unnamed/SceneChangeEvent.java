/*
 * Moves play to another scene as an event effect. The constructor reads the scene name, a target x
 * and y, and a mode byte. apply loads /file/scene/ plus that name into the game state, places the
 * player sprite at the target and runs one update. Mode 0 wraps this in a flash fade, mode 1 in a
 * fade transition, and mode 2 in nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import org.microemu.MIDletBridge;

import core.MainCanvas;

public final class SceneChangeEvent extends Effect {
	private static Class cachedClass;
	private String sceneName;
	private byte mode;
	private short x;
	private short y;

	public SceneChangeEvent(DataInputStream eventData) {
		try {
			this.sceneName = eventData.readUTF();
			this.x = eventData.readShort();
			this.y = eventData.readShort();
			this.mode = eventData.readByte();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	@Override
	public final void apply(GameState gameState, EventArea eventArea) {
		// Any mode other than 0, 1 or 2 leaves the scene unchanged.
		if (this.mode == 0) {
			// The opening call gets no game state and the closing one gets the loaded gameState,
			// with loading and placement between them.
			GraphicsUtil.flashFadeIn(MainCanvas.instance,
					MainCanvas.screenGraphics, new int[MainCanvas.screenWidth],
					10);
			String str = this.sceneName;
			Class loaderClass;
			if (cachedClass == null) {
				loaderClass = SceneChangeEvent.class;
				cachedClass = loaderClass;
			} else {
				loaderClass = cachedClass;
			}
			InputStream input = MIDletBridge.getResourceAsStream(
					loaderClass, "/file/scene/" + this.sceneName);
			gameState.loadScene(str, new DataInputStream(input));
			if ((gameState.player != null)
					&& (gameState.player.getSprite() != null)) {
				// The sprite's offset is y minus its display height plus the tile height: y 64,
				// height 32 and tile 16 give 48, so its bottom rests one tile below y.
				gameState.player.getSprite().setOffset(
						x,
						this.y
								- gameState.player.getSprite()
										.getDisplayHeight()
								+ gameState.tileHeight);
			}
			gameState.update(-2, 0, 0);
			GraphicsUtil.flashFadeOut(MainCanvas.instance,
					MainCanvas.screenGraphics, gameState, new int[MainCanvas.screenWidth], 10);
		} else if (this.mode == 1) {
			// Mode 1 passes null first and gameState second, with the flag false then true,
			// bracketing the load the same way.
			GraphicsUtil.fadeTransition(MainCanvas.screenGraphics, null, 32,
					MainCanvas.instance.getWidth(), MainCanvas.instance.getHeight(), false);
			String str = this.sceneName;
			Class loaderClass;
			if (cachedClass == null) {
				loaderClass = SceneChangeEvent.class;
				cachedClass = loaderClass;
			} else {
				loaderClass = cachedClass;
			}
			InputStream input = MIDletBridge.getResourceAsStream(
					loaderClass, "/file/scene/" + this.sceneName);
			gameState.loadScene(str, new DataInputStream(input));
			if ((gameState.player != null)
					&& (gameState.player.getSprite() != null)) {
				gameState.player.getSprite().setOffset(
						x,
						this.y
								- gameState.player.getSprite()
										.getDisplayHeight()
								+ gameState.tileHeight);
			}
			gameState.update(-2, 0, 0);
			GraphicsUtil.fadeTransition(MainCanvas.screenGraphics, gameState,
					32, MainCanvas.instance.getWidth(),
					MainCanvas.instance.getHeight(), true);
		} else if (this.mode == 2) {
			// Mode 2 swaps scenes with no transition drawn.
			String str = this.sceneName;
			Class loaderClass;
			if (cachedClass == null) {
				loaderClass = SceneChangeEvent.class;
				cachedClass = loaderClass;
			} else {
				loaderClass = cachedClass;
			}
			InputStream input = MIDletBridge.getResourceAsStream(
					loaderClass, "/file/scene/" + this.sceneName);
			gameState.loadScene(str, new DataInputStream(input));
			if ((gameState.player != null)
					&& (gameState.player.getSprite() != null)) {
				gameState.player.getSprite().setOffset(
						x,
						this.y
								- gameState.player.getSprite()
										.getDisplayHeight()
								+ gameState.tileHeight);
			}
			gameState.update(-2, 0, 0);
		}
	}
}
