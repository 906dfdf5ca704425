package com.torrobex.sdk;

import android.content.Context;

import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.util.CachePaths;
import com.torrobex.sdk.util.DeviceUtil;

/**
 * The SDK's facade for the host app.
 */
public class I2WAPI {

	public static void init(Context context) {
		DeviceUtil.init(context);
		CachePaths.init(context.getApplicationContext());
		EventTracker.getInstance(context);
	}

	public static void onActivityResume(Context context) {
		EventTracker.getInstance(context).getAppStateHelper().onActivityResume();
	}

	public static void onActivityPause(Context context) {
		EventTracker.getInstance(context).getAppStateHelper().onActivityPause();
	}

	// the splash ad of the placement; it tells its listener once loaded or failed
	public static SplashAD requesSingleOfferAD(Context context, String placement) {
		return null;
	}
}
