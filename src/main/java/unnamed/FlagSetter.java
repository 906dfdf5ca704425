/*
 * Sets one boolean flag described by the stream. Mode 0 writes the flag array of the passed game
 * state. Mode 1 writes the static flag array shared by all states, then saves that whole array to
 * record 1 of the "other" record store.
 */
package unnamed;

import java.io.DataInputStream;

public final class FlagSetter
extends Effect
{
	/**
	 * Any mode other than 0 or 1 makes apply do nothing.
	 */
	private byte mode;
	private short index;
	private boolean value;

	public FlagSetter(DataInputStream dataInputStream)
	{
		try
		{
			// Fields are read in the order byte, short, boolean; if reading fails partway, the
			// remaining fields keep their defaults.
			this.mode = dataInputStream.readByte();
			this.index = dataInputStream.readShort();
			this.value = dataInputStream.readBoolean();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public final void apply(GameState state, EventArea area)
	{
		if (this.mode == 0)
		{
			state.flags[this.index] = this.value;
		}
		else
		{
			if (this.mode == 1)
			{
				GameState.globalFlags[this.index] = this.value;
				// Persist the global flags as one byte per flag
				byte[] data = new byte[GameState.globalFlags.length];
				// Each flag becomes one byte, so the saved record is as long as the flag array,
				// for example true, false, true gives 1, 0, 1.
				for (int i = 0; i < data.length; ++i)
				{
					if (GameState.globalFlags[i])
					{
						data[i] = 1;
						continue;
					}
					data[i] = 0;
				}
				ResourceUtil.saveRecord("other", data, 1);
			}
		}
	}
}
