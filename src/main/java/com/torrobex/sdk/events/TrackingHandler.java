/*
 * Dispatches scheduler messages for event tracking. It reads an event-type ordinal from the
 * message bundle, and for tracking events it parses the bundled property string as JSON. It then
 * hands the event name and properties to the ad reporter that the shared scheduler provides. Any
 * failure during tracking is caught and logged only in development builds.
 */
package com.torrobex.sdk.events;

import android.os.Bundle;
import android.os.Message;

import com.torrobex.sdk.ads.SdkEvent;
import com.torrobex.sdk.ads.TaskScheduler;
import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.util.Logger;

import org.json.JSONObject;

public class TrackingHandler implements TaskScheduler.MessageHandler {
    private TaskScheduler core = null;

    public TrackingHandler(TaskScheduler core) {
        this.core = core;
    }

    @Override
    public void handle(Message msg) {
        Bundle args = msg.getData();
        // The int is an ordinal into EventType.values(), so a missing key (Bundle returns 0) maps
        // to the first constant, and an out-of-range value throws here, before the try below.
        SdkEvent.EventType type = SdkEvent.EventType.values()[args.getInt("type")];
        switch (type) {
            case EVENT_TRACKING:
                trackEvent(args);
                break;
            default:
                break;
        }
    }

    private void trackEvent(Bundle args) {
        try {
            String eventName = args.getString("event_type");
            String eventPropsStr = args.getString("event_props");
            // Malformed JSON throws a JSONException, which the catch absorbs, so the event is
            // dropped without reaching the reporter.
            JSONObject props = new JSONObject(eventPropsStr);
            core.getAdReporter().trackCustom(eventName, props);
        } catch (Exception e) {
            if (SdkConfig.isDevelopment) {
                Logger.error(e);
            }
        }
    }
}
