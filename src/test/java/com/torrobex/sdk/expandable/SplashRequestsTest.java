package com.torrobex.sdk.expandable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.SplashAdActivity;
import com.torrobex.sdk.StandIn;
import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.ads.SdkEvent;
import com.torrobex.sdk.layout.AdDataStore;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.LoadState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// The splash requests a host app makes beside the launcher's single offer: the multi-offer splash and the ad preview
@RunWith(RobolectricTestRunner.class)
public class SplashRequestsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		StandIn.server();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		I2WAPI.cleanUp(null);
	}

	/**
	 * false when the store has no profile of that id
	 */
	private static boolean ready(AdDataStore store, int id) {
		return store.getProfileById(id) != null && store.getProfileById(id).getStatus() == ADProfile.ProfileStatus.READY;
	}

	@Test
	public void multiOfferHasAPageForEachReadyAdOfItsPlacements() throws Exception {
		assertTrue(StandIn.startAndLoad(app));
		AdDataStore store = EventTracker.getInstance(app).getDataStore();
		// the splash group prefetches its three weightiest ads
		assertTrue(StandIn.await(() -> ready(store, 102) && ready(store, 109)));

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// four placements ask for more pages than there are ready ads: the intent carries only the
		// three, in the order 101, 102, 109
		I2WAPI.requestMultiOfferAD(host, new String[] { "OPEN_SPLASH", "OPEN_SPLASH", "OPEN_SPLASH", "OPEN_SPLASH" }).show();
		Intent intent = shadowOf(app).getNextStartedActivity();
		ArrayList<ADProfile> pages = intent.getExtras().getParcelableArrayList("PROFILES");
		assertEquals(3, pages.size());
		assertEquals(101, pages.get(0).getAdId());
		assertEquals(102, pages.get(1).getAdId());
		assertEquals(109, pages.get(2).getAdId());
	}

	// a single offer asked for before the first ad list fails after 8 s; the list coming later asks for no ad
	@Test
	public void aSingleOfferThatTimedOutAsksForNoAdWhenTheListComes() throws Exception {
		// synchronized because the bus may add events while the waiting check reads the list on
		// another thread
		List<SdkEvent.EventType> events = Collections.synchronizedList(new ArrayList<SdkEvent.EventType>());
		EventTracker.getInstance(app).getEventBus().register(new SdkEvent.EventListener() {
			public void onEvent(Bundle data) {
				// the bundle carries the event type as its ordinal under "type"
				events.add(SdkEvent.EventType.values()[data.getInt("type")]);
			}

			public List<SdkEvent.EventType> getSubscribedEvents() {
				return Arrays.asList(SdkEvent.EventType.AD_REQUEST, SdkEvent.EventType.DATA_ADLIST_CHANGED);
			}
		});
		// asked for before init, when no ad list exists yet
		assertNotNull(I2WAPI.requesSingleOfferAD(app, "OPEN_SPLASH"));
		// 8 s of looper time lets the single offer's timeout run out
		ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);

		I2WAPI.init(app);
		I2WAPI.onActivityResume(app);
		// init and resume fetch the first ad list; waiting for its event proves the list came
		assertTrue(StandIn.await(() -> events.contains(SdkEvent.EventType.DATA_ADLIST_CHANGED)));
		// runs whatever the list posted, so an ad request it set off would be recorded before the
		// check
		ShadowLooper.idleMainLooper();
		assertEquals("[DATA_ADLIST_CHANGED]", events.toString());
	}

	@Test
	public void previewFetchesTheAdsToPreviewAndClosesOnBack() throws Exception {
		// an intent with no extras is the preview request
		SplashAdActivity activity = Robolectric.buildActivity(SplashAdActivity.class, new Intent(app, SplashAdActivity.class))
				.setup().get();
		EventTracker tracker = EventTracker.getInstance(app);
		assertTrue(StandIn.await(() -> tracker.getPreviewStatus() == LoadState.COMPLETE_ADLIST));
		// the progress dialog is taken while it shows, then waited on until it hides
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(StandIn.await(() -> !progress.isShowing()));
		assertTrue(StandIn.received("GET /api/1/AdPreview/", ""));
		assertNotNull(tracker.getDataStore().getProfileById(101));

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// the back press resets the preview status to NONE
		assertEquals(LoadState.NONE, tracker.getPreviewStatus());
	}
}
