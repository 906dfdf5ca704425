package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

public final class SpawnListAction
extends Effect
{
	private AxRef[] entries;

	public SpawnListAction(DataInputStream inputStream)
	{
		try
		{
			this.entries = new AxRef[inputStream.readShort()];
			for (int i = 0; i < this.entries.length; ++i)
			{
				this.entries[i] = new AxRef(inputStream);
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	@Override
	public final void apply(GameState state, EventArea area)
	{
		state.spawnTable = new Hashtable();
		this.spawnAll(state);
		state.runSequences();
		state.spawnTable = null;
	}

	public final void spawnAll(GameState state)
	{
		for (int i = 0; i < this.entries.length; ++i)
		{
			AxRef info = this.entries[i];
			EventArea area = info.resolve(state);
			ChapterData chapter = info.resolve(state).rules[info.auxValue];
			if (area.currentIndex != info.auxValue)
			{
				area.currentIndex = (byte)info.auxValue;
				area.animation = area.rules[info.auxValue].createResult();
			}
			state.sequences.addElement(new EffectSequence(state, area, chapter));
		}
	}
}
