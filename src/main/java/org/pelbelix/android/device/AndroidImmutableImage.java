package org.pelbelix.android.device;

import javax.microedition.lcdui.Image;

import android.graphics.Bitmap;

public class AndroidImmutableImage extends Image {
	final Bitmap bitmap;

	public AndroidImmutableImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public void getRGB(int[] argb, int offset, int scanlength, int x, int y, int width, int height) {
		bitmap.getPixels(argb, offset, scanlength, x, y, width, height);
	}
}
