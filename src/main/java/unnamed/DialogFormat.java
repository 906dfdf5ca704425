/*
 * Holds a dialog layout: animation slots plus width, spacing, alignment and flags. It is built
 * with defaults or read from a speakmodel resource by load, and getOffset turns the slots'
 * vertical extent and the alignment into a vertical position.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import org.microemu.MIDletBridge;

import core.MainCanvas;

public class DialogFormat {

	public AnimationSlot[] parts;
	public int width;
	public byte spacing;
	public byte align;
	public byte flags;
	private static Class cachedClass;

	public DialogFormat() {
		parts = new AnimationSlot[1];
		for (int i = 0; i < parts.length; i++)
			parts[i] = new AnimationSlot();
		width = 50;
		spacing = 3;
		align = 0;
		flags = 0;
	}

	/**
	 * Stream order is a slot-count byte, the slots, a short width, then the spacing, align and
	 * flags bytes; a read error is only printed.
	 */
	private DialogFormat(DataInputStream data) {
		try {
			parts = new AnimationSlot[data.readByte()];
			for (int i = 0; i < parts.length; i++)
				parts[i] = new AnimationSlot(data);
			width = data.readShort();
			spacing = data.readByte();
			align = data.readByte();
			flags = data.readByte();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static DialogFormat load(int id) {
		Class loaderClass;
		if (cachedClass == null) {
			loaderClass = DialogFormat.class;
			cachedClass = loaderClass;
		} else {
			loaderClass = cachedClass;
		}
		// The path joins screen width and id as decimal text, so width 240 and id 5 give
		// /file/speakmodel/2405.
		InputStream input = MIDletBridge.getResourceAsStream(loaderClass, "/file/speakmodel/" + MainCanvas.screenWidth + id);
		if (input != null) {
			try {
				DataInputStream data = new DataInputStream(input);
				DialogFormat format = new DialogFormat(data);
				data.close();
				return format;
			} catch (Exception e) {
				System.out.println((new StringBuilder("對話格式 ")).append(id).append("有問題").toString());
			}
		}
		return null;
	}

	private static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public final int getOffset(int viewHeight) {
		int maxY = 99999;
		int minY = -99999;
		for (int i = 0; i < this.parts.length; i++) {
			if (this.parts[i].offsetY < maxY) {
				maxY = this.parts[i].offsetY;
			}
			if (this.parts[i].offsetY + this.parts[i].height > minY) {
				minY = this.parts[i].offsetY + this.parts[i].height;
			}
		}
		// maxY ends as the smallest slot top and minY as the largest slot bottom. With slots at 5
		// (height 10) and 10 (height 20), height is 30 - 5 = 25, so align 2 in a 100-high view
		// returns 37.
		int height = minY - maxY;
		switch (this.align) {
		case 0:
			return maxY;
		case 1:
			return 0;
		case 2:
			return (short) ((viewHeight - height) / 2);
		case 3:
			return (short) (viewHeight - height);
		}
		return maxY;
	}
}
