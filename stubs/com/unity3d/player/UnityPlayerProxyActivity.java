package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the Unity player's UnityPlayerProxyActivity (in Unity's classes.jar, not served): a plain
 * activity that says it stands for the player.
 */
public class UnityPlayerProxyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows only a label; Unity's own starts the player.
		TextView text = new TextView(this);
		text.setText("Unity player");
		setContentView(text);
	}
}
