/*
 * Reads a type byte and builds the matching effect subclass, then gives it an id from a shared
 * static counter. tryApply is the guarded entry point. It does nothing unless EventArea.active is
 * set and records the running effect's id in the state. While a pending id is set, it passes over
 * effects until that id is reached.
 */
package unnamed;

import java.io.DataInputStream;

public abstract class Effect {
	public static short counter = 0;

	private short effectId;

	/**
	 * The counter goes up before the type byte is read. An unknown type (for example 5) or a
	 * failed read still uses up an id, and the method then returns null.
	 */
	public static Effect read(DataInputStream dis) {
        final short id = ++counter;
        
		try {
			Effect effect = null;
			switch (dis.readByte()) {
				case 0: // 0x00
					effect = new SceneChangeEvent(dis);
					break;
				case 1: // 0x01
					effect = new TextEffect(dis);
					break;
				case 2: // 0x02
					effect = new SelectMenu(dis);
					break;
				case 3: // 0x03
					effect = new ItemEffect(dis);
					break;
				case 4: // 0x04
					effect = new FlagSetter(dis);
					break;
				case 6: // 0x06
					effect = new EventSequence(dis);
					break;
				case 7: // 0x07
					effect = new AnimationEffect(dis);
					break;
				case 8: // 0x08
					effect = new StateEffect(dis);
					break;
				case 9: // 0x09
					effect = new DelayAction(dis);
					break;
				case 10: // 0x0a
					effect = new MoveCameraAction(dis);
					break;
				case 11: // 0x0b
					effect = new SetNameEvent(dis);
					break;
				case 12: // 0x0c
					effect = new MusicPlayEffect(dis);
					break;
				case 13: // 0x0d
					effect = new SkippableEffect(dis);
					break;
				case 14: // 0x0e
					effect = new SoundEffect(dis);
					break;
				case 15: // 0x0f
					effect = new ScreenShakeEffect(dis);
					break;
				case 16: // 0x10
					effect = new SpawnListAction(dis);
					break;
				case 17: // 0x11
					effect = new CallEventEffect(dis);
					break;
				case 18: // 0x12
					effect = new CounterModifier(dis);
					break;
				case 19: // 0x13
					effect = new AutoSaveEvent();
					break;
				case 20: // 0x14
					effect = new ValueEffect(dis);
					break;
				case 21: // 0x15
					effect = new StopGameAction();
					break;
				case 22: // 0x16
					effect = new HideMapEvent(dis);
					break;
			}

			if (effect != null) {
				effect.effectId = id;
				return effect;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
    }

	public void onEnter(GameState state){
	}
	
	/**
	 * Runs the effect. Subclasses implement this, and it is reached through tryApply.
	 */
	public abstract void apply(GameState state, EventArea area);
	
	/**
	 * Called instead of apply when a SkippableEffect or SpawnListAction is passed over while a
	 * pending id is being searched for.
	 */
	public void onSkip(GameState state, EventArea area){
	}
	
	public final void tryApply(GameState state, EventArea area){
		if(EventArea.active){
			state.currentEffectId = this.effectId;
			// Effects before the pending one are passed over. Only the effect whose id matches
			// clears the pending marker and then runs normally.
			if(state.pendingEffectId != -1){
				if(state.pendingEffectId == this.effectId){
					state.pendingEffectId = -1;
				}else if(!(this instanceof SkippableEffect) && !(this instanceof SpawnListAction)){
					return;
				}else{
					this.onSkip(state, area);
					return;
				}
			}
			
	    	this.apply(state, area);
	    }
	}
	
}
