package com.torrobex.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.ads.SdkEvent;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.playback.AdLoadListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's facade for the host app.
 */
public class I2WAPI {

	// how long a splash request waits for the first ad list
	private static final long FIRST_LIST_TIMEOUT_MS = 8000;

	/**
	 * Guards SDK_INIT so it is dispatched once per start. Only cleanUp resets it.
	 */
	private static boolean started = false;

	public static synchronized void init(Context context) {
		// getInstance runs before the check, so init after cleanUp builds a new tracker before
		// SDK_INIT is sent again.
		EventTracker tracker = EventTracker.getInstance(context);
		if (!started) {
			started = true;
			tracker.getEventBus().dispatch(SdkEvent.create(SdkEvent.EventType.SDK_INIT));
		}
	}

	public static synchronized void cleanUp(Context context) {
		EventTracker.release();
		started = false;
	}

	public static void onActivityResume(Context context) {
		EventTracker.getInstance(context).getAppStateHelper().onActivityResume();
	}

	public static void onActivityPause(Context context) {
		EventTracker.getInstance(context).getAppStateHelper().onActivityPause();
	}

	/**
	 * The splash ad of the placement, or null when the placement has no ad to show now.
	 * It tells its listener once the ad is loaded or has failed.
	 */
	public static SplashAD requesSingleOfferAD(Context context, final String placement) {
		final EventTracker tracker = EventTracker.getInstance(context);
		final SplashAD ad = new SplashAD(context, SplashAD.ActivityType.SINGLE_OFFER);
		// A placement config means the lists are loaded, so an unknown placement gets null at once
		// and never waits.
		if (tracker.getDataStore().getPlacementConfig() != null) {
			if (!tracker.getAdManager().hasProfile(placement)) {
				return null;
			}
			request(tracker, ad, placement);
			return ad;
		}

		// first start: the request waits for the first ad list
		final Handler main = new Handler(Looper.getMainLooper());
		// An array so the anonymous Runnable can set it. The timeout and the posted check both run
		// on the main looper, so they never race.
		final boolean[] timedOut = { false };
		final Runnable timeout = new Runnable() {
			@Override
			public void run() {
				timedOut[0] = true;
				ad.setLoadFailed();
			}
		};
		tracker.getEventBus().register(new SdkEvent.EventListener() {
			private boolean done = false;

			@Override
			public void onEvent(Bundle data) {
				// done keeps a second DATA_ADLIST_CHANGED from requesting twice. dispatch may
				// still call this listener from a copy taken before unregister.
				if (!done) {
					done = true;
					tracker.getEventBus().unregister(this);
					main.post(new Runnable() {
						@Override
						public void run() {
							// Cancelling first means the ad can fail at most once. Either the
							// timeout runs or this check does.
							main.removeCallbacks(timeout);
							if (timedOut[0]) {
								// the ad has already failed
								return;
							}
							if (tracker.getAdManager().hasProfile(placement)) {
								request(tracker, ad, placement);
							} else {
								ad.setLoadFailed();
							}
						}
					});
				}
			}

			@Override
			public List<SdkEvent.EventType> getSubscribedEvents() {
				return Arrays.asList(SdkEvent.EventType.DATA_ADLIST_CHANGED);
			}
		});
		main.postDelayed(timeout, FIRST_LIST_TIMEOUT_MS);
		return ad;
	}

	/**
	 * The multi-offer splash: a page for each of the placements that has a ready ad now (the n-th page of a
	 * placement takes its n-th ad), or null when none has.
	 */
	public static SplashAD requestMultiOfferAD(Context context, String[] placements) {
		EventTracker tracker = EventTracker.getInstance(context);
		ArrayList<ADProfile> profiles = new ArrayList<ADProfile>();
		ArrayList<String> pages = new ArrayList<String>();
		for (int i = 0; i < placements.length; i++) {
			// The count of this placement up to and including index i. For {"a","b","a"} the
			// places are 1, 1, 2.
			int place = Collections.frequency(Arrays.asList(placements).subList(0, i + 1), placements[i]);
			tracker.recordRequest(placements[i], place);
			ADProfile profile = tracker.getAdManager().getProfile(placements[i], place, null);
			if (profile != null) {
				profiles.add(profile);
				pages.add(placements[i]);
			}
		}
		if (profiles.isEmpty()) {
			return null;
		}
		SplashAD ad = new SplashAD(context, SplashAD.ActivityType.MULTI_OFFER);
		ad.setup(profiles, pages.toArray(new String[pages.size()]));
		return ad;
	}

	private static void request(EventTracker tracker, final SplashAD ad, final String placement) {
		final Handler main = new Handler(Looper.getMainLooper());
		tracker.setActivePlacement(placement);
		// A single-offer request is always place 1, tagged placement + "_1".
		tracker.recordRequest(placement, 1);
		tracker.getAdManager().requestProfile(placement + "_1", placement, 1, new AdLoadListener() {
			@Override
			public void onADLoaded(String tag, final ADProfile profile) {
				// Results may arrive on any thread. Posting them keeps every SplashAD change on
				// the main thread.
				main.post(new Runnable() {
					@Override
					public void run() {
						ad.setup(profile, placement);
					}
				});
			}

			@Override
			public void onFailed(ADProfile profile, int code) {
				main.post(new Runnable() {
					@Override
					public void run() {
						ad.setLoadFailed();
					}
				});
			}
		}, null);
	}
}
