/*
 * Holds one animated sprite whose settings are read from a data stream and which is drawn on
 * request through its owning speak screen. The sprite is built lazily on first use from the
 * animation folder, mirrored when the owner's model slot says so, and set to its stored sequence.
 * Both draw methods paint only when the passed value equals the stored index, then either advance
 * the sprite's time or rewind it to frame zero.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import core.MainCanvas;

final class AnimationEntry {
    private Sprite2 sprite;
    private final SpeakScreen owner;
    private short index;
    private String folder;
    private String fileName;
    private short frame;

    /**
     * Fields are read in fixed stream order (index, folder, file name, frame); a read failure is
     * printed and leaves the remaining fields at their defaults.
     */
    public AnimationEntry(SpeakScreen parent, DataInputStream dis) {
        this.owner = parent;
        try {
            this.index = (short)dis.readShort();
            this.folder = dis.readUTF();
            this.fileName = dis.readUTF();
            this.frame = (short)dis.readShort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The sprite is built once and cached, so mirroring and sequence are fixed by the slot data at
     * the time of the first draw.
     */
    private Sprite2 getSprite() {
        if (this.sprite == null) {
            this.sprite = Sprite2.loadSprite(this.fileName, "/animation/" + this.folder + "/");
            if (this.getFrameInfo().mirrored) {
                this.sprite.transform = Sprite.TRANS_MIRROR;
            }
            this.sprite.setSequence(this.frame);
        }
        return this.sprite;
    }

    /**
     * The index must be a valid position in the owner's model parts array, or this throws.
     */
    private AnimationSlot getFrameInfo() {
        return this.owner.model.parts[this.index];
    }

    /**
     * Callers can pass the same value to every entry, since only the entry whose index matches
     * paints; the y argument shifts the slot's vertical offset.
     */
    public final void draw(Graphics g, int x, int y, boolean animate) {
        if (this.index == x) {
            AnimationSlot info = this.getFrameInfo();
            this.getSprite().paint(g, info.offsetX, info.offsetY + y);
            if (animate) {
                this.getSprite().updateTime(MainCanvas.frameTime);
            } else {
                this.getSprite().frameIndex = 0;
            }
        }
    }

    /**
     * Unlike draw, the position comes from the slot's own computation against the canvas width and
     * height.
     */
    public final void drawOn(Graphics g, int x, GameCanvas canvas, boolean animate) {
        if (this.index == x) {
            AnimationSlot info = this.getFrameInfo();
            this.getSprite().paint(
                g, 
                info.computeX(canvas.getWidth()), 
                info.computeY(canvas.getHeight())
            );
            if (animate) {
                this.getSprite().updateTime(MainCanvas.frameTime);
            } else {
                this.getSprite().frameIndex = 0;
            }
        }
    }
}
