/*
 * Shakes the screen count times in a row, drawing and flushing each frame itself until each shake
 * reports it is done.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;

public final class ScreenShakeEffect extends Effect {
	private short count;
	
	private short amplitude;
	
	public ScreenShakeEffect(DataInputStream dis){
		try{
			count = dis.readShort();
			amplitude = dis.readShort();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public final void apply(GameState state, EventArea area){
		final Random random = new Random();
		final ShakeEffect shakeEffect = new ShakeEffect();
		for(int i = 0; i < count; i++){
			// The fourth argument is a random value from 0 to 7, chosen again for each repetition.
			shakeEffect.start(1, amplitude, 2, (byte)random.nextInt(8), 1);
			while(!shakeEffect.isDone()){
				shakeEffect.shake(state.graphics);
				state.render(state.graphics, 30L);
				state.canvas.flushGraphics();
			}
		}
	}
}
