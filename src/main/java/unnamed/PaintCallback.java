/*
 * Overlay that forwards painting to its menu with the game state's graphics rather than the one it
 * is given, plus the menu's current selection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class PaintCallback
implements Overlay
{
	private final SelectMenu owner;
	private final GameState state;

	PaintCallback(SelectMenu owner, GameState state)
	{
		this.owner = owner;
		this.state = state;
	}

	@Override
	public final void paint(Graphics g)
	{
		this.owner.paint(this.state.graphics, this.state, this.owner.selected);
	}
}
