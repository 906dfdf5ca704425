package org.pelbelix.android;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceFactory;
import org.pelbelix.android.device.AndroidDevice;
import org.pelbelix.android.device.AndroidMutableImage;
import org.pelbelix.android.device.AndroidRecordStoreManager;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import auer.view.ADView;
import auer.view.Config;
import auer.view.KeyViewAbstract;
import auer.view.KeyboardEventImp;

import com.galnerel.STAR.zhtw.normal.R;

// the game activity: runs the MIDlet named by class_name on the MicroEmulator device layer
public class MicroEmulator extends Activity implements org.microemu.MicroEmulator, KeyboardEventImp {
	private RecordStoreManager recordStoreManager;
	private Hashtable properties = new Hashtable();
	private ScreenView screen;
	private MIDlet midlet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AndroidPlayer takes its cache directory from this static context, so it has to be set
		// before the MIDlet can create players.
		MicroEmulatorService.context = getApplicationContext();
		Config.activity = this;
		screen = new ScreenView(this);
		layout();
		AndroidDevice device = new AndroidDevice(screen);
		screen.setDisplay((AndroidMutableImage) device.getDeviceDisplay().getDisplayImage());
		DeviceFactory.setDevice(device);
		recordStoreManager = new AndroidRecordStoreManager(getFilesDir());
		// The bridge and the JAD properties are set up before the MIDlet is instantiated, so its
		// constructor can already read resources and properties.
		MIDletBridge.setMicroEmulator(this);
		loadProperties("/" + getString(R.string.jad_name));
		try {
			// If instantiation fails, midlet stays null and onResume and onPause do nothing.
			midlet = (MIDlet) Class.forName(getString(R.string.class_name)).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (midlet != null) {
			try {
				// Runs on every resume, including the first one after onCreate.
				MIDletBridge.getMIDletAccess(midlet).startApp();
			} catch (MIDletStateChangeException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (midlet != null) {
			MIDletBridge.getMIDletAccess(midlet).pauseApp();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		((ViewGroup) screen.getParent()).removeView(screen);
		layout();
	}

	// lays out the game screen, the keypads and the banner for the current orientation
	private void layout() {
		// The orientation picks the layout; each layout is expected to hold the same view ids.
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		setContentView(landscape ? R.layout.main_transverse : R.layout.main);
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		initKeyView((KeyViewAbstract) findViewById(R.id.virtualKeyboardView1), mainLayout);
		initKeyView((KeyViewAbstract) findViewById(R.id.numView), mainLayout);
		// A new banner view is built on every layout pass.
		ADView adView = new ADView(this);
		adView.setActivity(this);
		adView.InitView();
		((ViewGroup) findViewById(R.id.adLayout)).addView(adView);
		((ViewGroup) findViewById(R.id.gameLayout)).addView(screen);
	}

	private void initKeyView(KeyViewAbstract keyView, RelativeLayout mainLayout) {
		keyView.setSuperView(mainLayout);
		keyView.setVirtualKeyboardListener(this);
		keyView.InitView();
	}

	/**
	 * Reads "Key: value" lines. The split is at the first colon, so values that contain colons
	 * keep them. Lines with no colon, or that start with one, are skipped, and a repeated key
	 * keeps its last value. A missing file leaves no properties.
	 */
	private void loadProperties(String jad) {
		InputStream stream = getResourceAsStream(jad);
		if (stream == null) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					properties.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	DisplayAccess getDisplayAccess() {
		// Null while the bridge holds no MIDlet access; key and pointer events are dropped then.
		MIDletAccess midletAccess = MIDletBridge.getMIDletAccess();
		return midletAccess == null ? null : midletAccess.getDisplayAccess();
	}

	public void onClickDown(KeyEvent event) {
		DisplayAccess displayAccess = getDisplayAccess();
		if (displayAccess != null) {
			// Android key codes are passed through as MIDP key codes without mapping.
			displayAccess.keyPressed(event.getKeyCode());
		}
	}

	public void onClickUP(KeyEvent event) {
		DisplayAccess displayAccess = getDisplayAccess();
		if (displayAccess != null) {
			displayAccess.keyReleased(event.getKeyCode());
		}
	}

	public RecordStoreManager getRecordStoreManager() {
		return recordStoreManager;
	}

	public Launcher getLauncher() {
		return null;
	}

	public String getAppProperty(String key) {
		return (String) properties.get(key);
	}

	public InputStream getResourceAsStream(String name) {
		// Relative names are made absolute, so they resolve from the classpath root and not this
		// class's package.
		return MicroEmulator.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
	}

	public void notifyDestroyed(MIDletContext midletContext) {
		// The MIDlet may call this from its own thread, so finish() is posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				finish();
			}
		});
	}

	public void destroyMIDletContext(MIDletContext midletContext) {
	}

	public int checkPermission(String permission) {
		// In MIDP, 1 means allowed; every permission is granted.
		return 1;
	}

	/**
	 * Opens the url in a viewing activity. Under MIDP, false means the MIDlet need not exit before
	 * the request is handled.
	 */
	public boolean platformRequest(final String url) {
		runOnUiThread(new Runnable() {
			public void run() {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		return false;
	}
}
