/*
 * Holds the outcome of loading a splash ad and launches SplashAdActivity to show it. A loader
 * reports through setup, with one profile and placement or a list of profiles with their
 * placements, or through setLoadFailed; the listener may be set before or after, since setListener
 * replays an outcome already known. show registers the listener with EventTracker, starts the
 * activity with the profiles in the Intent extras and records when the splash was shown. release
 * unregisters the listener and drops the context and listener.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.model.ADProfile;

import java.util.ArrayList;

public class SplashAD {

  public static enum ActivityType {
    UNKNOWN,
    SINGLE_OFFER,
    MULTI_OFFER
  }

  public interface SplashAdListener {
    public void onLoaded();
    public void onLoadFailed();
    public void onClosed();
  }

  private Context context = null;
  /**
   * Only a default; the constructor always replaces it with the given type.
   */
  private ActivityType activityType = ActivityType.SINGLE_OFFER;
  private ArrayList<ADProfile> profiles = null;
  private ADProfile profile = null;
  private String placement = null;
  /**
   * Set by both setup and setLoadFailed; loadFailed tells which outcome it was.
   */
  private boolean ready = false;
  private boolean loadFailed = false;
  private SplashAdListener listener = null;
  private String[] placements = null;

  public SplashAD(Context context, ActivityType type) {
    this.context = context;
    this.activityType = type;
  }

  synchronized public void release() {
    EventTracker.getInstance(context).unregister(listener);
    context = null;
    listener = null;
  }

  synchronized public void setListener(SplashAdListener listener) {
    this.listener = listener;
    if (ready) {
      if (loadFailed) {
        this.listener.onLoadFailed();
        // A failure is final: right after the listener hears of it, release drops the context and
        // listener.
        release();
      } else {
        this.listener.onLoaded();
      }
    }
  }

  synchronized public void setLoadFailed() {
    ready = true;
    loadFailed = true;
    if (null != this.listener) {
      this.listener.onLoadFailed();
      release();
    }
  }

  synchronized public void setup(ArrayList<ADProfile> profiles, String[] placements) {
    ready = true;
    this.profiles = profiles;
    this.placements = placements;

    if (null != listener) {
      listener.onLoaded();
    }
  }

  synchronized public void setup(ADProfile p, String placement) {
    ready = true;
    this.profile = p;
    this.placement = placement;

    if (null != listener) {
      listener.onLoaded();
    }
  }

  public void show() {
    // Does nothing before an outcome arrives or after a failure.
    if (ready && !loadFailed) {
      EventTracker.getInstance(context).register(listener);

      // Every other type, UNKNOWN included, takes the multi-offer path and uses the list given to
      // the list form of setup.
      if (activityType == ActivityType.SINGLE_OFFER) {
        launchSingleOffer(profile, placement);
      } else {
        launchMultiOffer(profiles, placements);
      }
    }
  }

  private void launchMultiOffer(ArrayList<ADProfile> profiles, String[] placements) {
    // An empty list launches nothing; the listener is told the splash closed and this object is
    // released.
    if (profiles.size() == 0) {
      if (null != listener) {
        listener.onClosed();
      }
      release();
    } else {
      Intent intent = new Intent();
      intent.setClass(context, SplashAdActivity.class);
      Bundle bundle = new Bundle();
      // The type travels as its ordinal, e.g. MULTI_OFFER is 2, so the reader must map it back
      // with the same enum order.
      bundle.putInt("ACTIVITY_TYPE", ActivityType.MULTI_OFFER.ordinal());
      bundle.putStringArray("PLACEMENTS", placements);
      bundle.putParcelableArrayList("PROFILES", profiles);
      intent.putExtras(bundle);
      context.startActivity(intent);
      EventTracker.getInstance(context).recordSplashShown(System.currentTimeMillis());
    }
  }

  private void launchSingleOffer(ADProfile profile, String placement) {
    Intent intent = new Intent();
    intent.setClass(context, SplashAdActivity.class);
    Bundle bundle = new Bundle();
    bundle.putInt("ACTIVITY_TYPE", ActivityType.SINGLE_OFFER.ordinal());
    bundle.putParcelable("PROFILE", profile);
    bundle.putString("PLACEMENT", placement);
    intent.putExtras(bundle);
    context.startActivity(intent);
    // Recorded only after the activity has been started.
    EventTracker.getInstance(context).recordSplashShown(System.currentTimeMillis());
  }
}
