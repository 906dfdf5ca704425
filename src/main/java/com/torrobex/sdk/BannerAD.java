/*
 * A RelativeLayout that hosts one ad creative sized to the banner slot. updateView stores the
 * profile and placement, sizes the layout from ScreenLayout's banner dimensions, replaces any
 * previous children with a card built by the factory registered for the profile's format, and then
 * tells the listener the ad is ready. The card's start and click callbacks report impression and
 * click events through EventTracker, tagged with a session id that is renewed on each update.
 * onStart and onStop reach the card only after a profile and card exist, and destroy stops and
 * releases the card and drops the activity reference.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.ads.VideoPlayer;
import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.layout.ScreenLayout;
import com.torrobex.sdk.layout.ScreenLayout.Dimension;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.tracker.EventType;
import com.torrobex.sdk.expandable.AdCard;
import com.torrobex.sdk.expandable.CardFactory.CardEventListener;
import com.torrobex.sdk.expandable.CreativeRegistry;
import com.torrobex.sdk.util.Logger;

public class BannerAD extends RelativeLayout {

  private Activity activity = null;
  private ADProfile adProfile = null;
  private String placement = null;
  private String sessionId = null;
  private AdCard adRenderer = null;
  private BannerAdListener adListener = null;
  private ScreenLayout sizeHelper = null;
  private VideoPlayer videoPlayer = null;

  public BannerAD(Context context, VideoPlayer videoPlayer) {
    super(context);
    // The context must be an Activity; any other Context throws ClassCastException here.
    activity = (Activity) context;
    this.videoPlayer = videoPlayer;
    setupView();
  }

  private void setupView() {
    sizeHelper = ScreenLayout.getInstance(activity);

    setBackgroundColor(Color.TRANSPARENT);
  }

  public void setAdListener(BannerAdListener listener) {
    adListener = listener;
    // If updateView already set a profile before the listener arrives, onADReady fires at once, so
    // a late listener still learns the ad is ready.
    if (null != adProfile) {
      adListener.onADReady();
    }
  }

  public void updateView(ADProfile profile, String placement) {
    this.adProfile = profile;
    this.placement = placement;
    // The current time in milliseconds, renewed on every update, so the impression and click of
    // one creative share the same id.
    this.sessionId = String.valueOf(System.currentTimeMillis());

    LayoutParams lp = new LayoutParams(sizeHelper.getSize(Dimension.BANNER_WIDTH), sizeHelper.getSize(Dimension.BANNER_HEIGHT));
    setLayoutParams(lp);

    // Drops the previous creative's views before the new card is attached.
    removeAllViews();

    adRenderer = CreativeRegistry.getFactory(adProfile.getFormat()).createView(
          activity, SceneType.BANNER, adProfile, new CardEventListener() {
        @Override
        public void onStart() {
          reportImpression();
        }
        @Override
        public void onStop() {
          onRendererStopped();
        }
        @Override
        public void onMute() {
        }
        @Override
        public void onUnmute() {
        }
        @Override
        public void onReplay() {
        }
        @Override
        public void onClick() {
          reportClick();
        }
      });

    // The factory may return no card; in that case nothing is attached.
    if (null != adRenderer) {
      adRenderer.setVideoPlayer(videoPlayer);
      adRenderer.attachTo(this);
    }

    invalidate();

    if (null != adListener) {
      adListener.onADReady();
    }
  }

  private void reportImpression() {
    // Reached only from the card's onStart, and a card exists only after updateView has set
    // adProfile.
    EventTracker.getInstance(activity).trackEvent(
          adProfile.getAdId(), 1, placement, sessionId, "*", EventType.IMPRESSION);
  }

  private void onRendererStopped() {
  }

  private void reportClick() {
    if (null != activity && null != adProfile) {
      EventTracker.getInstance(activity).trackEvent(
            adProfile.getAdId(), 1, placement, sessionId, "*", EventType.CLICK);
    }
  }

  public void onStart() {
    if (null != activity && null != adProfile && null != adRenderer) {
      adRenderer.tryStart();
    }
  }

  public void onStop() {
    if (null != activity && null != adProfile && null != adRenderer) {
      adRenderer.tryStop();
    }
  }

  /**
   * The card is stopped before it is released; clearing activity afterwards turns later onStart
   * and onStop calls into no-ops.
   */
  public void destroy() {
    if (null != adRenderer) {
      adRenderer.tryStop();
      adRenderer.release();
    }

    if (null != activity) {
      try {
        removeAllViews();
      } catch (Exception e) {
        if (SdkConfig.isDevelopment) {
          Logger.error(e);
        }
      }

      activity = null;
    }
  }


  public interface BannerAdListener {
    public void onADReady();
  }
}
