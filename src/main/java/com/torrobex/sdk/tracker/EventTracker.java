/*
 * Records analytics events (app lifecycle, ad activity, custom events and per-placement request
 * counts) as JSON strings and hands them to a KinesisRecorder for batched upload. Each public
 * track method builds an event through newEvent, which stamps device id, channel, clock offset and
 * app key, then passes the JSON to persistRecord. Until initRecorder succeeds, records queue in
 * pendingRecords; afterwards they are saved to the recorder at once. The first saved record posts
 * flushTask on the scheduler's handler after flushDelayMs. That task adds the aggregated
 * ad-request event, then submits every stored record on a single background thread and clears
 * flushScheduled so the next record arms a new flush.
 */
package com.torrobex.sdk.tracker;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.SparseIntArray;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.regions.Regions;
import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.config.ServingConfig;
import com.torrobex.sdk.config.TrackerSettings;
import com.torrobex.sdk.ads.TaskScheduler;
import com.torrobex.sdk.debug.DebugConsole;
import com.torrobex.sdk.util.DeviceInfo;
import com.torrobex.sdk.util.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {
    /**
     * Supplies config, Android context and the handler that runs delayed flushes.
     */
    private TaskScheduler sdkContext = null;
    private DebugConsole debugConsole = null;
    private int protocolVersion = 5;
    private String appKey = null;
    private int channel = 0;
    private String sessionId = null;
    private String streamName = null;
    private boolean flushScheduled = false;
    /**
     * Default wait before a flush; initRecorder replaces it with the tracker settings value.
     */
    private long flushDelayMs = 60000;
    /**
     * Video views shorter than this are not recorded; also replaced from tracker settings.
     */
    private long minVideoDurationMs = 3000;
    private KinesisRecorder recorder = null;
    private ExecutorService executor = null;
    /**
     * Holds records made before the recorder exists, in arrival order; flushPending replays and
     * replaces it.
     */
    private List<String> pendingRecords = null;
    /**
     * Request counts per placement name, drained into one AD_REQUEST event at each flush.
     */
    private Map<String, EventCounter> pendingCounts = null;

    /**
     * Runs on the handler thread: the ad-request event is saved first so the same flush uploads
     * it, then upload moves to the executor.
     */
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            // persistRecord sees flushScheduled already true here, so this save does not post a
            // second flush.
            sendAdRequests();
            executor.execute(submitTask);
        }
    };

    private Runnable submitTask = new Runnable() {
        @Override
        public void run() {
            // Locks the tracker so persistRecord cannot arm a new flush until this submission has
            // finished.
            synchronized (EventTracker.this) {
                if (SdkConfig.isDevelopment) {
                    Logger.info("Flushing messages");
                }

                // An upload failure is swallowed, so a flush never throws from the executor.
                try {
                    // Send logs
                    recorder.submitAllRecords();
                } catch (Exception e) {
                    // ignore
                }

                // Reset only after submission, so the next saved record schedules the next flush.
                flushScheduled = false;
            }
        }
    };

    public EventTracker(TaskScheduler taskScheduler) {
        this.sdkContext = taskScheduler;
        this.pendingRecords = new LinkedList<String>();
        this.pendingCounts = new HashMap<String, EventCounter>();
    }

    /**
     * Builds the recorder once. It does nothing without serving config tracker settings, and
     * events keep buffering until a later call finds them.
     */
    public void initRecorder() {
        if (recorder == null) {
            ServingConfig servingConfig = sdkContext.getConfig().getServingConfig();

            if (servingConfig != null && servingConfig.getTrackerSettings() != null) {
                TrackerSettings settings = servingConfig.getTrackerSettings();
                // Cognito credentials come from the tracker settings; the same region name also
                // picks the recorder's region.
                CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                        sdkContext.getContext(), settings.getAccountId(),
                        settings.getIdentityPoolId(), settings.getUnauthRole(), "DUMMY_ROLE",
                        Regions.fromName(settings.getRegionName()));

                this.streamName = settings.getStreamName();
                this.flushDelayMs = settings.getFlushDelayMs();
                this.minVideoDurationMs = settings.getMinVideoDurationMs();
                // Records are kept in the app-private directory until submitted.
                this.recorder = new KinesisRecorder(sdkContext.getContext().getDir("I2WEVENTS",
                        Context.MODE_PRIVATE), Regions.fromName(settings.getRegionName()), credentialsProvider);
                this.executor = Executors.newSingleThreadExecutor();

                // Replays events that were recorded before the recorder existed.
                flushPending();
            }
        }
    }

    public void setDebugConsole(DebugConsole debugConsole) {
        this.debugConsole = debugConsole;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    private void logDebug(final String message) {
        if (SdkConfig.isDevelopment) {
            Logger.debug(String.format("[TRACKER] %s", message));
        }
    }

    /**
     * Synchronized so saving a record and setting flushScheduled happen together with respect to
     * submitTask and flushPending.
     */
    private synchronized void persistRecord(String record) {
        // The debug console gets every event, even when tracking is paused or the record is only
        // buffered.
        if (debugConsole != null) {
            debugConsole.sendEvent(record);
        }

        // A paused event is dropped, not buffered, so it is never sent later.
        if (sdkContext.getConfig() != null && sdkContext.getConfig().isTrackingPaused()) {
            // Do not send event when tracking is paused
            return;
        }

        if (recorder != null) {
            try {
                recorder.saveRecord(record.getBytes("UTF-8"), streamName);
                // Have events be sent periodically
                if (!flushScheduled) {
                    flushScheduled = true;
                    sdkContext.getHandler().postDelayed(flushTask, flushDelayMs);
                }
            } catch (Exception e) {
                if (SdkConfig.isDevelopment) {
                    Logger.error(e);
                }
            }
        } else {
            // Without a recorder the record waits here for initRecorder.
            pendingRecords.add(record);
        }
    }

    /**
     * Called only from initRecorder once the recorder exists; a record that fails to save is
     * logged and skipped.
     */
    private synchronized void flushPending() {
        for (String record : pendingRecords) {
            try {
                recorder.saveRecord(record.getBytes("UTF-8"), streamName);
            } catch (Exception e) {
                if (SdkConfig.isDevelopment) {
                    Logger.error(e);
                }
            }
        }

        // An empty backlog schedules nothing; otherwise one flush is posted for the whole backlog.
        if (pendingRecords.size() > 0) {
            flushScheduled = true;
            sdkContext.getHandler().postDelayed(flushTask, flushDelayMs);
        }

        // Replaced rather than cleared, so the list is fresh for any later buffering.
        pendingRecords = new LinkedList<String>();
    }

    /**
     * The fourth-from-last argument is the config clock minus the device clock: config 5000 ms and
     * device 4000 ms gives 1000.
     */
    private EventBuilder newEvent(EventType type, EventCategory category) {
        ensureSession();
        return new EventBuilder(sdkContext.getConfig().getDeviceId(), protocolVersion, type, channel,
                sdkContext.getConfig().getCurrentTime() - System.currentTimeMillis(), category, appKey);
    }

    private EventBuilder newEvent(String type, EventCategory category) {
        ensureSession();
        return new EventBuilder(sdkContext.getConfig().getDeviceId(), protocolVersion, type, channel,
                sdkContext.getConfig().getCurrentTime() - System.currentTimeMillis(), category, appKey);
    }

    /**
     * App key and session id are read from config once, on the first event, and reused after that.
     */
    private void ensureSession() {
        if (appKey == null) {
            appKey = sdkContext.getConfig().getAppKey();
        }

        if (sessionId == null) {
            sessionId = sdkContext.getConfig().getSessionId();
        }
    }

    /**
     * Sends device and app details. The OS type is always 0, and the carrier is added only when it
     * is known.
     */
    public void registerDevice() {
        try {
            EventBuilder event = newEvent(EventType.REGISTER, EventCategory.APP).addProp(
                    EventField.OS_TYPE, 0)
                    .addProp(EventField.OS_VERSION, DeviceInfo.getOsVersion())
                    .addProp(EventField.DEVICE_MODEL, DeviceInfo.getDeviceModel())
                    .addProp(EventField.MANUFACTURER, DeviceInfo.getManufacturer())
                    .addProp(EventField.APP_VERSION, DeviceInfo.getAppVersion(sdkContext.getContext()))
                    .addProp(EventField.SDK_VERSION, DeviceInfo.getSdkVersion());

            String carrierName = DeviceInfo.getCarrierName(sdkContext.getContext());
            if (carrierName != null) {
                event.addProp(EventField.CARRIER, carrierName);
            }

            JSONObject registerEvent = event.toJson();
            persistRecord(registerEvent.toString());
            logDebug(registerEvent.toString());
        } catch (JSONException e) {
            if (SdkConfig.isDevelopment) {
                Logger.error(e);
            }
        }
    }

    /**
     * Builds the same payload as registerDevice under the UPGRADE type.
     */
    public void trackUpgrade() {
        try {
            EventBuilder event = newEvent(EventType.UPGRADE, EventCategory.APP).addProp(
                    EventField.OS_TYPE, 0)
                    .addProp(EventField.OS_VERSION, DeviceInfo.getOsVersion())
                    .addProp(EventField.DEVICE_MODEL, DeviceInfo.getDeviceModel())
                    .addProp(EventField.MANUFACTURER, DeviceInfo.getManufacturer())
                    .addProp(EventField.APP_VERSION, DeviceInfo.getAppVersion(sdkContext.getContext()))
                    .addProp(EventField.SDK_VERSION, DeviceInfo.getSdkVersion());

            String carrierName = DeviceInfo.getCarrierName(sdkContext.getContext());
            if (carrierName != null) {
                event.addProp(EventField.CARRIER, carrierName);
            }

            JSONObject upgradeEvent = event.toJson();
            persistRecord(upgradeEvent.toString());
            logDebug(upgradeEvent.toString());
        } catch (JSONException e) {
            if (SdkConfig.isDevelopment) {
                Logger.error(e);
            }
        }
    }

    /**
     * An OPEN event always carries the app fields; coordinates are added only when a location can
     * be read.
     */
    public void trackOpen() {
        try {
            EventBuilder event = newEvent(EventType.OPEN, EventCategory.APP);

            try {
                String locationServiceName = Context.LOCATION_SERVICE;
                LocationManager lm = (LocationManager) sdkContext.getContext().getSystemService(
                        locationServiceName);
                // The passive provider only returns a location another app already obtained; it
                // does not start a fix.
                String provider = LocationManager.PASSIVE_PROVIDER;
                Location location = lm.getLastKnownLocation(provider);

                if (location != null) {
                    event.addProp(EventField.LONGITUDE, location.getLongitude());
                    event.addProp(EventField.LATITUDE, location.getLatitude());
                }
            } catch (Exception e) {
                if (SdkConfig.isDevelopment) {
                    Logger.error(e);
                }
            }

            JSONObject openEvent = event.toJson();
            persistRecord(openEvent.toString());
            logDebug(openEvent.toString());
        } catch (JSONException e) {
            if (SdkConfig.isDevelopment) {
                Logger.error(e);
            }
        }
    }

    public void trackClose(int duration) {
        try {
            JSONObject closeEvent = newEvent(EventType.CLOSE, EventCategory.APP).addProp(
                    EventField.DURATION, duration).toJson();
            persistRecord(closeEvent.toString());
            logDebug(closeEvent.toString());
        } catch (JSONException e) {
            if (SdkConfig.isDevelopment) {
                Logger.error(e);
            }
        }
    }

    /**
     * The caller's JSON is used as the event's properties under the given ad event type.
     */
    public void trackAdEvent(EventType eventType, JSONObject event) {
        try {
            JSONObject adEvent = newEvent(eventType, EventCategory.AD).setProps(event).toJson();
            persistRecord(adEvent.toString());
            logDebug(adEvent.toString());
        } catch (JSONException e) {
            if (SdkConfig.isDevelopment) {
                Logger.error(e);
            }
        }
    }

    public void trackFetch(JSONObject event) {
        try {
            JSONObject fetchEvent = newEvent(EventType.FETCH, EventCategory.AD)
                    .setProps(event)
                    .toJson();
            persistRecord(fetchEvent.toString());
            logDebug(fetchEvent.toString());
        } catch (JSONException e) {
            if (SdkConfig.isDevelopment) {
                Logger.error(e);
            }
        }
    }

    public void trackRemove(int itemId) {
        try {
            JSONObject removeEvent = newEvent(EventType.REMOVE, EventCategory.AD).addProp(
                    EventField.ITEM_ID, itemId).toJson();
            persistRecord(removeEvent.toString());
            logDebug(removeEvent.toString());
        } catch (JSONException e) {
            if (SdkConfig.isDevelopment) {
                Logger.error(e);
            }
        }
    }

    /**
     * The duration is read from the caller's JSON under the DURATION field name; optInt yields 0
     * when it is absent or not numeric.
     */
    public void trackVideoView(JSONObject event) {
        String durationFieldName = EventField.fieldName(EventField.DURATION);
        int duration = event.optInt(durationFieldName);

        // With the default 3000 ms, a 2500 ms view is dropped and a 3000 ms view is kept; a view
        // with no duration is dropped unless the minimum is 0 or less.
        if (duration >= minVideoDurationMs) {
            try {
                JSONObject videoViewEvent = newEvent(EventType.VIDEO_VIEW, EventCategory.AD)
                        .setProps(event)
                        .toJson();
                persistRecord(videoViewEvent.toString());
                logDebug(videoViewEvent.toString());
            } catch (JSONException e) {
                if (SdkConfig.isDevelopment) {
                    Logger.error(e);
                }
            }
        }
    }

    /**
     * The type is a free string here, so custom event names are not limited to EventType.
     */
    public void trackCustom(String eventType, JSONObject event) {
        try {
            JSONObject customEvent = newEvent(eventType, EventCategory.CUSTOM).setProps(event)
                    .toJson();
            persistRecord(customEvent.toString());
            logDebug(customEvent.toString());
        } catch (JSONException e) {
            if (SdkConfig.isDevelopment) {
                Logger.error(e);
            }
        }
    }

    /**
     * Counts one ad request for a placement, keyed by requestCount; the counts wait until the next
     * flush sends them.
     */
    public void incrementCount(String placementName, int requestCount) {
        EventCounter counter = pendingCounts.get(placementName);

        if (counter == null) {
            pendingCounts.put(placementName, new EventCounter());
            counter = pendingCounts.get(placementName);
        }

        counter.increment(requestCount, 1);
    }

    /**
     * Called from flushTask before upload; with no counts, no AD_REQUEST event is made.
     */
    private void sendAdRequests() {
        if (pendingCounts.size() == 0) {
            return;
        }

        try {
            JSONObject placements = new JSONObject();
            for (String placementName : pendingCounts.keySet()) {
                placements.put(placementName, pendingCounts.get(placementName).toJson());
            }
            // Cleared before the event is built, so counts lost to a failure here are not sent at
            // a later flush.
            pendingCounts.clear();

            // Example: counts A:{1:2} and B:{3:1} become one event with REQUESTS
            // {"A":{"1":2},"B":{"3":1}}.
            JSONObject event = newEvent(EventType.AD_REQUEST, EventCategory.ADREQ).addProp(
                    EventField.REQUESTS, placements).toJson();
            persistRecord(event.toString());
            logDebug(event.toString());
        } catch (Exception e) {
            if (SdkConfig.isDevelopment) {
                Logger.error(e);
            }
        }
    }

    /**
     * Maps a requestCount key to how many times it occurred, for one placement.
     */
    private class EventCounter {
        private SparseIntArray counts = new SparseIntArray();

        public EventCounter() {
        }

        /**
         * SparseIntArray.get returns 0 for a missing key, so both branches add amount to the
         * current total: increment(2,1) twice gives {2:2}.
         */
        public void increment(int requestCount, int amount) {
            if (counts.get(requestCount) == 0) {
                counts.put(requestCount, amount);
            } else {
                counts.put(requestCount, counts.get(requestCount) + amount);
            }
        }

        /**
         * Keys become strings, e.g. {2:2} gives {"2":2}; an empty counter gives null.
         */
        public JSONObject toJson() {
            int jsonSize = this.counts.size();
            try {
                if (jsonSize > 0) {
                    JSONObject json = new JSONObject();
                    final int size = this.counts.size();
                    for (int i = 0; i < size; i++) {
                        json.put(String.valueOf(this.counts.keyAt(i)), this.counts.valueAt(i));
                    }

                    return json;
                }
            } catch (Exception e) {
                if (SdkConfig.isDevelopment) {
                    Logger.error(e);
                }
            }
            return null;
        }
    }
}
