package org.pelbelix.android.device;

import javax.microedition.lcdui.Canvas;

import org.microemu.device.InputMethod;

public class AndroidInputMethod extends InputMethod {
	// key codes of the keypad views and the game actions they stand for
	private static final int[] KEY_CODES = { -1, -2, -3, -4, -5, Canvas.KEY_NUM2, Canvas.KEY_NUM8,
			Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM5 };
	private static final int[] GAME_ACTIONS = { Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT,
			Canvas.FIRE, Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE };
	private static final String[] KEY_NAMES = { "UP", "DOWN", "LEFT", "RIGHT", "FIRE", "SOFT1", "SOFT2" };

	public void dispose() {
	}

	public int getGameAction(int keyCode) {
		for (int i = 0; i < KEY_CODES.length; i++) {
			if (KEY_CODES[i] == keyCode) {
				return GAME_ACTIONS[i];
			}
		}
		return 0;
	}

	public int getKeyCode(int gameAction) {
		for (int i = 0; i < GAME_ACTIONS.length; i++) {
			if (GAME_ACTIONS[i] == gameAction) {
				return KEY_CODES[i];
			}
		}
		throw new IllegalArgumentException();
	}

	public String getKeyName(int keyCode) throws IllegalArgumentException {
		if (keyCode < 0 && -keyCode <= KEY_NAMES.length) {
			return KEY_NAMES[-keyCode - 1];
		}
		if (keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND
				|| (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)) {
			return String.valueOf((char) keyCode);
		}
		throw new IllegalArgumentException();
	}
}
