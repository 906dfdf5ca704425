/*
 * Dispatches scheduler messages by event type. A network change passes the new network type to the
 * app state, strategy and download queue, starts or stops the impression tracker, and then
 * schedules a prefetch. A download-strategy change only schedules a prefetch, and other event
 * types are ignored.
 */
package com.torrobex.sdk.events;

import android.os.Bundle;
import android.os.Message;

import com.torrobex.sdk.ads.SdkEvent;
import com.torrobex.sdk.ads.TaskScheduler;
import com.torrobex.sdk.tracker.NetworkUtils;

public class NetworkChangeHandler implements TaskScheduler.MessageHandler {

    private TaskScheduler manager = null;

    public NetworkChangeHandler(TaskScheduler mng) {
        manager = mng;
    }

    @Override
    public void handle(Message msg) {
        Bundle bundle = msg.getData();
        // "type" holds an EventType ordinal; a missing key reads as 0, the first constant, and an
        // out-of-range value throws.
        SdkEvent.EventType type = SdkEvent.EventType.values()[bundle.getInt("type")];
        switch (type) {
        case DOWNLOAD_STRATEGY_CHANGED:
            onDownloadStrategyChanged(bundle);
            break;
        case NETWORK_CHANGED:
            onNetworkChanged(bundle);
            break;
        default:
            break;
        }
    }

    private void onNetworkChanged(Bundle data) {
        int networkType = data.getInt("network_type");
        manager.getAppState().setNetworkType(networkType);
        manager.getStrategy().setNetworkType(networkType);
        manager.getDownloadQueue().onNetworkChanged(networkType);

        // The tracker may be absent. A known network type starts it and any other type stops it.
        if (manager.getImpressionTracker() != null) {
            if (NetworkUtils.isKnownType(networkType)) {
                manager.getImpressionTracker().start();
            } else {
                manager.getImpressionTracker().stop();
            }
        }
        // Runs last, after every component has been given the new network type.
        manager.getPrefetcher().schedulePrefetch();
    }

    private void onDownloadStrategyChanged(Bundle data) {
        manager.getPrefetcher().schedulePrefetch();
    }
}
