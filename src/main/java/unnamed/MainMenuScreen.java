/*
 * Shows the in-game option menu over an optional background painter, lets the player move the
 * highlight with up and down and confirm with fire, then carries out the chosen action: save,
 * load, about text, volume or quit. The constructor already plays the menu's opening animation on
 * the shared canvas, so run() must be called next to take input. Keys are polled once per drawn
 * frame, and the chosen row is kept in selectedIndex, which is -1 when the menu is dismissed.
 */
package unnamed;

import java.util.Vector;

import core.MainCanvas;
import core.SceneManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class MainMenuScreen {
	private boolean finished;

	/**
	 * Stays -1 until fire picks a row, and is set back to -1 when the menu is dismissed.
	 */
	public int selectedIndex = -1;

	private GameCanvas canvas;

	private Graphics graphics;

	private GameState owner;

	private Overlay listener;

	private OptionMenu menu;

	public MainMenuScreen(GameState owner, Overlay listener) {
		canvas = owner.canvas;
		graphics = owner.graphics;
		this.owner = owner;
		this.listener = listener;

		// 加载菜单
		Sprite sprite = ResourceUtil.loadSprite("/images/speak/if_menu.png", 2, 5);
		menu = new OptionMenu(0, canvas.getHeight() - 100, sprite);
		animateIn();
	}

	/**
	 * Blocks until the menu reports its opening animation (mode 0) done, drawing and flushing each
	 * step.
	 */
	private void animateIn() {
		menu.setAnimation(0);
		while (!menu.isAnimationDone()) {
			menu.drawAnimation(graphics);
			canvas.flushGraphics();
		}
	}

	private void drawFrame() {
		if (listener != null)
			listener.paint(graphics);
		menu.draw(graphics);
	}

	public final void run() {
		int keyStates = 0;
		while (!finished) {
			drawFrame();
			canvas.flushGraphics();
			keyStates = canvas.getKeyStates();
			// Key states are compared for equality, so a key counts only when no other key bit is
			// set with it; up and down wrap, so with itemCount 5, up from row 0 gives (0 - 1 + 5)
			// % 5 = 4.
			if (keyStates == GameCanvas.FIRE_PRESSED) {
				selectedIndex = ((OptionMenuState) menu).selected;
				finished = true;
			} else if (keyStates == GameCanvas.UP_PRESSED) {
				((OptionMenuState) menu).selected = (((OptionMenuState) menu).selected - 1 + menu.itemCount) % menu.itemCount;
			} else if (keyStates == GameCanvas.DOWN_PRESSED) {
				((OptionMenuState) menu).selected = (((OptionMenuState) menu).selected + 1) % menu.itemCount;
			} else if (keyStates == -1111101) {
				// The -1111101 state closes the menu: the closing animation (mode 1) plays with
				// the background repainted under each frame, then the loop ends with no selection.
				menu.setAnimation(1);
				while (!menu.isAnimationDone()) {
					if (listener != null)
						listener.paint(graphics);
					menu.drawAnimation(graphics);
					canvas.flushGraphics();
				}
				selectedIndex = -1;
				finished = true;
			}
		}

		// 执行对应操作
		switch (selectedIndex) {
			case 0:
				// 存档操作，弹出保存菜单
				SaveSlotScreen saveSlotScreen = new SaveSlotScreen(canvas, graphics, GameState.recordStoreName, SceneManager.instance.buildSaveData(1));
				// 运行保存界面
				saveSlotScreen.runLoop();
				break;

			case 1:
				// 读档操作，弹出读取菜单
				byte[] loadedData = SaveSlotScreen.loadData(canvas, graphics, GameState.recordStoreName);
				if (loadedData != null) {
					// 如果玩家选择了读取存档
					SceneManager.instance.scene.release();
					// The loaded bytes become a new scene that takes the current scene's
					// description and collision; the old scene is released before the call.
					SceneManager.instance.scene = SceneManager.instance.parseScene(loadedData, null, SceneManager.instance.scene.description, SceneManager.instance.scene.collision);
					EventArea.active = false;
				}
				break;

			case 4:
				// 退出游戏
				EventArea.active = false;
				SceneManager.instance.finished = true;
				break;

			case 3:
				// 显示音量变更界面
				MusicPlayer volumeState = owner.musicPlayer;
				// The volume bar sits 55 pixels right of the menu's left edge and 3 pixels below
				// row 3.
				int itemX = menu.x + 55;
				int itemY = menu.getItemY(3) + 3;
				// Volume is held in steps of 16, so a volume of 48 opens the bar at step 3.
				int volumeStep = MusicPlayer.volume / 16;
				VolumeBar volumeBar = new VolumeBar(canvas, graphics, volumeState, volumeStep, 7, 16);
				volumeBar.setPosition(itemX, itemY);
				MainCanvas.instance.waitKeysReleased();
				// Runs until the bar reports fire; each frame repaints the background and menu,
				// then the bar on top.
				while (!volumeBar.handleKeys()) {
					drawFrame();
					menu.draw(graphics);
					volumeBar.draw();
					canvas.flushGraphics();
				}
				break;

			case 2:
				// 显示游戏描述界面
				Vector textVector = ResourceUtil.readLines("/keyabout.txt");
				MessageScreen screen = new MessageScreen(canvas, graphics, textVector);
				screen.setOverlay(new core.MapPainter());
				screen.showUntilKey();
				break;
		}
	}
}
