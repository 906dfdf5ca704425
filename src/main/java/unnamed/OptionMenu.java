package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

// The in-game menu: save, load, key help, volume, quit. Frame 2i draws item i, frame 2i+1 item i selected.
// It slides in from the left (animation 0) and out again (animation 1).
public final class OptionMenu extends OptionMenuState {
	public int x;
	private int y;
	public int itemCount = 5;
	private Sprite sprite;
	private int slide;
	private int animation;

	public OptionMenu(int x, int y, Sprite sprite) {
		this.x = x;
		this.y = y;
		this.sprite = sprite;
	}

	public final void setAnimation(int animation) {
		this.animation = animation;
		this.slide = this.sprite.getWidth();
	}

	public final boolean isAnimationDone() {
		return this.slide <= 0;
	}

	public final void drawAnimation(Graphics g) {
		this.slide = Math.max(this.slide - 16, 0);
		int offset = this.animation == 0 ? -this.slide : this.slide - this.sprite.getWidth();
		this.drawAt(g, this.x + offset);
	}

	public final void draw(Graphics g) {
		this.drawAt(g, this.x);
	}

	private void drawAt(Graphics g, int left) {
		for (int i = 0; i < this.itemCount; ++i) {
			this.sprite.setFrame((i << 1) + (i == this.selected ? 1 : 0));
			this.sprite.setPosition(left, this.getItemY(i));
			this.sprite.paint(g);
		}
	}

	public final int getItemY(int item) {
		return this.y + item * this.sprite.getHeight();
	}
}
