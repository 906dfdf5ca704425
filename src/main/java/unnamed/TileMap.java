/*
 * Loads a multi-layer map from the resource at path plus name, and draws it. readLayers reads a
 * layer count, builds each MapLayer from the same stream with one shared cache so layers reuse
 * tilesets and sprites, then reads the default layer's index.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import org.microemu.MIDletBridge;

public final class TileMap {
	private static Class resourceClass;
	private MapLayer[] layers;
	public MapLayer defaultLayer;

	private TileMap(final DataInputStream dis, final String path, final int width, final int height, final boolean isPs3) {
		this.readLayers(dis, path, false);
	}

	public static TileMap load(final String name, final String path, final int width, final int height) {
		if (TileMap.resourceClass == null) {
			TileMap.resourceClass = TileMap.class;
		}
		final InputStream stream = MIDletBridge.getResourceAsStream(TileMap.resourceClass, path + name);
		TileMap map;
		if (stream != null) {
			final DataInputStream dis = new DataInputStream(stream);
			map = new TileMap(dis, path, width, height, false);
			try {
				dis.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// A missing resource is logged and gives null.
			System.out.println("Map error " + name);
			map = null;
		}
		return map;
	}

	private static Class classForName(final String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private void readLayers(final DataInputStream dis, final String path, final boolean isPs3) {
		try {
			final Hashtable ht = new Hashtable();
			final int layerCount = dis.readByte();
			this.layers = new MapLayer[layerCount];
			for (int i = 0; i < layerCount; ++i) {
				this.layers[i] = new MapLayer(dis, path, ht, isPs3);
			}
			// The index must be below layerCount; otherwise the exception is caught and
			// defaultLayer stays null.
			this.defaultLayer = this.layers[dis.readByte()];
			dis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void render(final Graphics g, final int offsetX, final int offsetY, final long dt) {
		// Layers are painted from last to first, so layer 0 is drawn on top.
		for (int i = this.layers.length - 1; i >= 0; --i) {
			this.layers[i].render(g, offsetX, offsetY, dt);
		}
	}
}
