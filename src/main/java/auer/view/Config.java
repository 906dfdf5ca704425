/*
 * Mutable static state shared across classes: the current activity, scale factors starting at 1,
 * view size and a pause flag.
 */
package auer.view;

import android.app.Activity;

public class Config {
	public static Activity activity;
	public static final int u = 55;
	public static final int f = 14;
	public static float scaleX = 1;// 寬
	public static float scaleY = 1;// 高
	public static float viewWidth = 0;
	public static float viewHeight = 0;
	public static boolean pause = false;
}
