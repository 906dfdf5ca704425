/*
 * Callback contract receiving Android KeyEvents on key release and press.
 */
package auer.view;

import android.view.KeyEvent;

public interface KeyboardEventImp {
	public void onClickUP(KeyEvent event);
	public void onClickDown(KeyEvent event);
}
