package com.torrobex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.ads.SdkEvent;

/**
 * The background fetch alarm's target: posts TASK_BACKGROUND_FETCH.
 */
public class ScheduleReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		EventTracker.getInstance(context).getEventBus().dispatch(SdkEvent.create(SdkEvent.EventType.TASK_BACKGROUND_FETCH));
	}
}
