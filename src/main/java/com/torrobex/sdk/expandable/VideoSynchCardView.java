/*
 * Shows a video ad card whose end-card images appear one after another at playback times taken
 * from the profile's configuration. The constructor builds the list of presentation times.
 * attachTo stacks the background, cover, tap layer, a white overlay, the end cards and the
 * buttons. It then registers a progress callback that advances cardIndex as playback passes each
 * time, fading in middle cards and flipping to the last one. That callback and the visibility
 * hooks share presentationTimes, endCards, cardIndex, finalCardShown and animator; the hooks
 * cancel any running animation and reset to the first card.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.layout.ScreenLayout;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.cardkit.FixedSizeImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

public class VideoSynchCardView extends AdCardBase {
  /**
   * Times compared against playback progress in milliseconds, one per end card. Entry i belongs to
   * endCards entry i because both lists are filled from ENDCARD1 to ENDCARD3 in the same order,
   * skipping absent slots.
   */
  private ArrayList<Integer> presentationTimes = null;
  private ArrayList<FixedSizeImageView> endCards = null;
  private View overlay = null;
  /**
   * The most recently started end-card animation, kept so cancelAnimation can stop it when
   * visibility changes; null until the first transition.
   */
  private ViewPropertyAnimator animator = null;
  /**
   * Set once the last end card is reached, after which the progress callback only waits for
   * playback to restart near zero.
   */
  private boolean finalCardShown = false;
  /**
   * Index of the end card currently shown, or -1 when the profile has no end cards;
   * updateEndCardVisibility shows only this index.
   */
  private int cardIndex = -1;

  public VideoSynchCardView(final Activity activity, SceneType sceneType, ADProfile profile,
      CardFactory.CardEventListener listener) {
    super(activity, sceneType, profile, listener);
    initPresentationTimes();
  }

  /**
   * Expects the VIDEO slot to hold a VideoAsset; the cast throws ClassCastException otherwise.
   */
  private int getVideoDuration() {
    ADProfile.VideoAsset video = (ADProfile.VideoAsset) profile.getAsset(AssetSlot.VIDEO);
    return video.getDuration();
  }

  @Override
  protected boolean usesVideoCard() {
    return true;
  }

  private void initPresentationTimes() {
    // Each configured time is floored to a whole number before it is stored.
    presentationTimes = new ArrayList<Integer>();
    if (profile.hasAsset(ADProfile.AssetSlot.ENDCARD1)) {
      double time = profile.getConfigValue(ADProfile.ConfigKey.PRESENTATION_TIME1);
      presentationTimes.add(Integer.valueOf((int) Math.floor(time)));
    }
    if (profile.hasAsset(ADProfile.AssetSlot.ENDCARD2)) {
      double time = profile.getConfigValue(ADProfile.ConfigKey.PRESENTATION_TIME2);
      presentationTimes.add(Integer.valueOf((int) Math.floor(time)));
    }
    if (profile.hasAsset(ADProfile.AssetSlot.ENDCARD3)) {
      double time = profile.getConfigValue(ADProfile.ConfigKey.PRESENTATION_TIME3);
      presentationTimes.add(Integer.valueOf((int) Math.floor(time)));
    }
    if (presentationTimes.size() > 0) {
      cardIndex = 0;
      // a zero presentation time after the first card is spread evenly over the video duration
      int duration = getVideoDuration();
      // With two end cards, times [5, 0] and a 20000 ms video, entry 1 becomes floor(1/2 * 20000)
      // = 10000, so the second card appears halfway through. The first entry keeps its value even
      // when it is zero.
      for (int i = 0; i < presentationTimes.size(); i++) {
        if (i > 0 && presentationTimes.get(i) == 0) {
          int time = (int) Math.floor(((float) i / presentationTimes.size()) * duration);
          presentationTimes.set(i, time);
        }
      }
    } else {
      cardIndex = -1;
    }
  }

  @Override
  protected int getBodyHeight() {
    int height = 0;
    // Ad types not listed here leave the height at 0.
    switch (adType) {
      case MULTIOFFER:
        height = bodySizes.getSize(ScreenLayout.Dimension.MO_VIDEO_SYNCHCARD_BODY_HEIGHT);
        break;
      case SPLASH:
        height = bodySizes.getSize(ScreenLayout.Dimension.SO_VIDEO_SYNCHCARD_BODY_HEIGHT);
        break;
      case VIEW:
        height = bodySizes.getSize(ScreenLayout.Dimension.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT);
        break;
    }
    return height;
  }

  /**
   * Height of a single end card, also used for the white overlay so the two line up at the bottom
   * of the layout.
   */
  private int getCardHeight() {
    int height = 0;
    switch (adType) {
      case MULTIOFFER:
        height = bodySizes.getSize(ScreenLayout.Dimension.MO_VIDEO_SYNCHCARD_CARD_HEIGHT);
        break;
      case SPLASH:
        height = bodySizes.getSize(ScreenLayout.Dimension.SO_VIDEO_SYNCHCARD_CARD_HEIGHT);
        break;
      case VIEW:
        height =
            bodySizes.getSize(ScreenLayout.Dimension.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT);
        break;
    }
    return height;
  }

  /**
   * Image view sized to the whole card body and anchored top-left by FIT_START; used for both the
   * cover and the tap layer.
   */
  private FixedSizeImageView createCoverView() {
    FixedSizeImageView view = new FixedSizeImageView(activity, getBodyWidth(), getBodyHeight());
    view.setScaleType(ImageView.ScaleType.FIT_START);
    return view;
  }

  private RelativeLayout.LayoutParams createFullLayoutParams() {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    params.leftMargin = params.rightMargin = getSideMargin();
    return params;
  }

  private ArrayList<FixedSizeImageView> createEndCardViews() {
    AssetSlot[] slots = new AssetSlot[] {AssetSlot.ENDCARD1, AssetSlot.ENDCARD2, AssetSlot.ENDCARD3};
    int width = getBodyWidth();
    int height = getCardHeight();
    ArrayList<FixedSizeImageView> views = new ArrayList<FixedSizeImageView>();
    for (AssetSlot slot : slots) {
      if (profile.hasAsset(slot)) {
        // Each end card spans the width minus the side margins and sits at the bottom, directly
        // above the overlay in drawing order.
        RelativeLayout.LayoutParams params =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.leftMargin = params.rightMargin = getSideMargin();

        FixedSizeImageView view = new FixedSizeImageView(activity, width, height);
        view.setScaleType(ImageView.ScaleType.FIT_START);
        view.setLayoutParams(params);
        // Tapping an end card runs the same click handling as the tap layer.
        view.setOnClickListener(clickListener);
        loadImage(slot, view);

        views.add(view);
      }
    }
    return views;
  }

  @Override
  public void attachTo(RelativeLayout layout) {
    super.attachTo(layout);

    backgroundView = createBackgroundView(getBodyWidth(), getBodyHeight());
    backgroundView.setLayoutParams(createFullLayoutParams());

    coverView = createCoverView();
    coverView.setLayoutParams(createFullLayoutParams());
    loadImage(AssetSlot.COVER, coverView);

    // The tap layer is a second cover-sized view above the cover, dimmed with a mostly transparent
    // black (alpha 50 of 255), and it carries the click listener.
    tapView = createCoverView();
    tapView.setLayoutParams(createFullLayoutParams());
    tapView.setBackgroundColor(Color.BLACK);
    tapView.getBackground().setAlpha(50);
    tapView.setOnClickListener(clickListener);

    // view cover the endcard sliding animation
    RelativeLayout.LayoutParams overlayParams =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getCardHeight());
    overlayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    overlayParams.leftMargin = overlayParams.rightMargin = getSideMargin();
    overlay = new View(activity);
    overlay.setBackgroundColor(Color.WHITE);
    // Stays invisible until the flip to the last card begins.
    overlay.setVisibility(View.INVISIBLE);
    overlay.setLayoutParams(overlayParams);

    endCards = createEndCardViews();
    // Runs before the views are added, so only the card at cardIndex starts visible.
    updateEndCardVisibility();

    closeButton = createCloseButton();
    skipButton = createSkipButton();
    infoView = createInfoView();

    // addView order sets drawing order: later views draw over earlier ones, so the end cards cover
    // the overlay and the buttons sit above everything.
    layout.addView(backgroundView);
    layout.addView(coverView);
    layout.addView(tapView);

    layout.addView(overlay);
    for (FixedSizeImageView endCard : endCards) {
      layout.addView(endCard);
    }

    layout.addView(closeButton);
    if (skipButton != null) {
      layout.addView(skipButton);
    }
    layout.addView(infoView);

    if (this.showCountdown) {
      countdownView = createCountdownView();
      ADProfile.VideoAsset video =
          (ADProfile.VideoAsset) profile.getAsset(AssetSlot.VIDEO);
      int videoDuration = video.getDuration();
      countdownView
          .setText(String.format("%d sec", (int) Math.floor(videoDuration / 1000)));

      layout.addView(countdownView);

      countdownCallback = new ProgressCallback() {
        @Override
        public void onProgress(int msesc) {
          // Progress is ignored unless the player is currently attached to this card's tag.
          if (videoPlayer != null && videoPlayer.isAttached(tag)) {
            updateCountdown(msesc);
          }
        }

        @Override
        public void onFinished() {}
      };

      trackedViews.add(countdownCallback);
    }

    // shows the end card that matches the current playback position
    endCardCallback = new ProgressCallback() {
      @Override
      public void onProgress(int msesc) {
        if (videoPlayer == null || !videoPlayer.isAttached(tag)) {
          return;
        }

        if (cardIndex == -1) { // no endcard to present
          return;
        }

        // Reaching the last index marks the cycle finished. With a single end card this happens on
        // the first callback, so that card stays shown until playback restarts.
        if (cardIndex == endCards.size() - 1) {
          finalCardShown = true;
        }

        // After the final card nothing changes until progress drops below 1000 ms, which is read
        // as the video starting again; the first card is then shown and the sequence begins anew.
        if (finalCardShown) {
          if (msesc < 1000) { // restart the presenting cycle
            cardIndex = 0;
            finalCardShown = false;
            updateEndCardVisibility();
          } else {
            return;
          }
        }

        // Advances at most one card per callback; the next card is due once progress reaches its
        // presentation time.
        final int delta = 1;
        if (cardIndex + delta < presentationTimes.size()
            && msesc >= presentationTimes.get(cardIndex + delta)) {
          // present next card
          cardIndex += delta;

          // The last of two or more cards is flipped in: the previous card rotates away by 90
          // degrees over 800 ms, then the new card, pre-rotated to 90, turns back to 0 over
          // another 800 ms.
          if (cardIndex == endCards.size() - 1 && endCards.size() != 1) {
            // last card
            overlay.setVisibility(View.VISIBLE);

            final View lastView = endCards.get(cardIndex - 1);
            final View currentView = endCards.get(cardIndex);

            animator =
                ViewPropertyAnimator.animate(lastView).rotationYBy(-90f).setDuration(800L).setListener(new Animator.AnimatorListener() {
                  @Override
                  public void onAnimationStart(Animator animation) {
                    // The incoming card is hidden and turned edge-on so it cannot show during the
                    // first half of the flip.
                    currentView.setVisibility(View.GONE);
                    ViewHelper.setRotationY(currentView, 90f);
                  }

                  @Override
                  public void onAnimationRepeat(Animator animation) {}

                  @Override
                  public void onAnimationEnd(Animator animation) {
                    // The outgoing card is hidden and its rotation reset, so it looks normal when
                    // the cycle restarts.
                    lastView.setVisibility(View.GONE);
                    ViewHelper.setRotationY(lastView, 0f);
                    currentView.setVisibility(View.VISIBLE);

                    // The second half stores its animator in the same field, so a visibility
                    // change can cancel it too.
                    animator =
                        ViewPropertyAnimator.animate(currentView).rotationYBy(-90f).setDuration(800L).setListener(new Animator.AnimatorListener() {
                          @Override
                          public void onAnimationStart(Animator animation) {}

                          @Override
                          public void onAnimationRepeat(Animator animation) {}

                          @Override
                          public void onAnimationEnd(Animator animation) {}

                          @Override
                          public void onAnimationCancel(Animator animation) {}
                        });
                  }

                  @Override
                  public void onAnimationCancel(Animator animation) {
                    // On cancel both cards return to a neutral state, and the following
                    // updateEndCardVisibility decides which one is shown.
                    ViewHelper.setRotationY(lastView, 0f);
                    currentView.setVisibility(View.GONE);
                    ViewHelper.setRotationY(currentView, -90f);
                  }
                });
          } else {
            // other cards: show the next card over the previous one
            final View view = endCards.get(cardIndex);

            // Middle cards fade in from transparent over 1500 ms on top of the previous card,
            // which stays visible underneath until the fade ends.
            ViewHelper.setAlpha(view, 0f);
            view.setVisibility(View.VISIBLE);

            animator =
                ViewPropertyAnimator.animate(view).alpha(1f).setDuration(1500L).setListener(new Animator.AnimatorListener() {
                  @Override
                  public void onAnimationStart(Animator animation) {}

                  @Override
                  public void onAnimationRepeat(Animator animation) {}

                  @Override
                  public void onAnimationEnd(Animator animation) {
                    // cardIndex is read when the fade ends rather than when it starts, so the card
                    // hidden is the one just before the index at that moment.
                    if (cardIndex > 0) {
                      endCards.get(cardIndex - 1).setVisibility(View.GONE);
                    }
                  }

                  @Override
                  public void onAnimationCancel(Animator animation) {}
                });
          }
        }
      }

      @Override
      public void onFinished() {}
    };

    trackedViews.add(endCardCallback);
    trackedViews.add(closeButton);
    if (skipButton != null) {
      trackedViews.add(skipButton);
    }
  }

  /**
   * Shows only the card at cardIndex and hides the rest; with cardIndex -1 every end card is
   * hidden. Does nothing before attachTo has created the cards.
   */
  private void updateEndCardVisibility() {
    if (endCards != null) {
      for (int i = 0; i < endCards.size(); i++) {
        if (i == cardIndex) {
          endCards.get(i).setVisibility(View.VISIBLE);
        } else {
          endCards.get(i).setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Only the most recently stored animator is cancelled.
   */
  private void cancelAnimation() {
    if (this.animator != null) {
      synchronized (this.animator) {
        this.animator.cancel();
      }
    }
  }

  @Override
  protected void onHidden() {
    // Stops the animation and the video, then resets to the first end card so the sequence starts
    // over when the card returns.
    super.onHidden();
    cancelAnimation();
    pauseVideo();
    cancelPendingTasks();

    finalCardShown = false;
    if (presentationTimes.size() > 0) {
      cardIndex = 0;
    } else {
      cardIndex = -1;
    }

    updateEndCardVisibility();
  }

  @Override
  protected void onVisible() {
    // Applies the same reset as onHidden, then resumes and starts the video, so a card that
    // becomes visible begins at its first end card.
    super.onVisible();
    cancelAnimation();
    resumeVideo();
    cancelPendingTasks();
    if (presentationTimes.size() > 0) {
      cardIndex = 0;
    } else {
      cardIndex = -1;
    }

    updateEndCardVisibility();

    startVideo();
  }

  /**
   * Shows the remaining whole seconds: with a 30000 ms video at 12400 ms, 17600 / 1000 gives "17
   * sec".
   */
  private void updateCountdown(int msec) {
    ADProfile.VideoAsset video = (ADProfile.VideoAsset) profile.getAsset(AssetSlot.VIDEO);
    int videoDuration = video.getDuration();
    int remaining = videoDuration - msec;
    countdownView
        .setText(String.format("%d sec", (int) Math.floor(remaining / 1000)));
  }

  /**
   * Creates a VideoSynchCardView for each profile passed to it.
   */
  public static class VideoSynchCardFactory implements CardFactory {
    @Override
    public AdCard createView(final Activity activity, SceneType sceneType, ADProfile profile,
        CardEventListener listener) {
      return new VideoSynchCardView(activity, sceneType, profile, listener);
    }
  }
}
