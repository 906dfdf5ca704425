/*
 * Holds one animated or sized element's layout, read from a stream, and places it within a given
 * area. The fields are read in a fixed order. computeX and computeY turn the alignment bytes into
 * a position. getAnimation loads the sprite the first time it is asked for and then reuses it.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.game.Sprite;

public final class AnimationSlot {
	private Sprite2 animation;
	
	public byte type;
	public short width;
	public short height;
	private String folder;
	private String animName;
	public short offsetX;
	public short offsetY;
	private byte alignX;
	private byte alignY;
	public boolean mirrored;
	public int color;
	private byte layer;
	
	/**
	 * Used when nothing is read from a stream: type 2 and a 240 by 30 box. getAnimation never
	 * loads a sprite for this type.
	 */
	public AnimationSlot() {
		type = 2;
		width = 240;
		height = 30;
	}

	/**
	 * Fields must be read in exactly this order. If a read fails, the fields after it keep their
	 * Java defaults (0, false or null).
	 */
	public AnimationSlot(DataInputStream dis){
		try{
			folder = dis.readUTF();
			animName = dis.readUTF();
			type = dis.readByte();
			offsetX = dis.readShort();
			offsetY = dis.readShort();
			width = dis.readShort();
			height = dis.readShort();
			alignX = dis.readByte();
			alignY = dis.readByte();
			mirrored = dis.readBoolean();
			color = dis.readInt();
			layer = dis.readByte();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Align 1 gives 0, 2 centres, 3 right-aligns; any other value keeps offsetX. Example: area
	 * 240, slot width 100, align 2 gives (240-100)/2 = 70.
	 */
	public final int computeX(int width){
		short x = offsetX;
		
		switch(alignX){
			case 1:
				x = 0;
				break;
				
			case 2:
				x = (short)((width - this.width) / 2);
				break;
				
			case 3:
				x = (short)(width - this.width);
				break;
		}
		
		return x;
	}
	
	/**
	 * Same rules as computeX, applied to the vertical axis with offsetY.
	 */
	public final int computeY(int height){
		short y = offsetY;
		
		switch(alignY){
			case 1:
				y = 0;
				break;
				
			case 2:
				y = (short)((height - this.height) / 2);
				break;
				
			case 3:
				y = (short)(height - this.height);
				break;
		}
		
		return y;
	}

	/**
	 * Loads at most once, and only for type 1 with a non-empty animName. In every other case it
	 * returns null.
	 */
	public final Sprite2 getAnimation() {
		if(animation == null && type == 1){
			if(!animName.equals("")){
				animation = Sprite2.loadSprite(animName, "/animation/"+folder+"/");
				
				if(mirrored)
					animation.transform = Sprite.TRANS_MIRROR;
				
				animation.setSequence(layer);
			}
		}
		
		return animation;
	}
}
