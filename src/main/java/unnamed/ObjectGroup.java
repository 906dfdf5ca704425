/*
 * Reads one object group record and then draws it. The record holds an id, a visibility flag, a
 * skipped byte and name, a list of SkippedHeader parts, and a packed list of image placements.
 * draw renders each placement through the effects of a given Sprite2. partData keeps four slots
 * per placement: effect index, x offset, y offset and orientation. draw reads partData without a
 * null check, so it relies on readFrom having reached the allocation.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ObjectGroup
{
    public short id;

    public boolean visible;

    // 跳过的头
    private SkippedHeader[] parts;

    // 图片id, x, y, 图片朝向
    private short[] partData;

    public ObjectGroup(DataInputStream stream)
    {
        readFrom(stream);
    }

    private void readFrom(DataInputStream stream)
    {
        try
        {
            // 读取id
            id = stream.readShort();
            // 读取可见性
            visible = stream.readBoolean();
            // 跳过一个字节
            stream.readByte();
            // 读取名字
            stream.readUTF();
            // 读取部件的数量
            short partCount = stream.readShort();
            // A zero or negative count leaves parts null.
            if (partCount > 0)
            {
                parts = new SkippedHeader[partCount];
                for (int i = 0; i < parts.length; i++)
                {
                    parts[i] = new SkippedHeader(stream);
                }
            }
            // 读取图片的数量
            int count = stream.readShort();
            // Each placement takes four slots, and entry i starts at i << 2, so a count of 3 gives
            // 12 shorts with entry 2 at slots 8 to 11.
            partData = new short[count << 2];
            for (int i = 0; i < partData.length / 4; i++)
            {
                // 读取图片id
                partData[i << 2] = stream.readShort();
                // 读取x坐标
                partData[(i << 2) + 1] = stream.readShort();
                // 读取y坐标
                partData[(i << 2) + 2] = stream.readShort();
                // 读取图片的朝向
                partData[(i << 2) + 3] = stream.readByte();
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Entries are visited from last to first, so earlier entries are painted over later ones. The
     * ulFlags argument of draw is passed in render's transforms position, and each entry's stored
     * orientation is passed in render's ulFlags position.
     */
    final void draw(Graphics g, Sprite2 ani, int x, int y, int ulFlags)
    {
        // 倒序绘制每一个图片
        for (int i = partData.length / 4 - 1; i >= 0; i--)
        {
            Orientation frame = ani.effects[partData[i << 2]];
            // An IndexedSprite gets the child sprite chosen by its alignment, but only when ani
            // has children. Otherwise the child is null.
            if (frame instanceof IndexedSprite && ani.children != null)
            {
                IndexedSprite f = (IndexedSprite) frame;
                frame.render(g, ani, ani.children[f.alignment], x, y, partData[(i << 2) + 1], partData[(i << 2) + 2], ulFlags, partData[(i << 2) + 3]);
            } else
            {
                frame.render(g, ani, null, x, y, partData[(i << 2) + 1], partData[(i << 2) + 2], ulFlags, partData[(i << 2) + 3]);
            }
        }
    }
}
