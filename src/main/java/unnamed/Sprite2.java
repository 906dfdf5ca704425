/*
 * Loads an animated sprite from a binary resource and plays it back. The stream gives size, image
 * loaders, orientation effects, frames, optional sequences and a child-slot count. The active
 * list, frameData, holds four shorts per step: frame index, x offset, y offset and transform.
 * setSequence fills it with a stored sequence or with every frame in order. nextFrame, advanceLoop
 * and updateTime move frameIndex through it, using each frame's id as its duration. paint draws
 * the current step, through an offscreen buffer turned into a two-colour mask when the frame's
 * visible flag is set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.MIDletBridge;

public class Sprite2 
{
    /**
     * Anchor class for resource lookups, set on the first load.
     */
    private static Class spriteClass;

    private Image bufferImage;
    private Graphics bufferGraphics;
    private int[] bufferPixels;
    public int offsetX;
    public boolean visible;
    public int offsetY;
    public short width=100, height=100;
    public boolean drawEnabled=true;
    private boolean useBuffer = true;
    /**
     * Opaque colour written in paint for every buffered pixel that is not pure black.
     */
    private int transparentColor = 0xFFFFFFFF;
    /**
     * Composed with each step's own transform in paint; the four 90/270-degree values swap the
     * reported width and height.
     */
    public int transform = 0;
    /**
     * Time accumulated on the current step, compared against getFrameDuration.
     */
    public int frameTime=0;
    public ImageLoader[] palettes;
    public ObjectGroup[] frames;
    public Orientation[] effects;
    private boolean clipEnabled;
    /**
     * Level last given to setSequence, truncated to a byte.
     */
    public byte sequenceIndex;
    /**
     * Same four-shorts-per-step layout as frameData; stays null when the resource declares no
     * sequences.
     */
    private short[][] sequences;
    public short[] frameData;
    public int frameIndex;
    public Sprite2[] children;

    private Sprite2(DataInputStream inp,String filename,boolean f)
    {
        readFrom(inp,filename,f);
        setSequence(-1);
    }

    /**
     * Shares the source's arrays by reference; offsets, transform, frameTime and the paint buffer
     * start at their defaults, so each copy keeps its own position and buffer.
     */
    public Sprite2(Sprite2 dat)
    {

        width = dat.width;
        height = dat.height;
        palettes = dat.palettes;
        frames = dat.frames;
        effects = dat.effects;
        clipEnabled = dat.clipEnabled;
        sequenceIndex = dat.sequenceIndex;
        sequences = dat.sequences;
        frameData = dat.frameData;
        frameIndex = dat.frameIndex;
        children = dat.children;
    }

    /**
     * Reads the frame index from slot 0 of the current step; an out-of-range index prints the
     * array sizes and yields null, which paint treats as nothing to draw.
     */
    private ObjectGroup currentFrame()
    {
        try{
            return frames[frameData[(frameIndex<<2)]];
        }catch(Exception ex)
        {
            System.out.println(frames.length+" "+frameData.length+" "+frameIndex);
            return null;
        }
    }

    /**
     * The floor of 1 also keeps the modulo in updateTime from dividing by zero; e.g. id 0 or no
     * frame gives 1, id 120 gives 120.
     */
    public final int getFrameDuration()
    {
        ObjectGroup obg = currentFrame();
        return obg!=null&&obg.id>=1?obg.id:1;
    }


    /**
     * Level -1, no sequences, or a level past the end builds a fresh all-frames list; otherwise
     * the stored sequence array itself becomes frameData. frameTime is not reset here.
     */
    public final void setSequence(int level)
    {
        sequenceIndex = (byte) level;
        if (level == -1 || sequences == null || level>=sequences.length)
        {
            // no sequence selected: play every frame in order
            frameData = new short[frames.length << 2];
            frameIndex = 0;
            for (int j = 0; j < frames.length; j++)
            {
                // Only slot 0 of each step is set, so every frame draws at the base position with
                // no extra transform.
                frameData[(j << 2)] = (short) j;
            }
        } else
        {
            if(sequences!=null){               
                frameData = sequences[level];
                frameIndex = 0;
            }
        }

    }


    private boolean isRotated()
    {
        return (transform == Sprite.TRANS_MIRROR_ROT270 || transform == Sprite.TRANS_MIRROR_ROT90 || transform == Sprite.TRANS_ROT270 || transform == Sprite.TRANS_ROT90);
    }

    private static Class findClass(String str)
    {
        try
        {
            return Class.forName(str);
        } catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * dir is both the resource prefix and the base passed on for image loading; returns null and
     * logs when the resource is absent.
     */
    public static Sprite2 loadSprite(String fil,String dir)
    {
        Sprite2 dp = null;
        if (spriteClass == null)
        {
            spriteClass = Sprite2.class;
        }
        InputStream bas;
        if ((bas = MIDletBridge.getResourceAsStream(spriteClass,
                dir + fil)) != null)
        {
            DataInputStream inp = new DataInputStream(bas);
            dp = new Sprite2(inp,dir,false);
            try
            {
                inp.close();
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }
        else
        {
            System.out.println("newsprite error " + fil);
        }
        return dp;
    }

    public final void translate(int x, int y)
    {
        offsetX += x;
        offsetY += y;
    }



    /**
     * Parsing follows a fixed order, and an IOException stops it, leaving later fields at whatever
     * they held.
     */
    private void readFrom(DataInputStream inp,String filename,boolean flag)
    {
        try{
            width = inp.readShort();
            height = inp.readShort();

            palettes = new ImageLoader[inp.readByte()];

            for (int j = 0; j < palettes.length; j++)
            {
                if(flag)
                    palettes[j] = ImageLoader.load(
                        String.valueOf(inp.readInt()), filename);
                else
                    palettes[j] = ImageLoader.load(
                        String.valueOf(inp.readInt()), filename);
            }

            effects = new Orientation[inp.readShort()];
            for(int j=0;j<effects.length;j++)
            {
                // Tags 0 and 1 pick the effect type; any other tag leaves the slot null and reads
                // nothing more for it.
                switch(inp.readByte()){
                    case 0:effects[j]=new TransformedSprite(inp);
                        break;
                    case 1:effects[j]=new IndexedSprite(inp);
                        break;
                }
            }

            frames = new ObjectGroup[inp.readShort()];
            for (int j = 0; j < frames.length; j++)
            {
                frames[j] = new ObjectGroup(inp);
            }
            clipEnabled = inp.readBoolean();
            byte aduhh = inp.readByte();
            // A zero or negative count leaves sequences null, so setSequence always falls back to
            // the all-frames list.
            if (aduhh > 0)
            {
                sequences = new short[aduhh][];
                for (int i = 0; i < sequences.length; i++)
                {
                    // sequence name is not used
                    inp.readUTF();
                    short yy = inp.readShort();
                    if (yy > 0)
                    {
                        // four values per entry: frame, x, y, transform
                        short[] t4 = new short[yy << 2];
                        for (int j = 0; j < yy; j++)
                        {
                            t4[(j << 2)] = inp.readShort();
                            t4[(j << 2) + 1] = inp.readShort();
                            t4[(j << 2) + 2] = inp.readShort();
                            t4[(j << 2) + 3] = inp.readByte();
                        }
                        sequences[i] = t4;
                    } else
                    {
                        // An empty sequence becomes one all-zero step, so playback still has a
                        // step and the step-count modulo in nextFrame never divides by zero.
                        sequences[i] = new short[4];
                    }
                }
            }

            // Only the slot count is read; every entry starts null.
            children = new Sprite2[inp.readByte()];
            // Read only to move past it; the value is discarded.
            inp.readBoolean();
        } catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Parses the stream of a SectionReader built over the shared archive newsprite.bin in dir and
     * the name fil, then closes the reader; the log on failure names fil, not the archive.
     */
    public static Sprite2 loadSpriteBinary(String fil,String dir)
    {
        String fileName = "newsprite.bin";
        Sprite2 dp = null;
        if (spriteClass == null)
        {
            spriteClass = Sprite2.class;
        }
        InputStream bas;
        if ((bas = MIDletBridge.getResourceAsStream(spriteClass,
                dir + fileName)) != null)
        {
            SectionReader sr = new SectionReader(new DataInputStream(bas),fil);
            dp = new Sprite2(sr.stream,dir,true);
            sr.close();
        }
        else
        {
            System.out.println("newsprite error " + fil);
        }
        return dp;
    }

    /**
     * e.g. a 100x40 sprite under TRANS_ROT90 reports width 40.
     */
    public final int getDisplayWidth()
    {
        return isRotated() ? height:width;
    }


    public final void setOffset(int x, int y)
    {
        offsetX = x;
        offsetY = y;
    }
    
    /**
     * Wraps modulo the step count and returns true when the step just left was the last; e.g. with
     * 3 steps, index 2 becomes 0 and returns true.
     */
    public final boolean nextFrame()
    {
        int s = frameIndex + 1;
        frameIndex = (s % (frameData.length / 4));
        return s >= frameData.length / 4;
    }

    /**
     * Sums raw frame ids without the floor of 1 from getFrameDuration, so a frame with id 0 adds
     * nothing.
     */
    public final int getTimeLength()
    {
        int total = 0;
        for (int j = 0; j < frameData.length / 4; j++)
        {
            total += frames[frameData[j << 2]].id;
        }
        return total;
    }

    public final int getDisplayHeight()
    {
        return (isRotated() ? width : height);
    }
    public final void paint(Graphics g, int baseX, int baseY)
    {
        if (!drawEnabled)
        {
            return;
        }
        int i3 = Orientation.compose(frameData[(frameIndex << 2) + 3], transform);

        int j3 = baseX + (int) frameData[(frameIndex << 2) + 1];
        int k3 = baseY + (int) frameData[(frameIndex << 2) + 2];
        // The clip is saved first so it can be restored at the end after being narrowed to the
        // sprite box.
        int j = g.getClipX();
        int k = g.getClipY();
        int l = g.getClipWidth();
        int i1 = g.getClipHeight();
        if (clipEnabled)
        {
            g.setClip(j3 + offsetX, k3 + offsetY, width, height);
        }

        ObjectGroup obf = currentFrame();

        if (obf != null)
        {
            if (useBuffer && obf.visible)
            {
                if (bufferImage == null)
                {
                    bufferImage = Image.createImage(width, height);
                    bufferGraphics = bufferImage.getGraphics();
                    bufferPixels = new int[width * height];
                }
                // Uses bufferGraphics' current colour; with the default black, untouched areas
                // turn transparent in the mask pass below.
                bufferGraphics.fillRect(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
            }
            if (useBuffer && obf.visible)
            {
                // Inside the buffer the step position is used without offsetX/offsetY, which are
                // applied when the mask is blitted.
                obf.draw(bufferGraphics, this, j3, k3, i3);
            } else
            {
                obf.draw(g, this, j3 + offsetX, k3 + offsetY, i3);
            }
            if (useBuffer && obf.visible)
            {
                bufferImage.getRGB(bufferPixels, 0, width,
                        0, 0, width, height);

                // black pixels become transparent, everything else a solid color
                for (int i = 0; i < bufferPixels.length; i++)
                {
                    if (bufferPixels[i] == 0xFF000000)
                    {
                        bufferPixels[i] = 0;
                    } else
                    {
                        bufferPixels[i] = transparentColor;
                    }
                }
                // Drawn with alpha at offsetX/offsetY only; baseX/baseY reach the buffer through
                // the position given to draw.
                g.drawRGB(bufferPixels, 0, bufferImage.getWidth(), offsetX, offsetY, bufferImage.getWidth(), bufferImage.getHeight(), true);
            }
        }
        g.setClip(j, k, l, i1);
    }

    /**
     * Moves at most one step per call; on the last step it stops advancing and returns true once
     * the duration is reached, while frameTime keeps growing. E.g. 3 steps, index 2, duration 100,
     * frameTime 90 plus 20 returns true without moving.
     */
    public final boolean advanceLoop(long l)
    {
        boolean flag = false;
        frameTime = (int)(frameTime+l);
        if (frameIndex == frameData.length / 4 - 1 && frameTime >= getFrameDuration())
        {
            flag = true;
        } else if (frameTime >= getFrameDuration())
        {
            frameTime = 0;
            nextFrame();
        }
        return flag;
    }


    /**
     * Each pass reduces frameTime modulo the current step's duration before advancing, so with
     * equal durations at most one step is taken; e.g. duration 50, frameTime 0 plus 120 becomes 20
     * after one step. The strict greater-than leaves a frameTime equal to the duration waiting for
     * the next call.
     */
    public final boolean updateTime(long l)
    {
        frameTime = (int)(frameTime+l);
        boolean flag = false;
        while(frameTime>getFrameDuration())
        {
            frameTime%=getFrameDuration();
            nextFrame();
            flag = true;
        }
        return flag;
    }


}
