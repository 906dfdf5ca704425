package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.torrobex.sdk.ads.JsonHttpHelper;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The session's alarm, once the app is in the background, fetches the ad list again
@RunWith(RobolectricTestRunner.class)
public class BackgroundFetchTest {

	@After
	public void tearDown() {
		I2WAPI.cleanUp(null);
	}

	private int adListFetches() throws Exception {
		int count = 0;
		// Counts only the requests for the ad list, by their prefix.
		for (String r : StandIn.server().getReceived()) {
			count += r.startsWith("GET /api/adlist/") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void theAlarmFetchesTheAdListInTheBackground() throws Exception {
		StandIn.server();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The battery reads 80 of 100 before the session starts.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		assertTrue(StandIn.startAndLoad(activity));
		// The pause puts the app in the background, which is the state the alarm's fetch is tested
		// in.
		I2WAPI.onActivityPause(activity);
		// Lets up to 3 s of delayed main-looper work run before the alarm is read.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// The count is taken before the alarm fires, so only its own fetch raises it.
		int before = adListFetches();
		// Fires the alarm's PendingIntent directly instead of waiting for its time.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		assertTrue(StandIn.await(() -> {
			try {
				return adListFetches() > before;
			} catch (Exception e) {
				return false;
			}
		}));
	}

	// an answer that is no JSON object (here the stand-in's empty page) fails the request, as the ad list fetch asks
	@Test
	public void anAnswerThatIsNoJsonObjectFailsTheRequest() throws Exception {
		// An array, so the anonymous callback can write to it.
		int[] failed = { 0 };
		new JsonHttpHelper(RuntimeEnvironment.getApplication()).requestJson(StandIn.server().getUrl() + "/landing/101", null,
				new JsonHttpHelper.JsonCallback() {
					public void onFailure(int statusCode) {
						failed[0] = statusCode;
					}

					public void onSuccess(JSONObject response) {
					}
				});
		// 0 means the callback has not run yet.
		assertTrue(StandIn.await(() -> failed[0] != 0));
		// The HTTP request itself succeeded, so the failure carries status 200.
		assertEquals(200, failed[0]);
	}
}
