/*
 * Static helpers for reading UTF-8 text resources into a map or a list of lines, loading images
 * and frame-split sprites, measuring text with the graphics context's current font, and reading or
 * writing byte records in MIDP record stores. Every method reports failure by returning null or,
 * for saveRecord, by silently doing nothing, so callers must check results.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.MIDletBridge;

public class ResourceUtil
{
	/**
	 * Set to ResourceUtil.class on first use and then reused as the anchor class for resource
	 * lookups.
	 */
	private static Class cachedClass;

	public static int getFontHeight(Graphics g)
	{
		return g.getFont().getHeight();
	}

	public static int charsFitting(Graphics g, int maxWidth, char fillChar)
	{
		// Divides by the width of one fixed wide character rather than by fillChar; for example, a
		// 100 px width with 12 px characters gives 8.
		return maxWidth / g.getFont().charWidth('\u5929');
	}

	public static int measureText(Graphics g, String s)
	{
		return g.getFont().stringWidth(s);
	}

	private static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/*
	 * Reads "key:value" lines from a UTF-8 resource.
	 */
	public static Hashtable readPropertyFile(String path)
	{
		// Only the first colon on a line splits key from value, because later colons fall through
		// to be appended, so "a:b:c" stores key "a" with value "b:c". A line with no colon is
		// dropped, a repeated key keeps its last value, and a final line without a newline is
		// still stored if it has a key. Any exception returns null.
		Hashtable hashtable;
		try
		{
			Class loaderClass;
			if (cachedClass == null)
			{
				loaderClass = ResourceUtil.class;
				cachedClass = loaderClass;
			}
			else
			{
				loaderClass = cachedClass;
			}
			InputStream inputStream = MIDletBridge.getResourceAsStream(loaderClass, path);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			StringBuffer stringBuffer = new StringBuffer();
			hashtable = new Hashtable();
			String key = null;
			int read;
			while ((read = inputStreamReader.read()) != -1)
			{
				char c = (char)read;
				switch (c)
				{
					case '\r':
					case '\ufeff':
					{
						continue;
					}
					case ':':
					{
						if (key != null) break;
						key = stringBuffer.toString();
						stringBuffer.delete(0, stringBuffer.length());
						continue;
					}
					case '\n':
					{
						String value = stringBuffer.toString();
						stringBuffer.delete(0, stringBuffer.length());
						if (key == null) continue;
						hashtable.put(key, value);
						key = null;
						continue;
					}
				}
				stringBuffer.append(c);
			}
			if (key != null)
			{
				hashtable.put(key, stringBuffer.toString());
			}
			inputStreamReader.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		return hashtable;
	}

	public static Vector readLines(String path)
	{
		Vector vector;
		try
		{
			Class loaderClass;
			if (cachedClass == null)
			{
				loaderClass = ResourceUtil.class;
				cachedClass = loaderClass;
			}
			else
			{
				loaderClass = cachedClass;
			}
			InputStream inputStream = MIDletBridge.getResourceAsStream(loaderClass, path);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			StringBuffer stringBuffer = new StringBuffer();
			// Blank lines in the middle are kept as empty strings, but trailing text after the
			// last newline is added only if it is non-empty.
			vector = new Vector();
			int read;
			while ((read = inputStreamReader.read()) != -1)
			{
				char c = (char)read;
				if (c == '\n')
				{
					vector.addElement(stringBuffer.toString());
					stringBuffer.delete(0, stringBuffer.length());
					continue;
				}
				if (c != '\r' && c != '\ufeff')
				{
					stringBuffer.append(c);
				}
			}
			if (stringBuffer.length() > 0) vector.addElement(stringBuffer.toString());
			inputStreamReader.close();
		}
		catch (Exception ex)
		{
			return null;
		}
		return vector;
	}

	public static Image loadImage(String path)
	{
		Image image;
		try
		{
			image = Image.createImage(path);
		}
		catch (IOException ex)
		{
			System.out.println(new StringBuffer().append("\u5716\u7247").append(path).append("error").toString());
			image = null;
		}
		return image;
	}

	public static Sprite loadSprite(String imagePath, int frameWidth, int frameHeight)
	{
		Image image = ResourceUtil.loadImage(imagePath);
		// The two numbers are divisors, not pixel sizes: a 96 px wide image with frameWidth 4
		// gives 24 px frames, and 1, 1 makes the whole image one frame.
		return new Sprite(image, image.getWidth() / frameWidth, image.getHeight() / frameHeight);
	}

	public static RecordStore openRecordStore(String name)
	{
		RecordStore recordStore = null;
		try
		{
			// Never creates a store; returns null when the name is not listed or opening throws.
			if (ResourceUtil.recordStoreExists(name))
			{
				recordStore = RecordStore.openRecordStore(name, false);
			}
		}
		catch (RecordStoreFullException ex)
		{
			return null;
		}
		catch (RecordStoreNotFoundException ex)
		{
			return null;
		}
		catch (RecordStoreException ex)
		{
			return null;
		}
		return recordStore;
	}

	public static void saveRecord(String name, byte[] data, int recordId)
	{
		try
		{
			RecordStore recordStore = ResourceUtil.openOrCreateStore(name);
			try
			{
				// Record ids start at 1. If recordId is beyond the current count, a new record is
				// appended with an id the store assigns; otherwise that record is overwritten. For
				// example, on an empty store, id 1 appends, and later calls with id 1 overwrite
				// it.
				if (recordId > recordStore.getNumRecords())
				{
					recordStore.addRecord(data, 0, data.length);
				}
				else
				{
					recordStore.setRecord(recordId, data, 0, data.length);
				}
			}
			finally
			{
				recordStore.closeRecordStore();
			}
		}
		catch (Exception ex)
		{
			// Every failure is swallowed, including a null store returned by openOrCreateStore.
			return;
		}
	}

	public static boolean recordStoreExists(String name)
	{
		boolean exists = false;
		// listRecordStores returns null when this suite owns no stores, which is treated as not
		// found.
		String[] names = RecordStore.listRecordStores();
		if (names != null)
		{
			int i = 0;
			do
			{
				if (i < names.length)
				{
					if (names[i].equals(name))
					{
						return true;
					}
				}
				else
				{
					return exists;
				}
				++i;
			} while (true);
		}
		return exists;
	}

	public static int getWideCharWidth(Graphics g)
	{
		return g.getFont().charWidth('\u5929');
	}

	private static RecordStore openOrCreateStore(String name)
	{
		try
		{
			// Creates the store if it is missing. Auth mode 1 is AUTHMODE_ANY with writable false,
			// so other suites may read it but not write it.
			return RecordStore.openRecordStore(name, true, 1, false);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	static
	{
		new Random();
	}
}
