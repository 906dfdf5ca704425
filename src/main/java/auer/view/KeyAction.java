/*
 * Public mutable holder pairing a key code with an action value.
 */
package auer.view;

public class KeyAction {
	public int KeyCode;
	public int Action;

	public KeyAction(int keyCode, int action) {
		this.KeyCode = keyCode;
		this.Action = action;
	}
}
