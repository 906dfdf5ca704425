package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An overlay that paints by rendering its SpeakScreen.
 */
final class ConfirmHandler
implements Overlay
{
	private final SpeakScreen owner;

	ConfirmHandler(SpeakScreen owner)
	{
		this.owner = owner;
	}

	@Override
	public final void paint(Graphics g)
	{
		this.owner.render();
	}
}
