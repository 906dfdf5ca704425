package unnamed;

import javax.microedition.lcdui.Graphics;

// The scene's name, shown for a while over the scene (GameState.setTitle)
public final class NameBanner {
	private String text;
	private long remaining;

	public final void show(String text) {
		this.text = text;
		// Shown for 2000 ms.
		this.remaining = 2000L;
	}

	public final NameBanner getContent() {
		// Null once the time has run out or the text is empty.
		return this.remaining > 0 && this.text.length() > 0 ? this : null;
	}

	public final void draw(Graphics g, int x, int y) {
		// 8 px padding on each side, and 2 px above and below the text.
		int width = ResourceUtil.measureText(g, this.text) + 16;
		g.setColor(0);
		g.fillRect(x, y, width, ResourceUtil.getFontHeight(g) + 4);
		// 0xFFFFFF, white text on the black box.
		g.setColor(16777215);
		g.drawString(this.text, x + 8, y + 2, 0);
	}

	public final void update(long elapsed) {
		this.remaining -= elapsed;
	}
}
