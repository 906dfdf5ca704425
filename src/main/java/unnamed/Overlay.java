package unnamed;

import javax.microedition.lcdui.Graphics;

// Something drawn over the whole screen: a scene, a menu's background, a logo
public interface Overlay {
	/**
	 * Draws the overlay with g; when and how often it is called is up to the caller.
	 */
	public void paint(Graphics g);
}
