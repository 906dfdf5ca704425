package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import adserver.AdServer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashRequestTest {

	private static AdServer server;
	private String state = "waiting";

	@BeforeClass
	public static void startServer() throws Exception {
		server = AdServer.start();
	}

	@After
	public void tearDown() {
		I2WAPI.cleanUp(null);
	}

	private void await() throws Exception {
		for (int i = 0; i < 150 && state.equals("waiting"); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
	}

	private SplashAD request(Activity activity) {
		I2WAPI.init(activity);
		I2WAPI.onActivityResume(activity);
		SplashAD ad = I2WAPI.requesSingleOfferAD(activity, "OPEN_SPLASH");
		if (ad != null) {
			ad.setListener(new SplashAD.SplashAdListener() {
				public void onLoaded() {
					state = "loaded";
				}

				public void onLoadFailed() {
					state = "failed";
				}

				public void onClosed() {
				}
			});
		}
		return ad;
	}

	@Test
	public void theFirstStartFetchesTheSplashAdAndItsCreative() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		request(activity);
		await();
		assertEquals("loaded", state);
		assertTrue(new File(activity.getFilesDir(), "torrobex/cache/101_splash.png").isFile());
	}
}
