/*
 * Creates banner ad views for one placement. requestAD records the request with an increasing
 * index, returns a BannerAD at once and asks AdManager for a profile in the background. When the
 * profile arrives, the banner is filled on the UI thread and kept as the current banner, so
 * destory can tear it down. When the device limits ad tracking, no request is made.
 */
package com.torrobex.sdk;

import android.app.Activity;

import com.torrobex.sdk.ads.AdManager;
import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.ads.VideoPlayer;
import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.util.DeviceUtil;
import com.torrobex.sdk.util.Logger;

public class BannerADHelper {

  private Activity activity = null;
  private String placementId = null;
  private AdManager adRequester = null;
  private VideoPlayer videoPlayer = null;
  private boolean adEnabled = true;
  private BannerAD bannerAd = null;
  private int requestIndex = 0;

  public BannerADHelper(Activity activity, String placementId) {
    this.activity = activity;
    this.placementId = placementId;
    adRequester = EventTracker.getInstance(this.activity).getAdManager();
    this.videoPlayer = new VideoPlayer(activity);
    // Read once at construction, so a later change to the limit setting is not seen by this
    // helper.
    this.adEnabled = !DeviceUtil.isLimitAdTracking();
    this.requestIndex = 0;
  }

  public void destory() {
    this.activity = null;

    if (null != bannerAd) {
      bannerAd.destroy();
      bannerAd = null;
    }
  }

  /**
   * Returns null when ads are disabled or setting up the request throws; otherwise the banner
   * stays empty until its profile arrives.
   */
  public BannerAD requestAD() {
    BannerAD bv = null;

    if (!adEnabled) {
      return null;
    }

    try {
      //Record request
      EventTracker.getInstance(activity).recordRequest(placementId, requestIndex++);
      final BannerAD banner = new BannerAD(activity, videoPlayer);

      adRequester.requestProfileWithListener(
            placementId, 1, new AdManager.LoadListener() {
            @Override
            public void onReady(final ADProfile profile) {
              // After destory clears the activity, a profile that arrives late is dropped instead
              // of applied.
              if (null != activity) {
                activity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    if (null != banner) {
                      banner.updateView(profile, placementId);
                      // Only a banner that received a profile is kept for destory.
                      bannerAd = banner;
                    }
                  }
                });
              }
            }
            @Override
            public void onFailed() {
              if (SdkConfig.isDevelopment) {
                Logger.debug(String.format("Failed to request banner ad for placement : %s", placementId));
              }
            }
          }, null);

      bv = banner;
    } catch (Exception e) {
      if (SdkConfig.isDevelopment) {
        Logger.error(e);
      }
    }

    return bv;
  }
}
