package com.android.business_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.SplashAdActivity;
import com.torrobex.sdk.StandIn;
import com.torrobex.sdk.model.ADProfile;

import adserver.AdServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.pelbelix.android.MicroEmulator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The launcher: the splash ad of OPEN_SPLASH, then the game
@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AdServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		// Resets the SDK between tests, so each start begins with no session.
		I2WAPI.cleanUp(null);
		// Puts back the server's data, which withNoAdForThePlacementTheGameStartsAtOnce replaces.
		server.setData(AdServer.DATA);
	}

	private Intent start() throws Exception {
		Robolectric.buildActivity(FirstActivity.class).setup();
		// The next activity is started asynchronously, so this polls until it appears.
		StandIn.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		// Taking the intent off the queue lets a later check see the activity started after it.
		return shadowOf(app).getNextStartedActivity();
	}

	private void assertSplashOf101(Intent intent) {
		assertEquals(SplashAdActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(101, ((ADProfile) intent.getExtras().getParcelable("PROFILE")).getAdId());
	}

	@Test
	public void theSplashAdShowsAndClosingItStartsTheGame() throws Exception {
		Intent splash = start();
		assertSplashOf101(splash);
		SplashAdActivity activity = Robolectric.buildActivity(SplashAdActivity.class, splash).setup().visible().get();
		assertNotNull(activity.findViewById(android.R.id.content).findViewWithTag("101_101_splash.png"));
		activity.onBackPressed();
		assertEquals(MicroEmulator.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withNoAdForThePlacementTheGameStartsAtOnce() throws Exception {
		File data = folder.newFolder();
		// The two configs are copied unchanged. Only the ad list is empty (count 0), so the
		// placement has no ad.
		for (String name : new String[] { "serving_cfg.json", "ph_cfg.json" }) {
			Files.copy(new File(AdServer.DATA, name).toPath(), new File(data, name).toPath());
		}
		Files.write(new File(data, "adlist.json").toPath(), "{\"count\":0,\"items\":[]}".getBytes("UTF-8"));
		server.setData(data);
		assertEquals(MicroEmulator.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void withTheServerStoppedTheSecondStartUsesTheSavedAdList() throws Exception {
		assertSplashOf101(start());
		// The second start has no session in memory, so it must read the ad list the first start
		// saved.
		I2WAPI.cleanUp(null);
		int port = Integer.parseInt(server.getUrl().replaceAll(".*:", ""));
		server.stop();
		try {
			assertSplashOf101(start());
		} finally {
			// Restarted on the same port, because StandIn shares this one server and its address
			// is read only once.
			server.start(port);
		}
	}
}
