/*
 * Routes ad-related messages from the task scheduler to a handler chosen by the enum ordinal
 * stored under "type" in the message bundle. Video-view statistics and ad events are built into
 * JSON and passed to the ad reporter. Ad removals are reported and clear pending downloads, and
 * placement activations increase per-group impression counts. Those counts live in memory, keyed
 * by placement group name, and a delayed task on the scheduler's handler writes them to the config
 * about once a minute. Impression and click events also update stored ad state and start
 * prefetching. Each trigger response is then carried out by opening a URL or by sending a tracking
 * request on one background thread.
 */
package com.torrobex.sdk.events;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.ads.SdkEvent;
import com.torrobex.sdk.ads.TaskScheduler;
import com.torrobex.sdk.util.Logger;
import com.torrobex.sdk.util.TrackingRequest;
import com.torrobex.sdk.layout.AdDataStore;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.PlacementConfig;
import com.torrobex.sdk.model.PlacementGroup;
import com.torrobex.sdk.tracker.AdEventJson;
import com.torrobex.sdk.tracker.EventType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Keeps no config of its own; every handler method looks up the config, reporter, prefetcher and
 * app state through the scheduler at call time.
 */
public class AdEventHandler implements TaskScheduler.MessageHandler {

    private TaskScheduler manager = null;
    /**
     * Impressions recorded since the last successful flush, keyed by group name; cleared only
     * after the config accepts and persists them.
     */
    private Map<String, Integer> impressionCounts = null;
    /**
     * Maps placement name to group name and is filled on first lookup; a placement with no group
     * is not cached and is looked up again on every call.
     */
    private Map<String, String> placementAdIds = null;

    /**
     * True while a flush is pending on the handler, so a burst of impressions within one minute
     * shares a single delayed flush.
     */
    private boolean cleanupScheduled = false;

    /**
     * A single thread, so tracking requests run one at a time, in submission order, off the
     * message thread.
     */
    private ExecutorService trackingExecutor = null;

    public AdEventHandler(TaskScheduler manager) {
        this.manager = manager;
        this.impressionCounts = new HashMap<String, Integer>();
        this.placementAdIds = new HashMap<String, String>();
        this.trackingExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void handle(Message msg) {
        Bundle bundle = msg.getData();
        // The ordinal defaults to 0 when the key is absent; an ordinal past the end of the enum
        // throws. Types not listed in the switch are ignored.
        SdkEvent.EventType eventType = SdkEvent.EventType.values()[bundle.getInt("type", 0)];

        switch (eventType) {
            case VIDEO_VIEW:
                handleAdStatistics(bundle);
                break;
            case AD_EVENT:
                handleAdEvent(bundle);
                break;
            case AD_REMOVE:
                handleAdRemove(bundle);
                break;
            case AD_REQUEST:
                handlePlacementActive(bundle);
                break;
        }
    }

    private void handleAdRemove(Bundle bundle) {
        int adid = bundle.getInt("adid");

        manager.getAdReporter().trackRemove(adid);
        // clearPending takes no ad id, so the call is not limited to the removed ad.
        manager.getDownloadQueue().clearPending();
    }

    /**
     * Synchronized with flushImpressions so counts are never changed while they are being saved
     * and cleared. Returns without counting or scheduling a flush when the config or placement
     * config is missing.
     */
    private synchronized void recordImpression(String placement) {
        AdDataStore config = manager.getConfig();

        if (config == null) {
            return;
        }

        PlacementConfig placementConfig = config.getPlacementConfig();

        if (placementConfig == null) {
            return;
        }

        if (!this.placementAdIds.containsKey(placement)) {
            PlacementGroup group = placementConfig.findGroupByPlacement(placement);

            if (group != null) {
                this.placementAdIds.put(placement, group.getName());
            }
        }

        // groupId stays null when the placement belongs to no group; such a placement is neither
        // counted nor prefetched, but a flush is still scheduled.
        String groupId = this.placementAdIds.get(placement);

        if (groupId != null) {
            if (!this.impressionCounts.containsKey(groupId)) {
                this.impressionCounts.put(groupId, 0);
            }

            // For a new group "g" the count is set to 0 and then to 1; the next call makes it 2.
            this.impressionCounts.put(groupId, this.impressionCounts.get(groupId) + 1);
        }

        if (!this.cleanupScheduled) {
            // The flush runs 60,000 ms later on the handler's thread; the flag set below makes
            // calls within that minute skip posting again.
            manager.getHandler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            flushImpressions();
                        }
                    },
                    60 * 1000
            );

