/*
 * For each stream entry, resolves the target area, switches it to the entry's rule, and queues an
 * effect sequence for that rule. apply runs the queued sequences with a fresh spawnTable, then
 * sets spawnTable back to null.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

public final class SpawnListAction
extends Effect
{
	private AreaRuleRef[] entries;

	public SpawnListAction(DataInputStream inputStream)
	{
		try
		{
			this.entries = new AreaRuleRef[inputStream.readShort()];
			for (int i = 0; i < this.entries.length; ++i)
			{
				this.entries[i] = new AreaRuleRef(inputStream);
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
			AreaRuleRef info = this.entries[i];
			EventArea area = info.resolve(state);
			ChapterData chapter = info.resolve(state).rules[info.ruleIndex];
			// Rebuilds the animation only when the rule changes, so an area already on that rule
			// keeps its running animation.
			if (area.currentIndex != info.ruleIndex)
			{
				area.currentIndex = (byte)info.ruleIndex;
				area.animation = area.rules[info.ruleIndex].createResult();
			}
			state.sequences.addElement(new EffectSequence(state, area, chapter));
		}
	}
}
