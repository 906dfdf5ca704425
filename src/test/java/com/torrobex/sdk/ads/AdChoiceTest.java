package com.torrobex.sdk.ads;

import static org.junit.Assert.assertEquals;

import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.config.ServingConfig;
import com.torrobex.sdk.layout.AdDataStore;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.playback.AdLoadListener;

import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The rules ProfileCache chooses a placement's ad by
@RunWith(RobolectricTestRunner.class)
public class AdChoiceTest {

	private AdDataStore store;
	/**
	 * Stays null until the load listener runs.
	 */
	private ADProfile delivered = null;

	@Before
	public void setUp() throws Exception {
		store = EventTracker.getInstance(RuntimeEnvironment.getApplication()).getDataStore();
		// Every test starts with the same two groups, each with one placement.
		store.saveServingConfig(new JSONObject("{\"cache\":{\"stream_size\":5}}"));
		store.savePlacementConfig(new JSONObject("{\"updated_time\":1,\"groups\":["
				+ "{\"name\":\"splash\",\"type\":\"splash\",\"placements\":[\"OPEN_SPLASH\"]},"
				+ "{\"name\":\"banner\",\"type\":\"banner\",\"placements\":[\"GAME_BANNER\"]}]}"));
	}

	private static JSONObject ad(int id, String group) throws Exception {
		// The least an ad needs to be chosen: an id, a format and a group.
		return new JSONObject().put("id", id).put("format", "SPLASH_IMAGE").put("group", group);
	}

	private int choose(String placement, JSONObject... ads) throws Exception {
		JSONArray items = new JSONArray();
		for (JSONObject a : ads) {
			items.put(a);
		}
		// Each call replaces the saved ad list with these ads, and count always matches the number
		// of items.
		store.saveAdList(new JSONObject().put("count", items.length()).put("items", items));
		// A new cache each time, so it loads only the list just saved.
		ProfileCache cache = new ProfileCache(store);
		ServingConfig serving = store.getServingConfig();
		cache.loadProfiles(store.getProfiles(), store.getPlacementConfig(), serving.getCacheConfig());
		ADProfile p = cache.getProfile(store.getAppKey(), placement, placement, 1, false, null);
		// 0 stands for "no ad", since every test uses positive ids.
		return p == null ? 0 : p.getAdId();
	}

	@After
	public void tearDown() {
		I2WAPI.cleanUp(null);
	}

	@Test
	public void anAdServesOnlyTheGroupOfItsPlacement() throws Exception {
		// Ad 1 is in the banner group and is skipped. A placement in no group gets no ad at all.
		assertEquals(2, choose("OPEN_SPLASH", ad(1, "banner"), ad(2, "splash")));
		assertEquals(0, choose("NO_SUCH_PLACEMENT", ad(2, "splash")));
	}

	@Test
	public void anAdServesBetweenItsStartAndEndTime() throws Exception {
		long now = System.currentTimeMillis();
		// Starts an hour from now, then ended an hour ago. Neither is served; only a window around
		// now is.
		assertEquals(0, choose("OPEN_SPLASH", ad(1, "splash").put("start_time", now + 3600000L)));
		assertEquals(0, choose("OPEN_SPLASH", ad(1, "splash").put("end_time", now - 3600000L)));
		assertEquals(1, choose("OPEN_SPLASH", ad(1, "splash").put("start_time", now - 1000).put("end_time", now + 3600000L)));
	}

	@Test
	public void anAdServesOnlyInItsHours() throws Exception {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// (hour + 1) % 24 stays within 0..23: at hour 23 the other hour is 0.
		assertEquals(0, choose("OPEN_SPLASH", ad(1, "splash").put("hours", new JSONArray().put((hour + 1) % 24))));
		assertEquals(1, choose("OPEN_SPLASH", ad(1, "splash").put("hours", new JSONArray().put(hour))));
	}

	@Test
	public void anAdStopsAtItsFrequencyCap() throws Exception {
		// Two splash impressions are already counted. A cap of 2 is reached, while a cap of 3
		// still serves one more.
		store.saveImpressions(Collections.singletonMap("splash", 2));
		assertEquals(0, choose("OPEN_SPLASH", ad(1, "splash").put("freq_cap", 2)));
		assertEquals(1, choose("OPEN_SPLASH", ad(1, "splash").put("freq_cap", 3)));
	}

	@Test
	public void aReadyAdComesFirstThenTheWeightiest() throws Exception {
		// Neither ad is READY, so the heavier weight, 5, wins.
		assertEquals(2, choose("OPEN_SPLASH", ad(1, "splash").put("weight", 1), ad(2, "splash").put("weight", 5)));
		// The READY status lasts through the next saving of the same list, and it outranks weight
		// 5 against 1.
		store.setProfileStatus(store.getProfileById(1), ADProfile.ProfileStatus.READY);
		assertEquals(1, choose("OPEN_SPLASH", ad(1, "splash").put("weight", 1), ad(2, "splash").put("weight", 5)));
	}

	@Test
	public void aRemovedAdIsNotServed() throws Exception {
		choose("OPEN_SPLASH", ad(1, "splash"));
		// Removal outlasts listing the same ad again.
		store.removeAd(1);
		assertEquals(0, choose("OPEN_SPLASH", ad(1, "splash")));
	}

	@Test
	public void aReadyAdWithNoImageIsDelivered() throws Exception {
		// A webview ad whose only asset is text, so there is no image to download.
		choose("OPEN_SPLASH", ad(1, "splash").put("format", "SPLASH_WEBVIEW")
				.put("assets", new JSONObject("{\"TAG\":{\"type\":\"text\",\"html\":\"<p>ad</p>\"}}")));
		store.setProfileStatus(store.getProfileById(1), ADProfile.ProfileStatus.READY);
		EventTracker.getInstance(RuntimeEnvironment.getApplication()).getAdManager().requestProfile(
				"OPEN_SPLASH_1", "OPEN_SPLASH", 1, new AdLoadListener() {
					public void onADLoaded(String tag, ADProfile ad) {
						delivered = ad;
					}

					public void onFailed(ADProfile ad, int code) {
					}
				}, null);
		// Checked at once, so the listener must have run before requestProfile returned.
		assertEquals(1, delivered.getAdId());
	}
}
