/*
 * Reads one boolean from a stream and, when applied, hands it to the game state's hide-map
 * setting; a failed read leaves false.
 */
package unnamed;

import java.io.DataInputStream;

public final class HideMapEvent extends Effect
{

    private boolean value;

    public HideMapEvent(DataInputStream r)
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
        cl.setHideMap(value);
    }


}
