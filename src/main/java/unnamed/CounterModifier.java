/*
 * Changes one of three state counters by adding, subtracting or assigning a stored amount read
 * from the stream.
 */
package unnamed;

import java.io.DataInputStream;

public final class CounterModifier extends Effect {
	private byte kind;
	private byte op;
	private int amount;
	
	public CounterModifier(DataInputStream dis){
		try{
			kind = dis.readByte();
			op = dis.readByte();
			amount = dis.readInt();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public final void apply(GameState state, EventArea area){
		// kind selects countA, countB or countC
		
		state.counter = kind == 0 ? state.countA : kind == 1 ? state.countB : state.countC;
		// op 0 adds, 1 subtracts and 2 assigns; any other value leaves the copied counter
		// unchanged.
		switch(op){
			case 0:
				state.counter += amount;
				break;
				
			case 2:
				state.counter = amount;
				break;
				
			case 1:
				state.counter -= amount;
				break;
		}
		// The result lives only in state.counter until it is copied back to the counter chosen by
		// kind.
		if (kind == 0) state.countA = state.counter;
		else if (kind == 1) state.countB = state.counter;
		else state.countC = state.counter;
	}
}
