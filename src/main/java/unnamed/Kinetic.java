/*
 * Describes one straight-line move of a given amplitude in one of eight directions, read from a
 * stream as a type byte and an amplitude. The caller resets it with execute and calls update each
 * frame. update grows the offset in velocityX and velocityY with the accumulated time. The caller
 * then polls isPeriodElapsed, which reports the end of the move and restarts the clock.
 */
package unnamed;

import java.io.DataInputStream;

public final class Kinetic extends Action
{

    private int amplitude;
    public float velocityX;
    public float velocityY;
    private byte motionType;
    private long elapsedTime;

    public Kinetic(DataInputStream r)
    {
        try
        {
            motionType = r.readByte();
            amplitude = r.readShort();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public final void execute()
    {
        elapsedTime = 0L;
        velocityX = velocityY = 0;
    }

    /**
     * X component: types 2 and 3 move on X only, types 4 to 7 move on both axes, and types 0 and 1
     * give zero.
     */
    private int axisMotion()
    {
        int x = 0;
        switch (motionType)
        {
            case 0: // '\0'
            case 1: // '\001'
            default:
                break;
            case 2: // '\002'
            case 4: // '\004'
                x = -amplitude;
                break;
            case 3: // '\003'
            case 5: // '\005'
                x = amplitude;
                break;
            case 6: // '\006'
                x = -amplitude;
                break;
            case 7: // '\007'
                x = amplitude;
                break;
        }
        return x;
    }

    /**
     * Y component: types 0 and 1 move on Y only, types 2 and 3 give zero, and types 4 to 7 pair
     * with the X sign.
     */
    private int otherAxisMotion()
    {
        int x = 0;
        switch (motionType)
        {
            default:
                break;
            case 0: // '\0'
            case 4: // '\004'
            case 5: // '\005'
                x = -amplitude;
                break;
            case 1: // '\001'
            case 6: // '\006'
            case 7: // '\007'
                x = amplitude;
                break;
        }
        return x;
    }

    /**
     * Types 4 to 7 are diagonal, so both components are divided by the square root of two to keep
     * the combined length near the amplitude.
     */
    private boolean isAlternate()
    {
        return motionType >= 4;
    }


    /**
     * l scales the speed and l1 is the time added. The offset is
     * elapsedTime*component*l/(amplitude*1000), computed in long arithmetic and then clamped to
     * the component. Example: amplitude 100, type 3, l 50. After 1000 time units velocityX is
     * 1000*100*50/100000 = 50; after 2000 it reaches 100 and stays clamped. An amplitude of 0
     * makes the division throw ArithmeticException.
     */
    public final void update(int l, long l1)
    {
        elapsedTime += l1;
        velocityX = (elapsedTime * (axisMotion() * l)) / (amplitude * 1000);

        if (isAlternate())
        {
            velocityX = (float) (velocityX / Math.sqrt(2));
        }
        velocityY = (elapsedTime * (otherAxisMotion() * l)) / (amplitude * 1000);
        if (isAlternate())
        {
            velocityY = (float) (velocityY / Math.sqrt(2));
        }
        // The limits use the component truncated to int after diagonal scaling, so 100 becomes 70.
        int i2 = axisMotion();
        if (isAlternate())
        {
            i2 = (int) (i2 / Math.sqrt(2));
        }
        int j2 = otherAxisMotion();
        if (isAlternate())
        {
            j2 = (int) (j2 / Math.sqrt(2));
        }

        if (Math.abs(velocityX) >= Math.abs(i2))
        {
            velocityX = i2;
        }
        if (Math.abs(velocityY) >= Math.abs(j2))
        {
            velocityY = j2;
        }

    }

    /**
     * True once elapsedTime*l reaches amplitude*1000, which is the moment update's offset hits its
     * clamp. elapsedTime is reset then, so the same object can run again.
     */
    public final boolean isPeriodElapsed(int l)
    {
        boolean flag = false;
        if (elapsedTime * l >= amplitude * 1000)
        {
            flag = true;
        }
        if (flag)
        {
            elapsedTime = 0L;
        }
        return flag;
    }
}
