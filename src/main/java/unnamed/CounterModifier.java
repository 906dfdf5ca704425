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
		// kind is read but not used here
		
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
	}
}
