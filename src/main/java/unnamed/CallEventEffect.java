package unnamed;

import java.io.DataInputStream;

public final class CallEventEffect extends Effect {
	private short eventId;
	
	public CallEventEffect(DataInputStream dis){
		try{
			eventId = dis.readShort();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public final void apply(GameState state, EventArea area){
		// The event is loaded by its decimal id, so id 12 loads "12", and it is run with trigger
		// 2.
		EventArea.loadEvent(String.valueOf(eventId)).hitTest(state, 2, 0, 0);
	}
}
