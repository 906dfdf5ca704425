package org.pelbelix.android.device;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.microemu.device.Device;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.ui.UIFactory;

import android.view.View;

public class AndroidDevice implements Device {
	private AndroidInputMethod inputMethod = new AndroidInputMethod();
	private AndroidFontManager fontManager = new AndroidFontManager();
	private AndroidDeviceDisplay deviceDisplay;
	private AndroidUIFactory uiFactory = new AndroidUIFactory();

	public AndroidDevice(View screen) {
		deviceDisplay = new AndroidDeviceDisplay(screen);
	}

	public void init() {
	}

	public void destroy() {
	}

	public String getName() {
		return "Android";
	}

	public InputMethod getInputMethod() {
		return inputMethod;
	}

	public FontManager getFontManager() {
		return fontManager;
	}

	public DeviceDisplay getDeviceDisplay() {
		return deviceDisplay;
	}

	public UIFactory getUIFactory() {
		return uiFactory;
	}

	public Image getNormalImage() {
		return null;
	}

	public Image getOverImage() {
		return null;
	}

	public Image getPressedImage() {
		return null;
	}

	public Vector getSoftButtons() {
		return new Vector();
	}

	public Vector getButtons() {
		return new Vector();
	}

	public boolean hasPointerEvents() {
		return true;
	}

	public boolean hasPointerMotionEvents() {
		return false;
	}

	public boolean hasRepeatEvents() {
		return false;
	}

	public boolean vibrate(int duration) {
		return false;
	}

	public Map getSystemProperties() {
		return new HashMap();
	}
}
