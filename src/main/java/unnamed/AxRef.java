package unnamed;

import java.io.DataInputStream;

final class AxRef {
	private short axIndex;
	
	short auxValue;
	
	public AxRef(DataInputStream dis){
		try{
			axIndex = dis.readShort();
			auxValue = dis.readShort();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public final EventArea resolve(GameState state){
		return state.areas[axIndex];
	}
}
