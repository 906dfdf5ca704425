/*
 * Passes only when the area matches the index stored as this condition's single byte, read from
 * the stream.
 */
package unnamed;

import java.io.DataInputStream;

public final class AreaRuleCondition extends Condition {
	private byte value;
	
	public AreaRuleCondition(DataInputStream dis){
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
