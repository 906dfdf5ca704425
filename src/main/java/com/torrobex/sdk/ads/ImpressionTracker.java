/*
 * Throttles ad events so the same event type for the same trigger on the same visible ad is
 * dispatched at most once per interval. Calls to track go to a per-visible-identifier
 * ImpressionRecord, which keeps the last time each event type was recorded for each trigger
 * message. An event is dispatched only when the ad profile has a response for that trigger and
 * event type. A response that blocks leaves the timestamp unchanged, so the next identical call is
 * not throttled. start and stop gate all tracking, and clear drops every record, resetting all
 * throttling.
 */
package com.torrobex.sdk.ads;

import android.os.Bundle;

import com.torrobex.sdk.layout.AdDataStore;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.tracker.AdEventJson;
import com.torrobex.sdk.tracker.EventType;

import java.util.HashMap;
import java.util.Map;

public class ImpressionTracker {

    private AdDataStore config = null;
    private SdkEvent eventDispatcher = null;
    /**
     * One record per visible identifier; entries accumulate until clear() is called.
     */
    private Map<String, ImpressionRecord> trackers = null;

    /**
     * Default minimum gap of 15000 ms between dispatches of the same event type for the same
     * trigger.
     */
    private long intervalMs = 3 * 5000;
    /**
     * Starts true, so events are tracked even if start() is never called.
     */
    private boolean started = true;

    public ImpressionTracker(final AdDataStore adDataStore, final SdkEvent eventDispatcher) {

        config = adDataStore;
        this.eventDispatcher = eventDispatcher;
        trackers = new HashMap<String, ImpressionRecord>();
    }

    public void clear() {

        trackers.clear();
    }

    // events are tracked only while started (a known network)
    public void start() {

        started = true;
    }

    public void stop() {

        started = false;
    }

    public void setInterval(final long interval) {

        intervalMs = interval;
    }

    public void track(final int id,
            final int adIndex,
            final String placementId,
            final String visibleIdentifier,
            final String triggerMsg,
            final EventType eventType) {

        if (!started) {

            return;
        }

        // The profile is looked up only when a record is first created, so later calls with a
        // different id for the same visibleIdentifier still use the first profile.
        if (trackers.get(visibleIdentifier) == null) {

            trackers.put(visibleIdentifier, new ImpressionRecord(config.getProfileById(id)));
        }

        trackers.get(visibleIdentifier).track(adIndex, placementId, triggerMsg, eventType);
    }

    class ImpressionRecord {

        private ADProfile profile;
        /**
         * Trigger message, then event type, then the last time in milliseconds the event was
         * recorded.
         */
        private Map<String, Map<EventType, Long>> timestamps;

        public ImpressionRecord(final ADProfile profile) {

            this.profile = profile;
            timestamps = new HashMap<String, Map<EventType, Long>>();
        }

        public void track(final int adIndex,
                final String placementId,
                final String triggerMsg,
                final EventType eventType) {

            if (timestamps.get(triggerMsg) == null) {

                timestamps.put(triggerMsg, new HashMap<EventType, Long>());
            }

            boolean shouldBlock = false;
            long currentTimeMillis = 0;

            Map<EventType, Long> eventTypeMap = timestamps.get(triggerMsg);
            currentTimeMillis = System.currentTimeMillis();

            // With the default 15000 ms, an event recorded at t=0 is skipped at t=10000 and
            // allowed again at t=15000, since the check uses >=.
            if (eventTypeMap.containsKey(eventType) == false
                    || (currentTimeMillis - eventTypeMap.get(eventType)) >= intervalMs) {

                // With no profile nothing is dispatched, but the timestamp is still stored below,
                // so the event is throttled anyway.
                if (profile != null) {

                    ADProfile.TriggerResponse response = profile.getTriggers().getResponse(
                            triggerMsg, eventType);

                    // When the profile has no response for this trigger and type, nothing is sent,
                    // but the call still counts for throttling.
                    if (response != null) {
                        final Bundle data = AdEventJson.build(
                                profile,
                                eventType,
                                adIndex,
                                placementId,
                                response);

                        eventDispatcher.dispatch(data);
                        shouldBlock = response.shouldBlock();
                    }
                }

                // A blocking response leaves the old timestamp, so an identical call right after
                // is dispatched again.
                if (shouldBlock == false) {

                    eventTypeMap.put(eventType, currentTimeMillis);
                }
            }
        }
    }
}
