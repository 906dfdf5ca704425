package unnamed;

import java.io.DataInputStream;

public final class NumberDisplay extends Effect {
	private short numberValue;
	
	public NumberDisplay(DataInputStream dis){
		try{
			numberValue = dis.readShort();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public final void apply(GameState state, EventArea area){
		EventArea.loadEvent(String.valueOf(numberValue)).hitTest(state, 2, 0, 0);
	}
}
