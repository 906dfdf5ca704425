package com.torrobex.sdk.expandable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.torrobex.sdk.SplashAD;
import com.torrobex.sdk.SplashAdActivity;
import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.util.CachePaths;
import com.torrobex.sdk.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SplashPagesTest {

	private final ArrayList<String> events = new ArrayList<String>();

	private SplashAdActivity start(SplashAD.ActivityType type, Bundle extras) {
		CachePaths.init(RuntimeEnvironment.getApplication());
		DeviceUtil.init(RuntimeEnvironment.getApplication());
		EventTracker.getInstance(RuntimeEnvironment.getApplication()).register(new SplashAD.SplashAdListener() {
			public void onLoaded() {
			}

			public void onLoadFailed() {
			}

			public void onClosed() {
				events.add("closed");
			}
		});
		extras.putInt("ACTIVITY_TYPE", type.ordinal());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashAdActivity.class).putExtras(extras);
		return Robolectric.buildActivity(SplashAdActivity.class, intent).setup().get();
	}

	@Test
	public void previewShowsItsProgressUntilClosed() {
		SplashAdActivity activity = start(SplashAD.ActivityType.UNKNOWN, new Bundle());
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		activity.onBackPressed();
		assertFalse(progress.isShowing());
		assertTrue(activity.isFinishing());
	}
}
