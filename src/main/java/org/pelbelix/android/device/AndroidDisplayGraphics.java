package org.pelbelix.android.device;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.device.DeviceFactory;
import org.microemu.device.DisplayGraphics;
import org.microemu.device.MutableImage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class AndroidDisplayGraphics extends Graphics implements DisplayGraphics {
	private AndroidMutableImage image;
	private Canvas canvas;
	private Paint paint = new Paint();
	private Paint textPaint;
	private Font font;
	private int color;
	private Rect clip = new Rect();

	public AndroidDisplayGraphics(AndroidMutableImage image) {
		this.image = image;
		canvas = new Canvas(image.bitmap);
		canvas.save();
		setColor(0);
		setFont(Font.getDefaultFont());
		setClip(0, 0, image.getWidth(), image.getHeight());
	}

	public MutableImage getImage() {
		return image;
	}

	static Bitmap bitmap(Image img) {
		return img instanceof AndroidMutableImage ? ((AndroidMutableImage) img).bitmap
				: ((AndroidImmutableImage) img).bitmap;
	}

	// maps a width x height region through a Sprite transform into the box at (0,0)
	static Matrix transform(int transform, int width, int height) {
		float[] m;
		switch (transform) {
		case Sprite.TRANS_MIRROR:
			m = new float[] { -1, 0, width, 0, 1, 0 };
			break;
		case Sprite.TRANS_ROT180:
			m = new float[] { -1, 0, width, 0, -1, height };
			break;
		case Sprite.TRANS_MIRROR_ROT180:
			m = new float[] { 1, 0, 0, 0, -1, height };
			break;
		case Sprite.TRANS_ROT90:
			m = new float[] { 0, -1, height, 1, 0, 0 };
			break;
		case Sprite.TRANS_ROT270:
			m = new float[] { 0, 1, 0, -1, 0, width };
			break;
		case Sprite.TRANS_MIRROR_ROT90:
			m = new float[] { 0, -1, height, -1, 0, width };
			break;
		case Sprite.TRANS_MIRROR_ROT270:
			m = new float[] { 0, 1, 0, 1, 0, 0 };
			break;
		default:
			m = new float[] { 1, 0, 0, 0, 1, 0 };
		}
		Matrix matrix = new Matrix();
		matrix.setValues(new float[] { m[0], m[1], m[2], m[3], m[4], m[5], 0, 0, 1 });
		return matrix;
	}

	private static int anchorX(int x, int width, int anchor) {
		if ((anchor & HCENTER) != 0) {
			return x - width / 2;
		}
		return (anchor & RIGHT) != 0 ? x - width : x;
	}

	private static int anchorY(int y, int height, int anchor) {
		if ((anchor & VCENTER) != 0) {
			return y - height / 2;
		}
		return (anchor & BOTTOM) != 0 ? y - height : y;
	}

	public void clipRect(int x, int y, int width, int height) {
		Rect r = new Rect(x + getTranslateX(), y + getTranslateY(), x + getTranslateX() + width, y + getTranslateY() + height);
		if (!clip.intersect(r)) {
			clip.setEmpty();
		}
		applyClip();
	}

	public void setClip(int x, int y, int width, int height) {
		clip.set(x + getTranslateX(), y + getTranslateY(), x + getTranslateX() + width, y + getTranslateY() + height);
		applyClip();
	}

	private void applyClip() {
		canvas.restore();
		canvas.save();
		canvas.clipRect(clip);
	}

	public int getClipX() {
		return clip.left - getTranslateX();
	}

	public int getClipY() {
		return clip.top - getTranslateY();
	}

	public int getClipWidth() {
		return clip.width();
	}

	public int getClipHeight() {
		return clip.height();
	}

	public void setColor(int RGB) {
		color = RGB & 0xffffff;
		paint.setColor(0xff000000 | color);
		if (textPaint != null) {
			textPaint.setColor(0xff000000 | color);
		}
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
		textPaint = new Paint(((AndroidFontManager) DeviceFactory.getDevice().getFontManager()).getPaint(font));
		textPaint.setColor(0xff000000 | color);
	}

	private Paint paint(Paint.Style style) {
		paint.setStyle(style);
		return paint;
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		float tx = getTranslateX() + 0.5f;
		float ty = getTranslateY() + 0.5f;
		canvas.drawLine(x1 + tx, y1 + ty, x2 + tx, y2 + ty, paint(Paint.Style.STROKE));
		canvas.drawPoint(x2 + tx, y2 + ty, paint);
	}

	private RectF rect(int x, int y, int width, int height, float inset) {
		float left = x + getTranslateX() + inset;
		float top = y + getTranslateY() + inset;
		return new RectF(left, top, left + width, top + height);
	}

	public void drawRect(int x, int y, int width, int height) {
		canvas.drawRect(rect(x, y, width, height, 0.5f), paint(Paint.Style.STROKE));
	}

	public void fillRect(int x, int y, int width, int height) {
		canvas.drawRect(rect(x, y, width, height, 0), paint(Paint.Style.FILL));
	}

	public void drawString(String str, int x, int y, int anchor) {
		int width = Math.round(textPaint.measureText(str));
		int left = anchorX(x, width, anchor) + getTranslateX();
		int baseline = y + getTranslateY();
		if ((anchor & TOP) != 0 || (anchor & (BOTTOM | BASELINE)) == 0) {
			baseline += font.getBaselinePosition();
		} else if ((anchor & BOTTOM) != 0) {
			baseline -= font.getHeight() - font.getBaselinePosition();
		}
		canvas.drawText(str, left, baseline, textPaint);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		canvas.drawBitmap(bitmap(img), anchorX(x, img.getWidth(), anchor) + getTranslateX(),
				anchorY(y, img.getHeight(), anchor) + getTranslateY(), null);
	}

	public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dst,
			int y_dst, int anchor) {
		boolean turned = transform >= Sprite.TRANS_MIRROR_ROT270;
		int w = turned ? height : width;
		int h = turned ? width : height;
		canvas.save();
		canvas.translate(anchorX(x_dst, w, anchor) + getTranslateX(), anchorY(y_dst, h, anchor) + getTranslateY());
		canvas.concat(transform(transform, width, height));
		canvas.drawBitmap(bitmap(src), new Rect(x_src, y_src, x_src + width, y_src + height),
				new Rect(0, 0, width, height), null);
		canvas.restore();
	}

	static Bitmap rgbBitmap(int[] rgbData, int offset, int scanlength, int width, int height, boolean processAlpha) {
		int[] pixels = new int[width * height];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int c = rgbData[offset + row * scanlength + col];
				pixels[row * width + col] = processAlpha ? c : c | 0xff000000;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height,
			boolean processAlpha) {
		canvas.drawBitmap(rgbBitmap(rgbData, offset, scanlength, width, height, processAlpha),
				x + getTranslateX(), y + getTranslateY(), null);
	}
}
