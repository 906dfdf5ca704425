package com.torrobex.sdk.util;

import android.content.Context;
import android.os.Bundle;

import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.ads.SdkEvent;
import com.torrobex.sdk.layout.AdDataStore;
import com.torrobex.sdk.model.ADProfile;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Custom tracking events about the ad flow, sent through the event bus (EVENT_TRACKING).
 */
public class ProfileTracker {

    private static void track(SdkEvent bus, String name, JSONObject props) {
        Bundle data = SdkEvent.create(SdkEvent.EventType.EVENT_TRACKING);
        data.putString("event_type", name);
        data.putString("event_props", props.toString());
        bus.dispatch(data);
    }

    // an ad's assets are all in: the prefetcher may go on with the next
    public static void record(AdDataStore store, SdkEvent bus, ADProfile profile) {
        try {
            track(bus, "ad_ready", new JSONObject().put("adid", profile.getAdId()).put("session", store.getSessionId()));
        } catch (Exception e) {
            Logger.error(e);
        }
        Bundle data = SdkEvent.create(SdkEvent.EventType.DATA_ASSET_READY);
        data.putInt("adid", profile.getAdId());
        bus.dispatch(data);
    }

    public static void trackAdListFetched(Context context) {
        track(EventTracker.getInstance(context).getEventBus(), "preview_adlist_fetched", new JSONObject());
    }

    public static void trackNetworkError(Context context) {
        track(EventTracker.getInstance(context).getEventBus(), "preview_network_error", new JSONObject());
    }

    public static void trackError(Context context) {
        track(EventTracker.getInstance(context).getEventBus(), "preview_error", new JSONObject());
    }

    public static void trackClosed(Context context, List<ADProfile> profiles) {
        JSONArray ids = new JSONArray();
        for (int i = 0; profiles != null && i < profiles.size(); i++) {
            ids.put(profiles.get(i).getAdId());
        }
        try {
            track(EventTracker.getInstance(context).getEventBus(), "splash_closed", new JSONObject().put("adids", ids));
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
