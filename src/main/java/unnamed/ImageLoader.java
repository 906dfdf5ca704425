package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

// An image of a sprite or a map with its description. <dir><id>.png is the image, <dir><id> describes it:
// byte tileWidth, byte tileHeight, short n + n bytes (each tile's type for the map; 0 = free),
// short m + m x (short x, short y, short w, short h): the regions the sprite pieces cut (m = 0: the whole image)
public final class ImageLoader {
	public byte tileWidth;
	public byte tileHeight;
	public byte[] tileTypes;
	public short[] regions;
	private Image image;

	public static ImageLoader load(String id, String dir) {
		ImageLoader loader = new ImageLoader();
		try {
			loader.image = Image.createImage(dir + id + ".png");
			InputStream stream = MIDletBridge.getResourceAsStream(ImageLoader.class, dir + id);
			DataInputStream dis = new DataInputStream(stream);
			loader.tileWidth = dis.readByte();
			loader.tileHeight = dis.readByte();
			loader.tileTypes = new byte[dis.readShort()];
			dis.readFully(loader.tileTypes);
			int count = dis.readShort();
			if (count > 0) {
				loader.regions = new short[count << 2];
				for (int i = 0; i < loader.regions.length; ++i) {
					loader.regions[i] = dis.readShort();
				}
			}
			dis.close();
		} catch (Exception e) {
			System.out.println("image error " + dir + id);
		}
		return loader;
	}

	public final int getRegionX(int index) {
		return this.regions[index << 2];
	}

	public final int getRegionY(int index) {
		return this.regions[(index << 2) + 1];
	}

	public final int getRegionWidth(int index) {
		return this.regions[(index << 2) + 2];
	}

	public final int getRegionHeight(int index) {
		return this.regions[(index << 2) + 3];
	}

	// the image holds every region; -1 asks for the whole tileset
	public final Image getImage(int index) {
		return this.image;
	}
}
