package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.torrobex.sdk.ads.EventTracker;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The Unity build's launcher: the splash ad, then the Unity player
@RunWith(RobolectricTestRunner.class)
public class UnityLauncherTest {

	@After
	public void tearDown() {
		I2WAPI.cleanUp(null);
	}

	@Test
	public void theSplashShowsThenThePlayerStarts() throws Exception {
		StandIn.server();
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(Unity3DStartActivity.class).setup();
		// The splash activity starts asynchronously, so this polls until it appears.
		StandIn.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		// Reading the intent takes it off the queue, so the check below sees the next start.
		assertEquals(SplashAdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The splash is closed through the tracker's listener, as the splash activity would close
		// it.
		EventTracker.getInstance(app).getSplashListener().onClosed();
		assertEquals(UnityPlayerProxyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
