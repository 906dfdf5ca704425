/*
 * Hosts one expandable banner card for content ads inside a RelativeLayout. bind records the key,
 * slot, profile and transient properties, and on its first successful call builds the card through
 * the factory registered for the profile's format. The card's callbacks feed reportEvent, which
 * sends impression, click, mute and unmute events to the shared tracker. start and stop pass
 * through to the card, and release stops and frees it, then detaches this view from its activity.
 */
package com.torrobex.sdk.cardkit;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.torrobex.sdk.ContentADHelper;
import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.tracker.EventType;
import com.torrobex.sdk.expandable.CardFactory;
import com.torrobex.sdk.expandable.CreativeRegistry;
import com.torrobex.sdk.expandable.ExpandableBanner;
import com.torrobex.sdk.util.Logger;

public class ContentView extends RelativeLayout {
    private String key = null;
    private String slotId = null;
    private long lastStartTime = 0;
    private ADProfile profile = null;
    private ContentADHelper.TransientProperties properties = null;

    private Activity activity = null;
    private ExpandableBanner adView = null;

    /**
     * Stop and replay callbacks report nothing; the other four each send one tracker event.
     */
    private CardFactory.CardEventAdapter adListener = new CardFactory.CardEventAdapter() {
        public void onStart() {
            reportEvent(EventType.IMPRESSION);
        }

        public void onStop() {
        }

        public void onClick() {
            reportEvent(EventType.CLICK);
        }

        public void onMute() {
            reportEvent(EventType.MUTE);
        }

        public void onUnmute() {
            reportEvent(EventType.UNMUTE);
        }

        public void onReplay() {
        }
    };

    public ContentView(Context context) {
        super(context);
        // The context must be an Activity, because the cast fails for any other context.
        activity = (Activity) context;
    }


    public void stop() {
        if (adView != null) {
            boolean result = adView.tryStop();
            if (result && SdkConfig.isDevelopment) {
                Logger.debug(String.format("StreamView Stop[%d][p_%d]",
                        profile.getAdId(), properties.getPosition()));
            }
        }
    }

    public void start() {
        if (adView != null) {
            boolean result = adView.tryStart();
            if (result && SdkConfig.isDevelopment) {
                Logger.debug(String.format("StreamView Start[%d][p_%d]",
                        profile.getAdId(), properties.getPosition()));
            }
        }
    }

    public void bind(String key, String slotId, ADProfile profile, ContentADHelper.TransientProperties properties) {
        // Once release has cleared the activity, bind does nothing.
        if (activity != null) {
            this.key = key;
            this.slotId = slotId;
            this.profile = profile;
            this.properties = properties;
            this.lastStartTime = System.currentTimeMillis();

            // The banner is created only once, so binding again updates the fields but keeps the
            // first card and its first properties.
            if (adView == null) {
                CardFactory factory = CreativeRegistry.getFactory(this.profile.getFormat());
                // When no factory is registered for the format, adView stays null and start, stop
                // and release skip the card.
                if (factory != null) {
                    adView = (ExpandableBanner) factory.createView(activity, SceneType.STREAM, this.profile, adListener);
                    adView.setTransientProperties(properties);
                    adView.attachTo(this);
                }
            }
        }
    }

    private void reportEvent(EventType event) {
        if (profile != null) {
            EventTracker tracker = EventTracker.getInstance(activity);
            // The index sent is fixed at 1, and properties must already be bound, because its key
            // is read here.
            tracker.trackEvent(profile.getAdId(), 1, this.key, this.properties.getKey(), "*", event);
        }
    }

    public void release() {
        if (adView != null) {
            // release card objects
            adView.tryStop();
            adView.release();
        }
        if (activity != null) {
            try {
                // Any exception from removing child views is logged in development builds and
                // otherwise ignored, so release still finishes.
                removeAllViews();
            } catch (Exception e) {
                if (SdkConfig.isDevelopment) {
                    Logger.error(e);
                }
            }
            activity = null;
        }
    }
}
