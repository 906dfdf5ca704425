package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashRequestTest {

	private String state = "waiting";

	private SplashAD.SplashAdListener listener = new SplashAD.SplashAdListener() {
		public void onLoaded() {
			state = "loaded";
		}

		public void onLoadFailed() {
			state = "failed";
		}

		public void onClosed() {
		}
	};

	@Before
	public void setUp() throws Exception {
		StandIn.server();
	}

	@After
	public void tearDown() {
		I2WAPI.cleanUp(null);
	}

	@Test
	public void theFirstStartFetchesTheSplashAdAndItsCreative() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StandIn.start(activity, listener);
		StandIn.await(() -> !state.equals("waiting"));
		assertEquals("loaded", state);
		assertTrue(new File(activity.getFilesDir(), "torrobex/cache/101_splash.png").isFile());
	}
}
