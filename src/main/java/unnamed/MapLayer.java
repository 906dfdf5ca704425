/*
 * One tile layer of a map plus placed sprites, read from a binary stream. The stream holds a
 * tileset id, a grid of tile indices, a scroll mode with period and step, and a sprite list.
 * Tilesets and base sprites are shared through the caller's Hashtable under prefixed keys. render
 * positions the TiledLayer by mode, paints it, then paints each sprite relative to the layer and
 * advances its time. getTileAt maps a pixel to the tile type under it.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.TiledLayer;

public final class MapLayer {
	/**
	 * The screen size is used only by the parallax mode of render.
	 */
	private static short screenWidth;
	private static short screenHeight;
	private static short offsetX;
	private static short offsetY;
	/**
	 * Milliseconds between auto-scroll steps in mode 1.
	 */
	private short period;
	/**
	 * moveX and moveY are pixels moved per auto-scroll step.
	 */
	private short moveX;
	private short moveY;
	private TiledLayer tiles;
	private byte mode;
	ImageLoader tileset;
	private Sprite2[] mapThings;
	/**
	 * Milliseconds accumulated since the last auto-scroll step.
	 */
	private int elapsed;

	static {
		MapLayer.screenWidth = 240;
		MapLayer.screenHeight = 320;
		MapLayer.offsetX = 0;
		MapLayer.offsetY = 0;
	}

	public MapLayer(final DataInputStream dis, final String path, final Hashtable cache, final boolean isPs3) {
		this.readLayer(dis, path, cache, isPs3);
	}

	private void readLayer(final DataInputStream dis, final String path, final Hashtable cache, final boolean isPs3) {
		try {
			final short imageId = (short) dis.readShort();
			// The "layer" prefix keeps tileset entries apart from "mapthing" sprite entries in the
			// same cache.
			final String imageKey = "layer" + String.valueOf(imageId);
			
			if (cache.containsKey(imageKey)) {
				this.tileset = (ImageLoader) cache.get(imageKey);
			} else {
				if (isPs3) {
					this.tileset = ImageLoader.load(String.valueOf(imageId), path);
				} else {
					this.tileset = ImageLoader.load(String.valueOf(imageId), path);
				}
				cache.put(imageKey, this.tileset);
			}
			
			// Load tile data
			final short rows = (short) dis.readShort();
			final short cols = (short) dis.readShort();
			// Rows are read before columns, but TiledLayer takes columns first.
			this.tiles = new TiledLayer(cols, rows, this.tileset.getImage(-1), this.tileset.tileWidth, this.tileset.tileHeight);
			
			for (int y = 0; y < rows; ++y) {
				for (int x = 0; x < cols; ++x) {
					// Stored values are shifted by one; values 0 and below leave the cell empty.
					// Example: stored 5 becomes tile 6.
					final int tileIndex = (int) dis.readShort() + 1;
					if (tileIndex > 1) {
						this.tiles.setCell(x, y, tileIndex);
					}
				}
			}
			
			// Field order after the grid: mode, period, moveX, moveY, then the sprite count.
			this.mode = (byte) dis.readByte();
			this.period = (short) dis.readShort();
			this.moveX = (short) dis.readShort();
			this.moveY = (short) dis.readShort();
			
			// Load map objects
			final short objCount = (short) dis.readShort();
			// mapThings stays null when the count is zero, which render checks for.
			if (objCount > 0) {
				this.mapThings = new Sprite2[objCount];
				for (int i = 0; i < objCount; ++i) {
					final String spriteName = dis.readUTF();
					final short sequence = (short) dis.readShort();
					final short posX = (short) dis.readShort();
					final short posY = (short) dis.readShort();
					final String spriteKey = "mapthing" + spriteName;
					
					Sprite2 baseSprite;
					if (cache.containsKey(spriteKey)) {
						baseSprite = (Sprite2) cache.get(spriteKey);
					} else {
						if (isPs3) {
							baseSprite = Sprite2.loadSpriteBinary(spriteName, path);
						} else {
							baseSprite = Sprite2.loadSprite(spriteName, path);
						}
						cache.put(spriteKey, baseSprite);
					}
					
					// A separate Sprite2 is made from the cached base for each placement, and the
					// position and sequence are applied to it.
					this.mapThings[i] = new Sprite2(baseSprite);
					this.mapThings[i].setOffset(posX, posY);
					// A negative sequence keeps the sprite's default sequence.
					if (sequence >= 0) {
						this.mapThings[i].setSequence(sequence);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final int getPixelWidth() {
		return this.tiles.getWidth();
	}

	public final int getTileAt(final int hitX, final int hitY) {
		final byte typeID = this.tileset.tileWidth;
		final byte size = this.tileset.tileHeight;
		
		// The bounds are inclusive, so hitX equal to the width passes here. The column check below
		// then rejects it. Example: tileWidth 16 and hitX 40 give col 2.
		if (hitX >= 0 && hitX <= this.tiles.getWidth() && hitY >= 0 && hitY <= this.tiles.getHeight()) {
			final int col = hitX / typeID;
			final int row = hitY / size;
			if (col < this.tiles.getColumns() && row < this.tiles.getRows() && this.tiles.getCell(col, row) > 0) {
				// The cell value is 1-based, so tileTypes is indexed by cell minus one. Empty
				// cells and points outside the layer return 0.
				return this.tileset.tileTypes[this.tiles.getCell(col, row) - 1];
			}
		}
		return 0;
	}

	public final void render(final Graphics g, final int offsetX, final int offsetY, final long dt) {
		switch (this.mode) {
		case 0:
			this.tiles.setPosition(offsetX, offsetY); // Camera relative
			break;
		case 1:
			this.elapsed += (int) dt; // Auto-Scroll
			// Only one step is taken per frame, however many periods elapsed, and the remainder is
			// kept. Example: period 100, elapsed 90 and dt 30 give 120, so the layer moves once
			// and elapsed becomes 20. period must be non-zero once time accumulates.
			if (this.elapsed > this.period) {
				this.elapsed %= this.period;
				this.tiles.move(this.moveX, this.moveY);
			}
			break;
		case 2:
			// Scales the camera offset by the size difference. Example: a 480-wide layer with
			// offsetX 120 sits at (240 - 480) * 120 / 240 = -120. Modes other than 0 to 2 leave
			// the position unchanged.
			this.tiles.setPosition((MapLayer.screenWidth - this.tiles.getWidth()) * offsetX / MapLayer.screenWidth, (MapLayer.screenHeight - this.tiles.getHeight()) * offsetY / MapLayer.screenHeight); // Parallax
			break;
		}
		
		this.tiles.paint(g);
		if (this.mapThings != null) {
			for (int i = 0; i < this.mapThings.length; ++i) {
				// Sprites are drawn relative to the layer's current position, so they scroll with
				// it.
				this.mapThings[i].paint(g, this.tiles.getX(), this.tiles.getY());
				this.mapThings[i].updateTime(dt);
			}
		}
	}

	public final int getPixelHeight() {
		return this.tiles.getHeight();
	}
}
