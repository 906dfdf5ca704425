/*
 * One-byte mode effect: mode 0 fades the main canvas in and then out, passing 10 to each fade, and
 * other modes do nothing.
 */
package unnamed;

import java.io.DataInputStream;

import core.MainCanvas;

public final class StateEffect
extends Effect
{
	private byte mode;

	public StateEffect(DataInputStream dataInputStream)
	{
		try
		{
			this.mode = dataInputStream.readByte();
		}
		catch (Exception exception)
		{
			// A failed read leaves the mode at 0, so apply still fades.
			return;
		}
	}

	@Override
	public final void apply(GameState state, EventArea area)
	{
		if (this.mode == 0)
		{
			GraphicsUtil.flashFadeIn(MainCanvas.instance, MainCanvas.screenGraphics, new int[MainCanvas.screenWidth], 10);
			GraphicsUtil.flashFadeOut(MainCanvas.instance, MainCanvas.screenGraphics, state, new int[MainCanvas.screenWidth], 10);
		}
	}

	/**
	 * Same as apply with no event area, which mode 0 never reads.
	 */
	public final void applyTo(GameState state)
	{
		this.apply(state, null);
	}
}