            this.cleanupScheduled = true;
        }

        if (groupId != null) {
            manager.getPrefetcher().prefetchPlacement(groupId);
        }
    }

    private synchronized void flushImpressions() {
        if (this.impressionCounts == null) {
            return;
        }

        // When saveImpressions returns false the counts are kept and roll into the next flush; the
        // flag is reset either way, so the next impression schedules another attempt.
        if (manager.getConfig().saveImpressions(this.impressionCounts)) {
            manager.getConfig().persist();
            this.impressionCounts.clear();
        }

        this.cleanupScheduled = false;
    }

    private void handlePlacementActive(Bundle bundle) {
        String placement = bundle.getString("placement");
        // Missing keys read as 0.
        int resultCount = bundle.getInt("place");

        manager.getAdReporter().incrementCount(placement, resultCount);
        recordImpression(placement);
    }

    private void handleAdEvent(Bundle bundle) {
        // Unlike handle, this read gives no explicit default, so a missing key yields ordinal 0.
        EventType event = EventType.values()[bundle.getInt("ad_event_type")];
        final int adid = bundle.getInt("adid");
        final ADProfile.TriggerResponse response = bundle.getParcelable("response");

        // Report event
        try {
            // A reporting failure is logged and does not stop the impression, click or response
            // handling below.
            JSONObject payload = AdEventJson.buildEvent(bundle);
            manager.getAdReporter().trackAdEvent(event, payload);

        } catch (Exception e) {
            Logger.error(e);
        }

        if (event == EventType.IMPRESSION) {
            manager.getConfig().markImpression(adid);

            ADProfile ad = manager.getConfig().getProfileById(adid);

            // CPH ads prefetch the group of the placement currently on screen, not the ad's own
            // group; in the background, or when that placement has no group, an empty group id is
            // passed.
            if (ad != null && ad.getBillingType() == ADProfile.BillingType.CPH) {
                String placement = null;
                String groupId = "";

                if (manager.getAppState().getVisibility() !=
                        TaskScheduler.AppState.Visibility.BACKGROUND) {
                    placement = manager.getAppState().getCurrentPlacement();
                }

                if (placement != null) {
                    PlacementGroup group = manager.getConfig().findPlacementGroup(placement);

                    if (group != null) {
                        groupId = group.getName();
                    }
                }

                manager.getPrefetcher().prefetchPlacement(groupId);

            } else if (ad != null) {
                // Every other billing type refills the ad's own group.
                manager.getPrefetcher().prefetchPlacement(ad.getGroupName());
            }

        } else if (event == EventType.CLICK) {
            manager.getConfig().markClick(adid);
        }

        // respond to trigger request
        if (response.getUrl() == null || response.getUrl().length() == 0) {
            return;
        }

        if (response.getAction().equals("REDIRECT")) {
            openUrl(response.getUrl());

        } else if (response.getAction().equals("INSTALL")) {
            boolean isUrl = response.getUrl().startsWith("http");

            if (isUrl) {
                openUrl(response.getUrl());

            } else {
                openUrl(String.format("market://details?id=%s", response.getUrl()));
            }

        } else if (response.getAction().equals("TRACKING")) {
            // Failures of the tracking request are logged only in development builds; actions
            // other than the three above do nothing.
            this.trackingExecutor.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                new TrackingRequest(SdkConfig.isDevelopment).send(response.getUrl(), null, 1);

                            } catch (Exception e) {
                                if (SdkConfig.isDevelopment) {
                                    Logger.error(e);
                                }
                            }
                        }
                    }
            );

        } else if (response.getAction().equals("NONE")) {
        }
    }

    private void handleAdStatistics(Bundle bundle) {
        try {
            JSONObject payload = AdEventJson.buildStatistics(bundle);
            manager.getAdReporter().trackVideoView(payload);

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void openUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The new-task flag is needed when the context used to start the activity is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            manager.getContext().startActivity(intent);

        } catch (Exception e) {
            if (SdkConfig.isDevelopment) {
                Logger.error(e);
            }
        }
    }

    /**
     * Returns 0 for a group with no impressions since the last successful flush; counts already
     * persisted are not included.
     */
    public int getImpressionCount(String groupId) {
        if (!this.impressionCounts.containsKey(groupId)) {
            return 0;

        } else {
            return this.impressionCounts.get(groupId);
        }
    }

    /**
     * Returns the live map, not a copy, so callers see later increments and clears.
     */
    public Map<String, Integer> getImpressionCounts() {
        return this.impressionCounts;
    }
}
