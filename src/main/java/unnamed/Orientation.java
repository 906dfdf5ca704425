/*
 * Provides a fixed composition table over eight transform codes and an empty rendering hook that
 * subclasses can override.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Orientation {
	// combines two of the eight transforms (0-7); unknown values give 0
	public static int compose(int a, int b) {
		// Code 0 is neutral on both sides, so compose(0, b) is b and compose(a, 0) is a. Order
		// matters: compose(1, 4) is 5 but compose(4, 1) is 6.
		switch (a) {
		case 0:
			return b;
		case 1:
			// Each row lists every code from 0 to 7 exactly once, so for a fixed a, distinct b
			// give distinct results.
			switch (b) {
			case 0:
				return 1;
			case 1:
				return 0;
			case 2:
				return 3;
			case 3:
				return 2;
			case 4:
				return 5;
			case 5:
				return 4;
			case 6:
				return 7;
			case 7:
				return 6;
			}
			break;
		case 2:
			switch (b) {
			case 0:
				return 2;
			case 1:
				return 3;
			case 2:
				return 0;
			case 3:
				return 1;
			case 4:
				return 6;
			case 5:
				return 7;
			case 6:
				return 4;
			case 7:
				return 5;
			}
			break;
		case 3:
			switch (b) {
			case 0:
				return 3;
			case 1:
				return 2;
			case 2:
				return 1;
			case 3:
				return 0;
			case 4:
				return 7;
			case 5:
				return 6;
			case 6:
				return 5;
			case 7:
				return 4;
			}
			break;
		case 4:
			switch (b) {
			case 0:
				return 4;
			case 1:
				return 6;
			case 2:
				return 5;
			case 3:
				return 7;
			case 4:
				return 0;
			case 5:
				return 2;
			case 6:
				return 1;
			case 7:
				return 3;
			}
			break;
		// Composing a code with itself gives 0, except for 5 and 6, which give 3.
		case 5:
			switch (b) {
			case 0:
				return 5;
			case 1:
				return 7;
			case 2:
				return 4;
			case 3:
				return 6;
			case 4:
				return 1;
			case 5:
				return 3;
			case 6:
				return 0;
			case 7:
				return 2;
			}
			break;
		case 6:
			switch (b) {
			case 0:
				return 6;
			case 1:
				return 4;
			case 2:
				return 7;
			case 3:
				return 5;
			case 4:
				return 2;
			case 5:
				return 0;
			case 6:
				return 3;
			case 7:
				return 1;
			}
			break;
		case 7:
			switch (b) {
			case 0:
				return 7;
			case 1:
				return 5;
			case 2:
				return 6;
			case 3:
				return 4;
			case 4:
				return 3;
			case 5:
				return 1;
			case 6:
				return 2;
			case 7:
				return 0;
			}
			break;
		}
		return 0;
	}

	/**
	 * Does nothing in this class; its parameters are unused here.
	 */
	public void render(Graphics g, Sprite2 a, Sprite2 b, int d_x, int d_y,
			int s_w, int s_h, int h, int offset) {
	}
}
