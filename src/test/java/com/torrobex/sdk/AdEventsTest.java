package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.tracker.EventType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// What a shown splash card reports: its impression to the tracker, a click to the ad's link
@RunWith(RobolectricTestRunner.class)
public class AdEventsTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		StandIn.server();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		StandIn.startAndLoad(activity);
	}

	@After
	public void tearDown() {
		I2WAPI.cleanUp(null);
	}

	@Test
	public void aClickOpensTheAdsLink() throws Exception {
		EventTracker.getInstance(activity).trackEvent(101, 1, "OPEN_SPLASH", "OPEN_SPLASH_1", "*", EventType.CLICK);
		StandIn.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(StandIn.server().getUrl() + "/landing/101", intent.getDataString());
	}

	@Test
	public void anImpressionReachesTheTrackerStandIn() throws Exception {
		EventTracker.getInstance(activity).trackEvent(101, 1, "OPEN_SPLASH", "OPEN_SPLASH_1", "*", EventType.IMPRESSION);
		assertTrue(StandIn.await(() -> {
			try {
				return StandIn.received("POST /kinesis/events ", "\"type\":\"impression\"");
			} catch (Exception e) {
				return false;
			}
		}));
	}
}
