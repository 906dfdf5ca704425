/*
 * Maps the current network type to a download strategy and broadcasts it on the scheduler's event
 * bus whenever the strategy changes: unknown types give NONE, slow types IMAGE_FIRST and all
 * others VIDEO_FIRST.
 */
package com.torrobex.sdk.ads;

import android.os.Bundle;

import com.torrobex.sdk.tracker.NetworkUtils;

public class DownloadStrategyManager {

    public enum DownloadStrategy {
        NONE,
        IMAGE_FIRST,
        VIDEO_FIRST
    }

    private DownloadStrategy strategy = DownloadStrategy.NONE;
    /**
     * Starts at 0, so a first call with 0 changes nothing and the strategy stays NONE.
     */
    private int networkType = 0;
    private TaskScheduler service = null;

    public DownloadStrategyManager(TaskScheduler service) {

        this.service = service;
    }

    public void setNetworkType(final int networkType) {

        boolean isUpdated = (this.networkType != networkType);

        if (isUpdated) {
            this.networkType = networkType;
            updateStrategy();
        }
    }

    public DownloadStrategy getStrategy() {

        return strategy;
    }

    private void updateStrategy() {

        DownloadStrategy newStrategy = DownloadStrategy.NONE;

        if (!NetworkUtils.isKnownType(networkType)) {

            newStrategy = DownloadStrategy.NONE;

        } else if (NetworkUtils.isSlowType(networkType)) {

            newStrategy = DownloadStrategy.IMAGE_FIRST;

        } else {

            newStrategy = DownloadStrategy.VIDEO_FIRST;
        }

        if (newStrategy != strategy) {
            strategy = newStrategy;
            broadcastStrategy();
        }
    }

    private void broadcastStrategy() {

        Bundle bundle = new Bundle();
        // The type is sent as an ordinal, which receivers such as AdManager.onEvent map back
        // through values(); the strategy is sent by its enum name.
        bundle.putInt("type", SdkEvent.EventType.DOWNLOAD_STRATEGY_CHANGED.ordinal());
        bundle.putString("download_strategy", strategy.toString());

        service.getEventBus().dispatch(bundle);
    }
}
