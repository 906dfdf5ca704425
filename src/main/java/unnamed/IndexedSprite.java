/*
 * Reads an alignment byte and a layer index from a stream, then draws a part sprite inside a base
 * sprite's box. The offsets are mirrored or swapped according to the transform, and the transform
 * is composed with the parent's.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class IndexedSprite
extends Orientation
{
	byte alignment;
	private short layer;

	public IndexedSprite(DataInputStream dataInputStream)
	{
		try
		{
			this.alignment = dataInputStream.readByte();
			this.layer = dataInputStream.readShort();
		}
		catch (Exception ex)
		{
			// Read failures are only logged, so any field not yet read keeps its default of zero.
			ex.printStackTrace();
		}
	}

	@Override
	public final void render(Graphics g, Sprite2 base, Sprite2 part, int originX, int originY, int offsetX, int offsetY, int transform, int parentTransform)
	{
		// A negative layer skips drawing, as does a null base or part.
		if (base != null && part != null && this.layer >= 0)
		{
			int baseWidth = base.width;
			int baseHeight = base.height;
			int partWidth = part.width;
			int partHeight = part.height;
			// Plain placement is used for transform 0 and for any value outside 1 to 7.
			int x = originX + offsetX;
			int y = originY + offsetY;
			// Place the part inside the base according to the transform
			switch (transform)
			{
				case 1:
				{
					x = originX + offsetX;
					y = originY + baseHeight - offsetY - partHeight;
					break;
				}
				case 2:
				{
					// Mirrored x, e.g. base width 40, part width 10, offset 5 and origin 0 gives x
					// = 25.
					x = originX + baseWidth - offsetX - partWidth;
					break;
				}
				case 3:
				{
					x = originX + baseWidth - offsetX - partWidth;
					y = originY + baseHeight - offsetY - partHeight;
					break;
				}
				case 4:
				{
					// Transforms 4 to 7 swap the axes, so base height bounds x and base width
					// bounds y.
					x = originX + offsetY;
					y = originY + offsetX;
					break;
				}
				case 5:
				{
					x = originX + baseHeight - offsetY - partWidth;
					y = originY + offsetX;
					break;
				}
				case 6:
				{
					x = originX + offsetY;
					y = originY + baseWidth - offsetX - partHeight;
					break;
				}
				case 7:
				{
					x = originX + baseHeight - offsetY - partWidth;
					y = originY + baseWidth - offsetX - partHeight;
					break;
				}
			}
			// The part's frame and transform are overwritten before each paint.
			part.frameIndex = this.layer;
			part.transform = Orientation.compose(parentTransform, transform);
			part.paint(g, x, y);
		}
	}
}
