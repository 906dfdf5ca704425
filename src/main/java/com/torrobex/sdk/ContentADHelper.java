/*
 * Supplies ad views for the pages of a ViewPager in one placement and starts and stops them as
 * pages are selected. requestAD records the first request per page position, then reuses the
 * cached ContentView for that position or builds one from a profile that AdManager returns for the
 * current place counter; the counter moves on only when a view is built. Selecting a page stops
 * the previous page's view and starts the new one, and stop() also cancels requests for the
 * current place. Holders are keyed by page position and each tracks whether its view is started,
 * so start and stop are not repeated.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;

import com.torrobex.sdk.ads.AdManager;
import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.cardkit.ContentView;
import com.torrobex.sdk.util.Logger;

public class ContentADHelper implements ViewPager.OnPageChangeListener {

  private Activity activity = null;
  private SparseArray<ADHolder> holders = null;
  private String placement = null;
  private int place = 0;
  private AdManager adRequester = null;
  /**
   * -1 means no page selected yet; start and stop then find no holder and do nothing.
   */
  private int currentPosition = -1;
  private String sessionKey = null;
  /**
   * Positions already counted by recordRequest, so revisiting a page records no second request.
   */
  private SparseBooleanArray requested = null;

  class ADHolder {
    public ContentView mView;
    public TransientProperties mProps = null;
    public boolean mReady;
    public boolean mIsStart;
    public int mPosition;

    public ADHolder(ContentView v, TransientProperties props, int position) {
      mView = v;
      mProps = props;
      mPosition = position;
      mReady = false;
    }

    public void destroy() {
      if (null != mView) {
        mView.release();
        mView = null;
      }
    }
  }

  public ContentADHelper(Activity activity, String placement) {
    this.activity = activity;
    this.placement = placement;

    holders = new SparseArray<ADHolder>();
    place = 1;
    adRequester = EventTracker.getInstance(this.activity).getAdManager();
    // Placement plus creation time, e.g. placement "feed" at time 1234 gives "feed_1234"; it
    // prefixes every TransientProperties key.
    sessionKey = this.placement + "_" + String.valueOf(System.currentTimeMillis());
    requested = new SparseBooleanArray();
  }

  /**
   * Releases every cached view; the holders themselves stay in the array with their view cleared.
   */
  public synchronized void destroy() {
    for (int i = 0; i < holders.size(); i++) {
      int key = holders.keyAt(i);

      if (null != holders.get(key)) {
        holders.get(key).destroy();
      }
    }
  }

  public void setActive() {
    EventTracker.getInstance(activity).setActivePlacement(placement);
  }

  private void closePlacement() {
    adRequester.cancelRequest(placement, place);
  }

  public synchronized View requestAD(int position) {
    // An unseen position reads as false, so only the first call for each position records a
    // request.
    if (!requested.get(position)) {
      requested.put(position, true);
      EventTracker.getInstance(activity).recordRequest(placement, place);
    }

    ADHolder holder = holders.get(position);
    ContentView view = null;

    if (null != holder) {
      view = holder.mView;
    } else {
      try {
        ADProfile profile = adRequester.getProfile(placement, place, null);

        // Without a profile nothing is cached, so the next call for this position asks again.
        if (null != profile) {
          view = new ContentView(activity);
          TransientProperties props = new TransientProperties(sessionKey, position, place);
          view.bind(placement, sessionKey, profile, props);

          holders.put(position, new ADHolder(view, props, position));
          // Advanced only after a view is built, so each view gets its own place number and the
          // next build asks for the next place.
          place++;
        }
      } catch (Exception e) {
        if (SdkConfig.isDevelopment) {
          Logger.error(e);
        }
        view = null;
      }
    }

    return view;
  }

  public void start() {
    startHolder(currentPosition);
  }

  public void stop() {
    stopHolder(currentPosition);
    closePlacement();
  }

  @Override
  public void onPageScrollStateChanged(int status) {
  }

  @Override
  public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int pos) {
    // On the first selection there is no earlier page to stop.
    if (currentPosition != -1) {
      stopHolder(currentPosition);
    }

    currentPosition = pos;
    startHolder(pos);
  }

  synchronized private void startHolder(int position) {
    ADHolder holder = holders.get(position);

    if (null != holder && !holder.mIsStart) {
      holder.mView.start();
      holder.mIsStart = true;
    }
  }

  synchronized private void stopHolder(int position) {
    ADHolder holder = holders.get(position);

    if (null != holder && holder.mIsStart) {
      holder.mView.stop();
      holder.mIsStart = false;
    }
  }

  /**
   * Per-view data handed to ContentView.bind: a key built from the session key and page position,
   * the page position and place number, and an engaged flag the view can set.
   */
  public static class TransientProperties {

    public final static int INVALID_POSITION = -1;
    public final static int INVALID_PLACE = -1;

    private String key = null;
    private int position = INVALID_POSITION;
    private int place = INVALID_PLACE;
    private boolean engaged = false;

    public TransientProperties(String parentId, int position, int place) {
      // E.g. parentId "feed_1234" and position 3 give the key "feed_1234_3".
      this.key = parentId + "_" + position;
      this.position = position;
      this.place = place;
      this.engaged = false;
    }

    public String getKey() {
      return key;
    }

    public int getPosition() {
      return position;
    }

    public int getPlace() {
      return place;
    }

    public boolean isEngaged() {
      return engaged;
    }

    public void setEngaged(boolean engaged) {
      this.engaged = engaged;
    }
  }
}
