package org.pelbelix.android;

import org.microemu.DisplayAccess;
import org.pelbelix.android.device.AndroidMutableImage;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import auer.view.Config;
import auer.view.DisplaySize;

// shows the MIDlet's display scaled into the game layout; a tap released on it is a pointer release
public class ScreenView extends View {
	private MicroEmulator emulator;
	private AndroidMutableImage display;
	private float left;
	private float top;

	public ScreenView(MicroEmulator emulator) {
		super(emulator);
		this.emulator = emulator;
	}

	void setDisplay(AndroidMutableImage display) {
		this.display = display;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A single uniform scale keeps the aspect ratio, and the smaller ratio makes the display
		// fit whole. Example: a 480x800 view and a 240x320 display give min(2, 2.5) = 2, so the
		// display is drawn 480x640.
		float scale = Math.min(w / DisplaySize.width, h / DisplaySize.height);
		Config.scaleX = scale;
		Config.scaleY = scale;
		Config.viewWidth = DisplaySize.width * scale;
		Config.viewHeight = DisplaySize.height * scale;
		// This centres the display. In the example, left = 0 and top = (800 - 640) / 2 = 80.
		left = (w - Config.viewWidth) / 2;
		top = (h - Config.viewHeight) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(left, top);
		canvas.scale(Config.scaleX, Config.scaleY);
		// Drawing holds the display image's lock, so code that locks the same object cannot change
		// it mid-draw.
		synchronized (display) {
			canvas.drawBitmap(display.getBitmap(), 0, 0, null);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			DisplayAccess displayAccess = emulator.getDisplayAccess();
			if (displayAccess != null) {
				// Undoes the translate, then the scale. Taps in the margins give coordinates
				// outside the display.
				displayAccess.pointerReleased((int) ((event.getX() - left) / Config.scaleX),
						(int) ((event.getY() - top) / Config.scaleY));
			}
		}
		// Every event is consumed; without claiming ACTION_DOWN the view would never receive
		// ACTION_UP.
		return true;
	}
}
