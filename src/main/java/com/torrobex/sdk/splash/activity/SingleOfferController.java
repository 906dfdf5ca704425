package com.torrobex.sdk.splash.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.torrobex.sdk.SplashAD;
import com.torrobex.sdk.SplashAdActivity;
import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.expandable.AdCard;
import com.torrobex.sdk.expandable.CardFactory;
import com.torrobex.sdk.expandable.CreativeRegistry;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.tracker.EventType;

/**
 * The single-offer splash: one card of the profile's format, full screen, until it is closed.
 */
public class SingleOfferController implements SplashAdActivity.IAdActivity {

    private FragmentActivity activity = null;
    private ADProfile profile = null;
    private String placement = null;
    private String adKey = null;
    private AdCard card = null;
    private boolean closing = false;

    public SingleOfferController(final FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // must come before setContentView, or Android rejects the window feature
        this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle extras = this.activity.getIntent().getExtras();
        this.profile = extras.getParcelable("PROFILE");
        this.placement = extras.getString("PLACEMENT");
        // e.g. "home_1700000000000"; every event of this showing shares the key
        this.adKey = String.format("%s_%d", placement, System.currentTimeMillis());

        RelativeLayout rootLayout = new RelativeLayout(this.activity);
        rootLayout.setBackgroundColor(Color.BLACK);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.card = CreativeRegistry.getFactory(profile.getFormat()).createView(activity,
                SceneType.SPLASH, profile, new CardFactory.CardEventAdapter() {
                    @Override
                    public void onStart() {
                        trackEvent(EventType.IMPRESSION);
                    }

                    @Override
                    public void onClick() {
                        trackEvent(EventType.CLICK);
                    }

                    @Override
                    public void onMute() {
                        trackEvent(EventType.MUTE);
                    }

                    @Override
                    public void onUnmute() {
                        trackEvent(EventType.UNMUTE);
                    }
                });
        this.card.attachTo(rootLayout);
        this.activity.setContentView(rootLayout);
    }

    private void trackEvent(EventType event) {
        // always index 1 and the shared "*" trigger
        EventTracker.getInstance(activity).trackEvent(profile.getAdId(), 1, placement, adKey, "*", event);
    }

    @Override
    public void onStart() {
        // onResume follows onStart, so the first showing calls tryStart twice
        this.card.tryStart();
    }

    @Override
    public void onResume() {
        this.card.tryStart();
    }

    @Override
    public void onPause() {
        this.card.tryStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onBackPressed() {
        // the flag makes onClosed fire only once, even if back is pressed again before finish
        // takes effect
        if (!this.closing) {
            this.closing = true;
            SplashAD.SplashAdListener listener = EventTracker.getInstance(this.activity).getSplashListener();
            if (null != listener) {
                listener.onClosed();
            }
            this.activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        // released before the activity is dropped
        this.card.release();
        this.activity = null;
    }
}
