package org.pelbelix.android.device;

import javax.microedition.lcdui.Graphics;

import org.microemu.device.MutableImage;

import android.graphics.Bitmap;

public class AndroidMutableImage extends MutableImage {
	final Bitmap bitmap;

	public AndroidMutableImage(int width, int height) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xffffffff);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Graphics getGraphics() {
		return new AndroidDisplayGraphics(this);
	}

	public boolean isMutable() {
		return true;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public int[] getData() {
		int[] data = new int[getWidth() * getHeight()];
		getRGB(data, 0, getWidth(), 0, 0, getWidth(), getHeight());
		return data;
	}

	public void getRGB(int[] argb, int offset, int scanlength, int x, int y, int width, int height) {
		bitmap.getPixels(argb, offset, scanlength, x, y, width, height);
	}
}
