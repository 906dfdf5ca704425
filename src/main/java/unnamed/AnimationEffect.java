/*
 * Plays a sprite animation read from a data stream, in one of two ways. apply loads a fresh copy,
 * places it at a fixed point, on the player sprite or centred on an area, and blocks while drawing
 * frames until the last frame's time has elapsed. The other path is onEnter followed by repeated
 * advance calls, which keep a shared instance in the state's animation cache and report completion
 * through isFinished. The constructor must read the fields in exactly the stream's order.
 */
package unnamed;

import java.io.DataInputStream;

import core.MainCanvas;

public final class AnimationEffect extends Effect {
	public Sprite2 currentAnim;
	
	/**
	 * Multiplier on the animation's time length in isFinished; 0 means the effect never reports
	 * finished.
	 */
	private short speed = 1;
	private long elapsed;
	/**
	 * Index into state.areas, or -2 to place the animation on the player sprite.
	 */
	private short axIndex;
	private boolean useFixed;
	private short fixedX;
	private short fixedY;
	private short offsetX;
	private short offsetY;
	private String folder;
	private String animName;
	private byte layer;
	
	public AnimationEffect(DataInputStream dis){
		try{
			axIndex = dis.readShort();
			useFixed = dis.readBoolean();
			fixedX = dis.readShort();
			fixedY = dis.readShort();
			offsetX = dis.readShort();
			offsetY = dis.readShort();
			folder = dis.readUTF();
			animName = dis.readUTF();
			layer = dis.readByte();
			speed = dis.readShort();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private Sprite2 loadAnimation(){
		Sprite2 animation = Sprite2.loadSprite(animName, "/animation/"+folder+"/");
		animation.setSequence(layer);
		return animation;
	}
	
	public final void advance(long elapsed){
		this.elapsed += elapsed;
		currentAnim.updateTime(elapsed);
	}
	
	@Override
	public final void onEnter(GameState state){
		// The cache key joins folder and name, so "fx" + "hit" and "f" + "xhit" share an entry;
		// hits are copied so each user keeps its own frame timing.
		final String key = folder+animName;
		if(state.animationCache != null){
			if(state.animationCache.containsKey(key)){
				currentAnim = new Sprite2((Sprite2)state.animationCache.get(key));
			}else{
				currentAnim = loadAnimation();
				state.animationCache.put(key, currentAnim);
			}
		}else{
			currentAnim = new Sprite2(loadAnimation());
		}
		currentAnim.setSequence(layer);
		elapsed = 0;
	}

	@Override
	public final void apply(GameState state, EventArea area){
		Sprite2 animation = loadAnimation();
		
		final int x, y;
		// The animation is centred horizontally on the player sprite with its bottom edge on the
		// sprite's bottom, e.g. width 32 and display width 16 gives x = slotX + 8.
		if(axIndex == -2){
			final int slotX = state.player.getSprite().offsetX + state.originX;
			x = slotX + (state.player.getSprite().width - animation.getDisplayWidth()) / 2;
			y = state.player.getSprite().offsetY + state.originY + state.player.getSprite().height - animation.getDisplayHeight();
		}else{
			final EventArea axArea = state.areas[axIndex];
			x = useFixed ? fixedX : axArea.getCenteredX(animation);
			y = useFixed ? fixedY : axArea.getCenteredY(animation);
		}
		
		animation.setOffset(x, y);
		
		while(true){
			animation.frameTime += MainCanvas.frameTime;
			
			boolean isAnimDone;
			// Each frame uses four frameData entries, so 20 entries mean frames 0..4 and the loop
			// stops once frame 4 has run its full duration.
			if(animation.frameIndex == animation.frameData.length / 4 - 1 && animation.frameTime >= animation.getFrameDuration()){
				isAnimDone = true;
			}else{
				if(animation.frameTime >= animation.getFrameDuration()){
					animation.frameTime %= animation.getFrameDuration();
					animation.nextFrame();
				}
				
				isAnimDone = false;
			}
			
			if(isAnimDone)
				break;
			
			state.render(state.graphics, MainCanvas.frameTime);
			
			animation.paint(state.graphics, state.originX + offsetX, state.originY + offsetY);
			state.canvas.flushGraphics();
		}
	}
	
	public final boolean isFinished(){
		// For example, speed 2 with a time length of 500 finishes once elapsed reaches 1000; a
		// null animation finishes immediately unless speed is 0.
		return speed != 0 && elapsed >= speed * (currentAnim != null ? currentAnim.getTimeLength() : 0);
	}
}
