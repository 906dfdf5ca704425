package org.pelbelix.android.device;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.MutableImage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import auer.view.DisplaySize;

public class AndroidDeviceDisplay implements DeviceDisplay {
	private AndroidMutableImage displayImage = new AndroidMutableImage((int) DisplaySize.width, (int) DisplaySize.height);
	private View screen;

	public AndroidDeviceDisplay(View screen) {
		this.screen = screen;
	}

	public MutableImage getDisplayImage() {
		return displayImage;
	}

	public int getWidth() {
		return displayImage.getWidth();
	}

	public int getHeight() {
		return displayImage.getHeight();
	}

	public int getFullWidth() {
		return getWidth();
	}

	public int getFullHeight() {
		return getHeight();
	}

	public boolean isColor() {
		return true;
	}

	public boolean isFullScreenMode() {
		return true;
	}

	public int numAlphaLevels() {
		return 256;
	}

	public int numColors() {
		return 1 << 24;
	}

	public void repaint(int x, int y, int width, int height) {
		MIDletAccess midletAccess = MIDletBridge.getMIDletAccess();
		DisplayAccess displayAccess = midletAccess == null ? null : midletAccess.getDisplayAccess();
		if (displayAccess == null) {
			return;
		}
		synchronized (displayImage) {
			displayAccess.paint(displayImage.getGraphics());
		}
		screen.postInvalidate();
	}

	public void setScrollDown(boolean state) {
	}

	public void setScrollUp(boolean state) {
	}

	public Image createImage(int width, int height) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException();
		}
		return new AndroidMutableImage(width, height);
	}

	public Image createImage(String name) throws IOException {
		InputStream stream = MIDletBridge.getResourceAsStream(null, name);
		if (stream == null) {
			throw new IOException(name);
		}
		try {
			return createImage(stream);
		} finally {
			stream.close();
		}
	}

	public Image createImage(Image source) {
		if (!source.isMutable()) {
			return source;
		}
		return new AndroidImmutableImage(Bitmap.createBitmap(AndroidDisplayGraphics.bitmap(source)));
	}

	public Image createImage(byte[] imageData, int imageOffset, int imageLength) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength);
		if (bitmap == null) {
			throw new IllegalArgumentException();
		}
		return new AndroidImmutableImage(bitmap);
	}

	public Image createImage(InputStream is) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		if (bitmap == null) {
			throw new IOException("not an image");
		}
		return new AndroidImmutableImage(bitmap);
	}

	public Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		return new AndroidImmutableImage(AndroidDisplayGraphics.rgbBitmap(rgb, 0, width, width, height, processAlpha));
	}

	public Image createImage(Image image, int x, int y, int width, int height, int transform) {
		return new AndroidImmutableImage(Bitmap.createBitmap(AndroidDisplayGraphics.bitmap(image), x, y, width, height,
				AndroidDisplayGraphics.transform(transform, width, height), false));
	}
}
