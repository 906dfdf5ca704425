/*
 * Loads a scripted actor from a binary resource and plays its list of actions in a loop. load
 * opens the stream, and readData fills the sprite, direction, mode, state, elapsed value and step
 * array in stream order. update is then called repeatedly with a frame time. Kinetic steps move
 * either the given EventArea or the player's sprite, Marker steps switch the sprite sequence, and
 * TimedEvent steps wait until they report completion.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.microemu.MIDletBridge;

public class Actor implements Updatable
{

    static
    {
        int[] is = {
            64, 128, 256
        };
    }
    /**
     * Class whose resources are searched; it is set on the first load call.
     */
    private static Class loaderClass;
    public byte state;
    private byte direction;
    private byte mode;
    private int elapsed;
    private Action[] steps;
    public Sprite2 animation;
    private int stepIndex;

    private Actor(DataInputStream r)
    {
        readData(r);
    }

    /**
     * Returns null when the resource is missing. A read error inside readData still returns a
     * partly filled actor, because readData only prints the exception.
     */
    public static Actor load(String fil)
    {
        if (loaderClass == null)
        {
            loaderClass = Actor.class;
        }
        InputStream bas;
        if ((bas = MIDletBridge.getResourceAsStream(loaderClass,
                "/file/man/" + fil)) != null)
        {
            DataInputStream inp = new DataInputStream(bas);
            Actor dp = new Actor(inp);
            try
            {
                inp.close();
            } catch (IOException ex)
            {
                // A close failure is only logged; the actor that was already read is still
                // returned.
                System.out.println("/file/man/" + fil);
            }
            return dp;
        }
        return null;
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

    private void readData(DataInputStream r)
    {
        try
        {

            // The stream order is fixed: folder name, sprite name, direction, mode, state,
            // elapsed, an ignored boolean, step count, then the steps.
            String fil = r.readUTF();
            String snm = r.readUTF();
            // An empty sprite name leaves animation null. getX and getY then report -1, and update
            // and setDirection skip the sprite.
            if(!snm.equals(""))
            animation = Sprite2.loadSprite(snm, "/animation/" + fil + "/");

            direction = r.readByte();
            mode = r.readByte();
            state = r.readByte();
            elapsed = r.readShort();

            r.readBoolean();
            short n2 = r.readShort();
            // A count of zero or less leaves steps null, so update does nothing.
            if (n2 > 0)
            {
                steps = new Action[n2];
                for (int i = 0; i < steps.length; i++)
                {
                    steps[i] = Action.read(r);
                }


            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    public final void setDirection(int l)
    {
        // The direction value is also used as the sprite sequence index.
        direction = (byte) l;
        if (animation != null)
        {
            animation.setSequence(direction);
        }
    }

    @Override
    public final int getX()
    {
        return animation != null ? animation.offsetX : -1;
    }

    @Override
    public final int getY()
    {
        return animation != null ? animation.offsetY : -1;
    }

    @Override
    public final Sprite2 getSprite()
    {
        return animation;
    }

    /**
     * Handles the current step on each call. stepIndex wraps with modulo, so the steps repeat
     * without end.
     */
    public final void update(GameState cl, EventArea g, long l)
    {
        // only mode 2 runs the scripted steps
        if (steps == null || mode != 2)
        {
            return;
        }
        // The kinetic gets elapsed as its speed scale and l as the time to add. While it is in
        // progress it sits in the area's parts list, or in the game's kinetics list when g is
        // null. The contains check stops it from being added again on later frames.
        if (steps[stepIndex] instanceof Kinetic)
        {
            Kinetic aa = (Kinetic) steps[stepIndex];
            aa.update(elapsed, l);
            Vector v = cl.kinetics;
            if (g != null)
            {
                v = g.parts;
            }
            if(!v.contains(aa))
            v.addElement(aa);
            // At the end of its period the kinetic's offset, by then clamped to its limit, is
            // added once to the area position or to the player sprite (truncated to int). The
            // kinetic is then removed from the list and the next step starts.
            if (aa.isPeriodElapsed(elapsed))
            {
                if (g != null)
                {
                    g.x += aa.velocityX;
                    g.y += aa.velocityY;
                } else
                {
                    cl.player.getSprite().translate((int) aa.velocityX, (int) aa.velocityY);
                }
                v.removeElement(aa);
                stepIndex = (stepIndex + 1) % steps.length;
            }
        }
        else if (steps[stepIndex] instanceof Marker)
        {
            // A marker only changes the sprite sequence and moves on within the same call.
            Marker marker = (Marker) steps[stepIndex];
            if (animation != null)
            {
                animation.setSequence(marker.sequence);
            }
            stepIndex = (stepIndex + 1) % steps.length;
        } 
        else if (steps[stepIndex] instanceof TimedEvent && ((TimedEvent) steps[stepIndex]).advance(l))
        {
            stepIndex = (stepIndex + 1) % steps.length;
        }

    }
}
