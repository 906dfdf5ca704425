package unnamed;

import java.io.DataInputStream;

public final class BoolEvent extends Effect
{

    private boolean value;

    public BoolEvent(DataInputStream r)
    {
        try
        {
            value = r.readBoolean();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    @Override
    public final void apply(GameState cl, EventArea g)
    {
        cl.setFlag(value);
    }


}
