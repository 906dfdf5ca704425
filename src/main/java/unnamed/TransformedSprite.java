/*
 * Draws one image region taken from a palette of a Sprite2. It composes two transform codes with
 * Orientation.compose and mirrors the placement offsets inside the sprite's width and height for
 * transform codes 1 to 7. The constructor reads a palette index and then a region index. render
 * looks up the region rectangle, picks which dimension feeds each offset formula, computes the
 * position, and calls drawRegion only when the rectangle reaches the clip area.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class TransformedSprite extends Orientation
{
    /**
     * 贴图索引
     */
    private short regionIndex;

    /**
     * 调色板索引
     */
    private byte direction;

    public TransformedSprite(DataInputStream stream)
    {
        try
        {
            direction = stream.readByte();
            regionIndex = stream.readShort();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * True for the four Sprite transforms that exchange the image's axes: 90 and 270 degrees, with
     * or without mirroring.
     */
    private static boolean isRotated(int orientation)
    {
        return orientation == Sprite.TRANS_MIRROR_ROT270 ||
                orientation == Sprite.TRANS_MIRROR_ROT90 ||
                orientation == Sprite.TRANS_ROT270 ||
                orientation == Sprite.TRANS_ROT90;
    }

    // 裁剪
    private static boolean isInClip(Graphics g, int x, int y, int width, int height)
    {
        // With clip x 0 and clip width 240, an image 32 wide passes for x from -32 up to 239, and
        // the same holds on the y axis.
        return x >= g.getClipX() - width &&
                x < g.getClipX() + g.getClipWidth() &&
                y >= g.getClipY() - height &&
                y < g.getClipY() + g.getClipHeight();
    }

    @Override
    public final void render(Graphics g, Sprite2 spriteAnimation, Sprite2 child, int x, int y, int rotateX, int rotateY, int transforms, int ulFlags)
    {
        ImageLoader image = spriteAnimation.palettes[direction];

        short aniWidth = spriteAnimation.width;
        short aniHeight = spriteAnimation.height;

        // 获取原始贴图信息
        int regionX = 0;
        int regionY = 0;
        int regionWidth;
        int regionHeight;
        // Without a region table, the whole image at regionIndex is drawn from its own 0,0 corner.
        if (image.regions != null)
        {
            regionX = image.getRegionX(regionIndex);
            regionY = image.getRegionY(regionIndex);
            regionWidth = image.getRegionWidth(regionIndex);
            regionHeight = image.getRegionHeight(regionIndex);
        } else
        {
            regionWidth = image.getImage(regionIndex).getWidth();
            regionHeight = image.getImage(regionIndex).getHeight();
        }

        // 转换贴图
        int orientation = Orientation.compose(ulFlags, transforms);

        // 确定贴图的尺寸
        int width;
        int height;
        // In the formulas below, width only enters the y offsets and height only the x offsets. In
        // the unrotated case this subtracts the region's own width along x.
        if (isRotated(orientation))
        {
            width = regionWidth;
            height = regionHeight;
        } else
        {
            width = regionHeight;
            height = regionWidth;
        }

        // 确定贴图绘制的位置
        int posX = x + rotateX;
        int posY = y + rotateY;

        switch (transforms)
        {
            case 1:
                posX = x + rotateX;
                posY = y + aniHeight - rotateY - width;
                break;
            case 2:
                // Code 2 mirrors along x. For example, aniWidth 100, rotateX 10 and an unrotated
                // region 20 wide give posX = x + 100 - 10 - 20 = x + 70.
                posX = x + aniWidth - rotateX - height;
                break;
            case 3:
                posX = x + aniWidth - rotateX - height;
                posY = y + aniHeight - rotateY - width;
                break;
            case 4:
                // Codes 4 to 7 exchange the offsets, using rotateY for x and rotateX for y, and
                // measure against aniHeight along x and aniWidth along y.
                posX = x + rotateY;
                posY = y + rotateX;
                break;
            case 5:
                posX = x + aniHeight - rotateY - height;
                posY = y + rotateX;
                break;
            case 6:
                posX = x + rotateY;
                posY = y + aniWidth - rotateX - width;
                break;
            case 7:
                posX = x + aniHeight - rotateY - height;
                posY = y + aniWidth - rotateX - width;
                break;
        }

        // 绘制贴图
        if (isRotated(orientation))
        {
            // A rotated region appears regionHeight wide and regionWidth tall, so the clip test
            // receives the dimensions in swapped order.
            if (isInClip(g, posX, posY, regionHeight, regionWidth)) // 剪切非显示区域
            {
                // Anchor 0 places the drawn region's top-left corner at posX, posY.
                g.drawRegion(image.getImage(regionIndex), regionX, regionY, regionWidth, regionHeight, orientation, posX, posY, 0);
            }
        } else
        {
            if (isInClip(g, posX, posY, regionWidth, regionHeight)) // 剪切非显示区域
            {
                g.drawRegion(image.getImage(regionIndex), regionX, regionY, regionWidth, regionHeight, orientation, posX, posY, 0);
            }
        }
    }
}
