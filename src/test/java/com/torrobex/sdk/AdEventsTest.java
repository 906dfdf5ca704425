package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.tracker.EventType;

import java.util.Locale;

import org.json.JSONObject;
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
	/**
	 * The default locale is kept so tearDown can restore it, since the Turkish tests change it.
	 */
	private Locale locale = Locale.getDefault();

	@Before
	public void setUp() throws Exception {
		StandIn.server();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A session and a loaded splash ad must exist before any event is tracked.
		StandIn.startAndLoad(activity);
	}

	@After
	public void tearDown() {
		I2WAPI.cleanUp(null);
		Locale.setDefault(locale);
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
		// The event is posted asynchronously. received throws a checked exception that a
		// BooleanSupplier cannot pass on, so a failed read only means "not yet".
		assertTrue(StandIn.await(() -> {
			try {
				return StandIn.received("POST /kinesis/events ", "\"type\":\"impression\"");
			} catch (Exception e) {
				return false;
			}
		}));
	}

	// on a Turkish device "i" and "I" change case to a dotted or dotless letter: the names keep their English case
	@Test
	public void aTurkishDeviceReadsTheEventNames() {
		Locale.setDefault(new Locale("tr", "TR"));
		assertEquals(EventType.CLICK, EventType.parse("click"));
	}

	@Test
	public void aTurkishDeviceSendsTheEventNames() {
		Locale.setDefault(new Locale("tr", "TR"));
		// VIDEO_VIEW must reach the wire as "video_view", with the English "i" even under a
		// Turkish default locale.
		assertEquals("video_view", EventType.toWireName(EventType.VIDEO_VIEW));
	}

	@Test
	public void aTurkishDeviceReadsALowerCaseAction() throws Exception {
		Locale.setDefault(new Locale("tr", "TR"));
		ADProfile ad = ADProfile.fromJson(new JSONObject("{\"id\": 1, \"format\": \"SPLASH_IMAGE\", \"group\": \"splash\","
				+ " \"events\": {\"*\": {\"click\": {\"action\": \"redirect\", \"url\": \"http://127.0.0.1/landing/1\"}}}}"));
		// The action "redirect" is upper-cased to "REDIRECT" with an English capital I.
		assertEquals("REDIRECT", ad.getTriggers().getResponse("*", EventType.CLICK).getAction());
	}
}
