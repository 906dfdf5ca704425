/*
 * Builds a video ad card with a clickable custom image pinned to the bottom of a cover picture,
 * inside a RelativeLayout supplied by the caller. Sizes come from bodySizes, keyed by the scene
 * type in adType, so MULTIOFFER, SPLASH and VIEW each get their own body and card heights.
 * attachTo creates the views, stacks them in the parent, and registers the countdown, skip button
 * and extra view in trackedViews. After that, visibility changes drive playback: the video starts
 * when the card is shown and pauses when it is hidden.
 */
package com.torrobex.sdk.expandable;

import static com.torrobex.sdk.layout.ScreenLayout.Dimension.*;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.cardkit.FixedSizeImageView;

public class CustomVideoCard extends AdCardBase {

  private FixedSizeImageView customCardView = null;
  private View dividerView = null;

  public CustomVideoCard(Activity host, SceneType sceneType, ADProfile profile, CardFactory.CardEventListener eventListener) {
    super(host, sceneType, profile, eventListener);
  }

  @Override
  protected boolean usesVideoCard() {
    return true;
  }

  /**
   * Scene types other than the three listed leave the body height at 0.
   */
  @Override
  protected int getBodyHeight() {
    int bodyHeight = 0;
    switch(adType) {
      case MULTIOFFER:
        bodyHeight = bodySizes.getSize(MO_VIDEO_CUSTOMCARD_BODY_HEIGHT);
        break;
      case SPLASH:
        bodyHeight = bodySizes.getSize(SO_VIDEO_CUSTOMCARD_BODY_HEIGHT);
        break;
      case VIEW:
        bodyHeight = bodySizes.getSize(FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT);
        break;
    }
    return bodyHeight;
  }

  /**
   * Height of the bottom strip, used by both the custom card and the white divider so they cover
   * the same band; scene types not listed give 0.
   */
  private int getCardHeight() {
    int cardHeight = 0;
    switch(adType) {
      case MULTIOFFER:
        cardHeight = bodySizes.getSize(MO_VIDEO_CUSTOMCARD_CARD_HEIGHT);
        break;
      case SPLASH:
       cardHeight = bodySizes.getSize(SO_VIDEO_CUSTOMCARD_CARD_HEIGHT);
        break;
      case VIEW:
        cardHeight = bodySizes.getSize(FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT);
        break;
    }
    return cardHeight;
  }

  private FixedSizeImageView createCoverView() {
    FixedSizeImageView coverView = new FixedSizeImageView(activity, getBodyWidth(), getBodyHeight());
    coverView.setScaleType(ScaleType.FIT_START);
    return coverView;
  }

  /**
   * Each call returns a fresh params object, so the background and the cover each get their own;
   * MATCH_PARENT fills the parent minus the side margins.
   */
  private LayoutParams createCoverLayoutParams() {
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    params.leftMargin = params.rightMargin = getSideMargin();
    return params;
  }

  /**
   * Returns null when the profile has no CUSTOMCARD asset, and attachTo checks for that before
   * adding it. Otherwise the card is bottom-aligned at the card height and forwards taps to
   * clickListener.
   */
  private FixedSizeImageView createCustomCard() {
    FixedSizeImageView card = null;
    int width = getBodyWidth();
    int height = getCardHeight();

    if(profile.hasAsset(AssetSlot.CUSTOMCARD)) {

      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      params.leftMargin = params.rightMargin = getSideMargin();

      card = new FixedSizeImageView(activity, width, height);
      card.setScaleType(ScaleType.FIT_START);
      card.setLayoutParams(params);
      card.setOnClickListener(clickListener);

      loadImage(ADProfile.AssetSlot.CUSTOMCARD, card);
    }

    return card;
  }

  @Override
  public void attachTo(RelativeLayout parent) {
    super.attachTo(parent);

    backgroundView = createBackgroundView(getBodyWidth(), getBodyHeight());
    backgroundView.setLayoutParams(createCoverLayoutParams());

    coverView = createCoverView();
    coverView.setLayoutParams(createCoverLayoutParams());
    loadImage(AssetSlot.COVER, coverView);

    // The divider sits in the same bottom band and is added just before the card, so the card
    // draws over it; without a card asset the band stays plain white.
    LayoutParams dividerParmas = new LayoutParams(LayoutParams.MATCH_PARENT, getCardHeight());
    dividerParmas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    dividerParmas.leftMargin = dividerParmas.rightMargin = getSideMargin();
    dividerView = new View(activity);
    dividerView.setBackgroundColor(Color.WHITE);
    dividerView.setLayoutParams(dividerParmas);

    customCardView = createCustomCard();

    skipButton = createSkipButton();

    extraView = createExtraView();

    // Add order sets the drawing order, back to front: background, cover, divider, card, skip
    // button, extra view, and the countdown last.
    parent.addView(backgroundView);
    parent.addView(coverView);
    parent.addView(dividerView);
    if (customCardView != null) {
      parent.addView(customCardView);
    }
    parent.addView(skipButton);
    if (extraView != null) {
      parent.addView(extraView);
    }

    if(hasVideo) {
      countdownView = createCountdownView();
      ADProfile.VideoAsset vAsset = (ADProfile.VideoAsset) profile.getAsset(AssetSlot.VIDEO);
      int duration = vAsset.getDuration();
      // Integer division truncates first, so a 15500 ms video shows "15 sec".
      countdownView.setText(String.format("%d sec", (int) Math.floor(duration / 1000)));
      parent.addView(countdownView);

      countdownCallback = new ProgressCallback() {
        @Override
        public void onProgress(int milliseconds) {
          // Progress is ignored unless the player is attached to this card's tag, so another
          // card's playback cannot change this countdown.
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

    trackedViews.add(skipButton);
    if (extraView != null) {
      trackedViews.add(extraView);
    }
  }

  @Override
  protected void onVisible() {
    super.onVisible();
    startVideo();
  }

  @Override
  protected void onHidden() {
    super.onHidden();
    pauseVideo();
  }

  private void updateCountdown(int milliseconds) {
    ADProfile.VideoAsset vAsset = (ADProfile.VideoAsset) profile.getAsset(AssetSlot.VIDEO);
    // For example, a 30000 ms video at 12400 ms elapsed leaves 17600, shown as "17 sec".
    int remain = vAsset.getDuration() - milliseconds;
    countdownView.setText(String.format("%d sec", (int) Math.floor(remain / 1000)));
  }

  public static class CustomCardFactory implements CardFactory {
    @Override
    public AdCard createView(Activity host, SceneType sceneType, ADProfile profile, CardEventListener eventListener) {
      return new CustomVideoCard(host, sceneType, profile, eventListener);
    }
  }

}
