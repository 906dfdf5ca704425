package unnamed;

import java.io.DataInputStream;

public final class AxByteCheck extends Condition {
	private byte value;
	
	public AxByteCheck(DataInputStream dis){
		try{
			value = dis.readByte();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public final boolean check(GameState state, EventArea area){
		if(area.matchesIndex(value))
			return true;
		
		return false;
	}
}
