/*
 * Draws a row or column of five frames cut from one image strip, clipped to a one-frame window at
 * the origin, and animates a scroll by one cell. load must run before paint to create the sprite,
 * clip and frame order. prepareForward or prepareBackward then sets a target offset, and each
 * paint call eases the offset toward it. On arrival, the frame order rotates by one and the offset
 * resets.
 */
package core;

public final class FrameStrip {
	private short originX;
	private short originY;
	private byte[] frames;
	private boolean horizontal;
	private byte spacing;
	private short startX;
	private short targetOffset;
	private short offset;
	private short[] clipRect;
	private short[] savedClip;
	public javax.microedition.lcdui.game.Sprite sprite;
	public final int getFirstFrame(){
		return frames[0];
	}
	public final void prepareBackward(){
		if(horizontal)
			targetOffset = (short)-(sprite.getWidth()+spacing);
		else
			targetOffset = (short)-(sprite.getHeight()+spacing);
	}
	public final void load(int x, int y, String path, int w, int h){
		try {
			javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(path);
			int col = 5;
			// The image is split into five equal columns, so each frame is a fifth of the image
			// width and its full height.
			sprite = new javax.microedition.lcdui.game.Sprite(img, img.getWidth()/col, img.getHeight());
			img = null;
			System.gc();
		}catch(java.io.IOException e) {
			System.err.println("Failed loading images");
		}catch(Exception e1) {
			e1.printStackTrace();
		}
		originX = (short)x;
		originY = (short)y;
		
		clipRect[0] = originX;
		clipRect[1] = originY;
		clipRect[2] = (short)sprite.getWidth();
		clipRect[3] = (short)sprite.getHeight();
		startX = originX;
		sprite.setPosition(originX, originY);
		frames = new byte[]{0,1,2,3,4};
	}
	private byte initialFrame;
	public final void paint(javax.microedition.lcdui.Graphics g){
		// ease the scroll offset towards the target: halve the distance, then step by one
		if(offset != targetOffset){
			short ox = offset;
			// Example: moving from 0 toward 11 gives offsets 5, 8, 9, 10, 11, because the
			// half-step applies while the gap exceeds 2 and unit steps then land exactly.
			int dx = targetOffset - offset;
			short dxo;
			if (dx == 0) {
				dxo =  0;
			} else if ((dx > 2) || (dx < -2)) {
				dxo =  (short) (dx >> 1);
			} else {
				if (dx > 0)
					dxo =  (short)1;
				else
					dxo =  (short)-1;
			}
			offset = (short)(ox+dxo);
		}
		
		savedClip[0] = (short)g.getClipX();
		savedClip[1] = (short)g.getClipY();
		savedClip[2] = (short)g.getClipWidth();
		savedClip[3] = (short)g.getClipHeight();
		g.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
		if(targetOffset == 0){
			for(int i = 0; i < frames.length; i++){
			if(horizontal)
				sprite.setPosition(startX+(sprite.getWidth()+spacing)*i, sprite.getY());
			else
				sprite.setPosition(sprite.getX(), startX+(sprite.getHeight()+spacing)*i);
				if(i >= sprite.getRawFrameCount())
					sprite.setFrame(frames[i-sprite.getRawFrameCount()-1]);
				else
					sprite.setFrame(frames[i]);
				sprite.paint(g);
			}
		}else if(targetOffset < 0){
			// One extra cell past the last is drawn showing frames[0], so the strip wraps around
			// as it slides.
			for(int i = 0; i < frames.length+1; i++){
			if(horizontal)
				sprite.setPosition(startX+(sprite.getWidth()+spacing)*i+offset, sprite.getY());
			else
				sprite.setPosition(sprite.getX(), startX+(sprite.getHeight()+spacing)*i+offset);
				if(i >= frames.length)
					sprite.setFrame(frames[0]);
				else
					sprite.setFrame(frames[i]);
				sprite.paint(g);
			}
			if(offset == targetOffset){
				offset = targetOffset =  0;
				// rotate the frame order by one
				for(int i = frames.length-1; i > 0; i--){
					// Swapping frames[0] with each later slot from the end turns {0,1,2,3,4} into
					// {1,2,3,4,0}, matching the cells having slid back one place.
					frames[0] += frames[i];
					frames[i] = (byte)(frames[0]-frames[i]);
					frames[0] -= frames[i];
				}
			}
		}else{
			// For a positive target, cells are drawn from the last down to index -1, and the extra
			// cell before the first shows the last frame as it slides in.
			for(int i = frames.length-1; i >= -1; i--){
				if(horizontal)
					sprite.setPosition(startX+(sprite.getWidth()+spacing)*i+offset, sprite.getY());
				else
					sprite.setPosition(sprite.getX(), startX+(sprite.getHeight()+spacing)*i+offset);
					if(i < 0)
						sprite.setFrame(frames[frames.length-1]);
					else
						sprite.setFrame(frames[i]);
					sprite.paint(g);
			}
		if(offset == targetOffset){
			offset = targetOffset =  0;
			// rotate the frame order by one
			for(int i = 0; i < frames.length-1; i++){
				// Swapping each slot with the last, front to back, turns {0,1,2,3,4} into
				// {4,0,1,2,3}.
				frames[i] += frames[frames.length-1];
				frames[frames.length-1] = (byte)(frames[i]-frames[frames.length-1]);
				frames[i] -= frames[frames.length-1];
			}
		}
		}
		// Restores the caller's clip so later drawing is not confined to the strip window.
		g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
	}
	public FrameStrip() {
		initialFrame = 0;
		horizontal = true;
		spacing = 1;
		startX = 0;
		targetOffset = offset = 0;
		clipRect = new short[]{0,0,0,0};
		savedClip = new short[]{0,0,0,0};
	}
	public final void prepareForward(){
		if(horizontal)
			targetOffset = (short)(sprite.getWidth()+spacing);
		else
			targetOffset = (short)(sprite.getHeight()+spacing);
	}
}
