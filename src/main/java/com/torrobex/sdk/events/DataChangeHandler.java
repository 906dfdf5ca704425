/*
 * Routes data-change messages from the scheduler to reactions on the components it exposes. handle
 * maps the bundle's "type" int to an event type and calls one private handler. Config and ad-list
 * changes reload the prefetcher's config and then reschedule prefetching, asset readiness only
 * reschedules, and placement activation records the placement in app state and may prefetch it.
 */
package com.torrobex.sdk.events;

import android.os.Bundle;
import android.os.Message;

import com.torrobex.sdk.config.ServingConfig;
import com.torrobex.sdk.ads.SdkEvent;
import com.torrobex.sdk.ads.TaskScheduler;
import com.torrobex.sdk.model.PlacementGroup;

public class DataChangeHandler implements TaskScheduler.MessageHandler {

    private TaskScheduler manager = null;

    public DataChangeHandler(TaskScheduler mng) {
        manager = mng;
    }

    @Override
    public void handle(Message msg) {
        Bundle bundle = msg.getData();
        // The int is used as an ordinal into values(), so a value out of range throws, and a
        // missing key reads as 0, the first constant.
        SdkEvent.EventType type = SdkEvent.EventType.values()[bundle.getInt("type")];
        switch (type) {
        case DATA_SERVING_CFG_CHANGED:
            onServingConfigChanged(bundle);
            break;
        case DATA_PH_CFG_CHANGED:
            onPhConfigChanged(bundle);
            break;
        case DATA_ADLIST_CHANGED:
            onAdListChanged(bundle);
            break;
        case DATA_ASSET_READY:
            onAssetReady(bundle);
            break;
        case ACTIVE_PLACEMENT:
            onActivePlacement(bundle);
            break;
        // Event types not listed here are ignored.
        default:
            break;
        }
    }

    private void onServingConfigChanged(Bundle data) {

        ServingConfig servingCfg = manager.getConfig().getServingConfig();
        // Nothing starts until a serving config exists; the prefetcher config is reloaded before
        // scheduling.
        if (servingCfg != null) {
            manager.getPrefetcher().loadConfig();
            manager.getAdReporter().initRecorder();
            manager.startSessionTasks();

            // The impression tracker can be absent and is only started when present.
            if (manager.getImpressionTracker() != null) {
                manager.getImpressionTracker().start();
            }

            manager.getPrefetcher().schedulePrefetch();
        }
    }

    private void onPhConfigChanged(Bundle data) {
        manager.getPrefetcher().loadConfig();
        manager.getPrefetcher().schedulePrefetch();
    }

    private void onAdListChanged(Bundle data) {
        manager.getPrefetcher().loadConfig();
        manager.getPrefetcher().schedulePrefetch();
    }

    private void onAssetReady(Bundle data) {
        manager.getPrefetcher().schedulePrefetch();
    }

    private void onActivePlacement(Bundle data) {
        String placement = data.getString("placement");
        String prevAvailPlacement = manager.getAppState().getLastPlacement();
        PlacementGroup newPlacement = manager.getConfig().findPlacementGroup(placement);
        // The current placement is recorded even when the config has no group by that name.
        manager.getAppState().setCurrentPlacement(placement);
        // only switch the available placement when it actually changed
        if (newPlacement != null &&
            (prevAvailPlacement == null ||
            !newPlacement.getName().equals(prevAvailPlacement))) {
            // For example, last "home" and new "game" stores "game" and prefetches it, while
            // "home" again does nothing.
            manager.getAppState().setLastPlacement(newPlacement.getName());
            manager.getPrefetcher().prefetchPlacement(newPlacement.getName());
        }
    }
}
