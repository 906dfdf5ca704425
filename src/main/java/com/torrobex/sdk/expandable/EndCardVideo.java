/*
 * Plays a video ad and, once playback passes a trigger time, slides an end-card image up from the
 * bottom of the body over the video. The trigger comes from the PRESENTATION_TIME1 config value
 * or, when that is absent, three seconds before the video ends. attachTo builds and stacks the
 * views and registers progress callbacks in trackedViews. endCardShown limits the slide-in to once
 * per showing, and onVisible clears it. On hide, depending on resumeOnShow, the card either stays
 * up and later slides back down through endCardRunnable, or is stopped and hidden at once.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.ConfigKey;
import com.torrobex.sdk.model.ADProfile.ImageAsset;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.cardkit.FixedSizeImageView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class EndCardVideo extends AdCardBase {

  protected FixedSizeImageView endCardView = null;
  // Playback position, in ms, at which the end card is shown
  private int triggerTime = 0;
  private boolean endCardShown = false;
  /**
   * Slides the end card down by its own height over 500 ms, back below the bottom edge, then calls
   * onEndCardShown. A cancelled animation jumps straight to the same end position, so the card
   * never rests halfway.
   */
  private Runnable endCardRunnable = new Runnable() {
    @Override
    public void run() {
      final int eCardHeight = getEndCardHeight();
      ViewPropertyAnimator.animate(endCardView)
          .translationY(eCardHeight)
          .setDuration(500L)
          .setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
              onEndCardShown();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
              ViewHelper.setTranslationY(endCardView, eCardHeight);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
          });
    }
  };

  public EndCardVideo(Activity host, SceneType sceneType, ADProfile profile, CardFactory.CardEventListener eventListener) {
    super(host, sceneType, profile, eventListener);

    // Without the config, a 30000 ms video gives a trigger of 27000 ms.
    if(!profile.hasConfig(ConfigKey.PRESENTATION_TIME1)) {
      ADProfile.VideoAsset vAsset = (ADProfile.VideoAsset) profile.getAsset(AssetSlot.VIDEO);
      triggerTime = vAsset.getDuration() - 3000;
    }
    else {
      triggerTime = profile.getConfigValue(ConfigKey.PRESENTATION_TIME1);
    }
  }

  /**
   * Scales the ENDCARD1 image's aspect ratio to the body width. For example, a width of 720 with a
   * 600x250 image gives 720 / 600 * 250 = 300; the float cast keeps the ratio from truncating to
   * 1.
   */
  private int getEndCardHeight() {
    int width = getBodyWidth();
    ImageAsset eCardSpec = (ImageAsset) profile.getAsset(AssetSlot.ENDCARD1);
    return (int) ((float) width / eCardSpec.getWidth() * eCardSpec.getHeight());
  }

  private FixedSizeImageView createEndCard() {
    int width = getBodyWidth();
    int height = getEndCardHeight();

    LayoutParams eCardParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
    eCardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    eCardParams.leftMargin = eCardParams.rightMargin = getSideMargin();

    FixedSizeImageView endCard = new FixedSizeImageView(activity, width, height);
    endCard.setScaleType(ScaleType.FIT_START);
    endCard.setLayoutParams(eCardParams);
    loadImage(AssetSlot.ENDCARD1, endCard);

    return endCard;
  }

  private FixedSizeImageView createCoverView() {
    FixedSizeImageView coverView = new FixedSizeImageView(activity, getBodyWidth(), getBodyHeight());
    coverView.setScaleType(ScaleType.FIT_START);
    coverView.setLayoutParams(createCoverLayoutParams());
    return coverView;
  }

  /**
   * These params use the explicit body width and height, not MATCH_PARENT, and are shared in shape
   * by the background and cover through separate calls.
   */
  private LayoutParams createCoverLayoutParams() {
    LayoutParams params = new LayoutParams(getBodyWidth(), getBodyHeight());
    params.leftMargin = params.rightMargin = getSideMargin();
    return params;
  }

  @Override
  public void attachTo(RelativeLayout parent) {
    super.attachTo(parent);

    backgroundView = createBackgroundView(getBodyWidth(), getBodyHeight());
    backgroundView.setLayoutParams(createCoverLayoutParams());

    coverView = createCoverView();

    loadImage(AssetSlot.COVER, coverView);

    // The end card starts GONE, so it appears only once the progress callback reaches triggerTime.
    endCardView = createEndCard();
    endCardView.setOnClickListener(clickListener);
    endCardView.setVisibility(View.GONE);

    skipButton = createSkipButton();

    extraView = createExtraView();

    parent.addView(backgroundView);
    parent.addView(coverView);
    parent.addView(endCardView);
    parent.addView(skipButton);
    if(extraView != null) {
      parent.addView(extraView);
    }

    if(hasVideo) {
      countdownView = createCountdownView();
      ADProfile.VideoAsset vAsset = (ADProfile.VideoAsset) profile.getAsset(AssetSlot.VIDEO);
      int duration = vAsset.getDuration();
      countdownView.setText(String.format("%d sec", (int) Math.floor(duration / 1000)));
      parent.addView(countdownView);

      countdownCallback = new ProgressCallback() {
        @Override
        public void onProgress(int milliseconds) {
          if(videoPlayer != null && videoPlayer.isAttached(tag)) {
            updateCountdown(milliseconds);
          }
        }

        @Override
        public void onFinished() {
        }
      };
      trackedViews.add(countdownCallback);
    }

    // Acts on the first progress tick at or past triggerTime while this card holds the player. The
    // card is first moved one height below its bottom-aligned spot and made visible, then slid up
    // by that height over 1000 ms to rest at 0; a cancelled animation snaps it to 0.
    endCardCallback = new ProgressCallback() {
      @Override
      public void onProgress(int milliseconds) {
        if (videoPlayer != null && videoPlayer.isAttached(tag) && milliseconds >= triggerTime && !endCardShown) {
          final int eCardHeight = getEndCardHeight();
          endCardView.setVisibility(View.GONE);
          ViewHelper.setTranslationY(endCardView, eCardHeight);
          endCardView.setVisibility(View.VISIBLE);
          ViewPropertyAnimator.animate(endCardView)
              .translationYBy(-eCardHeight)
              .setDuration(1000L)
              .setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {
                  ViewHelper.setTranslationY(endCardView, 0);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
              });

          // The flag is set at once, not when the animation ends, so further progress ticks during
          // the slide do not restart it.
          endCardShown = true;
        }
      }

      @Override
      public void onFinished() {
      }
    };

    trackedViews.add(endCardCallback);
    trackedViews.add(skipButton);
    if (extraView != null) {
      trackedViews.add(extraView);
    }
  }

  @Override
  protected void onVisible() {
    super.onVisible();
    startVideo();
    // Hiding the end card and clearing the flag let it slide in again on each new showing.
    endCardView.setVisibility(View.GONE);
    endCardShown = false;
  }

  @Override
  protected void onHidden() {
    super.onHidden();

    pauseVideo();
    // Any slide-down still pending from an earlier hide is dropped first, so at most one is ever
    // queued.
    handler.removeCallbacks(endCardRunnable);

    // resumeOnShow is consumed here: the end card stays visible and slides away after 2000 ms;
    // otherwise the video is stopped and the card hidden at once.
    if(resumeOnShow) {
      resumeOnShow = false;
      endCardView.setVisibility(View.VISIBLE);
      handler.postDelayed(endCardRunnable, 2000);
    }
    else {
      stopVideo();
      endCardView.setVisibility(View.GONE);
    }
  }

  private void updateCountdown(int milliseconds) {
    ADProfile.VideoAsset vAsset = (ADProfile.VideoAsset) profile.getAsset(AssetSlot.VIDEO);
    int remain = vAsset.getDuration() - milliseconds;
    countdownView.setText(String.format("%d sec", (int) Math.floor(remain / 1000)));
  }

  public static class EndCardFactory implements CardFactory {
    @Override
    public AdCard createView(Activity host, SceneType sceneType, ADProfile profile, CardEventListener eventListener) {
      return new EndCardVideo(host, sceneType, profile, eventListener);
    }
  }
}
