package unnamed;

import java.io.DataInputStream;

final class AreaRuleRef {
	private short areaIndex;
	
	short ruleIndex;
	
	public AreaRuleRef(DataInputStream dis){
		try{
			areaIndex = dis.readShort();
			ruleIndex = dis.readShort();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public final EventArea resolve(GameState state){
		// The index comes from the stream unchecked; a value outside state.areas throws.
		return state.areas[areaIndex];
	}
}
