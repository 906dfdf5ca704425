package org.pelbelix.android.device;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

import org.microemu.device.FontManager;

import android.graphics.Paint;
import android.graphics.Typeface;

public class AndroidFontManager implements FontManager {
	private Hashtable paints = new Hashtable();

	public void init() {
	}

	synchronized Paint getPaint(Font f) {
		Paint paint = (Paint) paints.get(f);
		if (paint == null) {
			paint = new Paint();
			paint.setTextSize(f.getSize() == Font.SIZE_SMALL ? 12 : f.getSize() == Font.SIZE_LARGE ? 16 : 14);
			paint.setTypeface(Typeface.create(f.getFace() == Font.FACE_MONOSPACE ? Typeface.MONOSPACE
					: Typeface.DEFAULT, (f.isBold() ? Typeface.BOLD : 0) | (f.isItalic() ? Typeface.ITALIC : 0)));
			paint.setUnderlineText(f.isUnderlined());
			paints.put(f, paint);
		}
		return paint;
	}

	public int charWidth(Font f, char ch) {
		return stringWidth(f, String.valueOf(ch));
	}

	public int charsWidth(Font f, char[] ch, int offset, int length) {
		return stringWidth(f, new String(ch, offset, length));
	}

	public int getBaselinePosition(Font f) {
		return (int) Math.ceil(-getPaint(f).ascent());
	}

	public int getHeight(Font f) {
		Paint paint = getPaint(f);
		return (int) Math.ceil(paint.descent() - paint.ascent());
	}

	public int stringWidth(Font f, String str) {
		return Math.round(getPaint(f).measureText(str));
	}
}
