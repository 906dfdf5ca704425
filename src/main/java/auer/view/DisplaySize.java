/*
 * Fixed 240 by 320 dimensions exposed as static float constants.
 */
package auer.view;

public class DisplaySize {
	public static final float width = 240;
	public static final float height = 320;
}
