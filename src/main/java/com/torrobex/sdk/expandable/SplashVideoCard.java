/*
 * Builds a splash-style video card: a cover picture under a dim tap overlay, and a bottom download
 * bar showing the app's name and description over a drawable that changes while pressed. Body and
 * bar heights come from bodySizes, keyed by the scene type in adType. attachTo creates all views,
 * stacks them in the caller's RelativeLayout, and registers the countdown, skip button and extra
 * view in trackedViews. Taps on the bar go to clickListener, and taps on the overlay go to the
 * listener from createOverlayClickListener. When the card is hidden, playback resumes if
 * resumeOnShow is set; otherwise it is stopped and muted.
 */
package com.torrobex.sdk.expandable;

import static com.torrobex.sdk.layout.ScreenLayout.Dimension.*;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.HtmlSpec;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.cardkit.FixedSizeImageView;

public class SplashVideoCard extends AdCardBase {

  /**
   * Grey for the description text, so it reads as secondary to the black app name.
   */
  protected static final int MUTED_TEXT_COLOR = Color.parseColor("#999999");
  private RelativeLayout downloadButton = null;
  private LinearLayout appInfoLayout = null;
  private TextView appNameView = null;
  private TextView appDescView = null;

  public SplashVideoCard(Activity host, SceneType sceneType, ADProfile profile, CardFactory.CardEventListener eventListener) {
    super(host, sceneType, profile, eventListener);
  }

  /**
   * Scene types not listed leave the body height at 0, whereas getCardHeight falls back to the
   * SPLASH size.
   */
  @Override
  protected int getBodyHeight() {
    int bodyHeight = 0;
    switch(adType) {
      case MULTIOFFER:
        bodyHeight = bodySizes.getSize(MO_VIDEO_APPCARD_BODY_HEIGHT);
        break;
      case SPLASH:
        bodyHeight = bodySizes.getSize(SO_VIDEO_APPCARD_BODY_HEIGHT);
        break;
      case VIEW:
        bodyHeight = bodySizes.getSize(FLIP_VIDEO_APPCARD_BODY_HEIGHT);
        break;
    }
    return bodyHeight;
  }

  @Override
  protected boolean usesVideoCard() {
    return true;
  }

  private FixedSizeImageView createCoverView() {
    FixedSizeImageView coverView = new FixedSizeImageView(activity, getBodyWidth(), getBodyHeight());
    coverView.setScaleType(ScaleType.FIT_START);
    coverView.setLayoutParams(createCoverLayoutParams());
    return coverView;
  }

  /**
   * Each call returns fresh params, since the background, cover and tap overlay each need their
   * own instance; MATCH_PARENT fills the parent minus the side margins.
   */
  private LayoutParams createCoverLayoutParams() {
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    params.leftMargin = params.rightMargin = getSideMargin();
    return params;
  }

  /**
   * SPLASH and every scene type not listed share the default branch and get the SO size.
   */
  private int getCardHeight() {
    int cardHeight = 0;
    switch(adType) {
      case MULTIOFFER:
        cardHeight = bodySizes.getSize(MO_VIDEO_APPCARD_CARD_HEIGHT);
        break;
      case VIEW:
        cardHeight = bodySizes.getSize(FLIP_VIDEO_APPCARD_CARD_HEIGHT);
        break;
      default:
        cardHeight = bodySizes.getSize(SO_VIDEO_APPCARD_CARD_HEIGHT);
    }
    return cardHeight;
  }

  @Override
  public void attachTo(RelativeLayout parent) {
    super.attachTo(parent);

    backgroundView = createBackgroundView(getBodyWidth(), getBodyHeight());
    backgroundView.setLayoutParams(createCoverLayoutParams());

    // The cover image is created only when the profile carries a COVER asset.
    if(profile.hasAsset(AssetSlot.COVER)) {
      coverView = createCoverView();
      loadImage(ADProfile.AssetSlot.COVER, coverView);
    }

    // The overlay reuses the cover's size and params; black at alpha 50 of 255 dims the picture by
    // about a fifth.
    tapView = createCoverView();
    tapView.setBackgroundColor(Color.BLACK);
    tapView.getBackground().setAlpha(50);
    tapView.setOnClickListener(createOverlayClickListener());

    extraView = createExtraView();

    // The bar is as wide as the body and as tall as the card, centred and pinned to the parent's
    // bottom, with no side margins.
    RelativeLayout.LayoutParams dButtonParams = new RelativeLayout.LayoutParams(getBodyWidth(), getCardHeight());
    dButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    dButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    downloadButton = new RelativeLayout(activity);
    downloadButton.setLayoutParams(dButtonParams);
    downloadButton.setBackgroundDrawable(resources.getDrawable("splash_btn_download_nm.jpg"));
    downloadButton.setOnClickListener(clickListener);
    // Returning true consumes every touch, so the view's own click handling never runs. The
    // listener swaps in the pressed drawable on ACTION_DOWN and restores the normal one on
    // ACTION_UP or ACTION_CANCEL. It calls clickListener itself, and only on ACTION_UP.
    downloadButton.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            v.setBackgroundDrawable(resources.getDrawable("splash_btn_download_at.jpg"));
            break;
          case MotionEvent.ACTION_UP:
            v.setBackgroundDrawable(resources.getDrawable("splash_btn_download_nm.jpg"));
            clickListener.onClick(v);
            break;
          case MotionEvent.ACTION_CANCEL:
            v.setBackgroundDrawable(resources.getDrawable("splash_btn_download_nm.jpg"));
            break;
        }
        return true;
      }
    });

    // A vertical column, name over description, centred vertically in the bar and indented by the
    // app-name margin.
    RelativeLayout.LayoutParams alParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    alParams.addRule(RelativeLayout.CENTER_VERTICAL);
    alParams.leftMargin = bodySizes.getSize(SPLASH_APPCARD_APPNAME_LEFT_MARGIN);

    appInfoLayout = new LinearLayout(activity);
    appInfoLayout.setOrientation(LinearLayout.VERTICAL);
    appInfoLayout.setLayoutParams(alParams);

    LayoutParams nameParams = new LayoutParams(bodySizes.getSize(SPLASH_APPCARD_TEXT_AREA_WIDTH),
        LayoutParams.WRAP_CONTENT);
    nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    nameParams.leftMargin = bodySizes.getSize(SPLASH_APPCARD_APPNAME_LEFT_MARGIN);
    appNameView = new TextView(activity);
    appNameView.setId(101);
    // The name is held to one line and the description to two, each cut with an ellipsis so long
    // texts cannot grow the bar; text sizes are raw pixels from bodySizes.
    appNameView.setSingleLine(true);
    appNameView.setEllipsize(TextUtils.TruncateAt.END);
    appNameView.setTextColor(Color.BLACK);
    appNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodySizes.getSize(SPLASH_APPCARD_APPNAME_TEXT_SIZE));
    appNameView.setLayoutParams(nameParams);

    ADProfile.HtmlSpec appName = (HtmlSpec) profile.getAsset(AssetSlot.APP_NAME);
    appNameView.setText(appName.getText());

    appDescView = new TextView(activity);
    appDescView.setMaxLines(2);
    appDescView.setEllipsize(TextUtils.TruncateAt.END);
    appDescView.setTextColor(MUTED_TEXT_COLOR);
    appDescView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodySizes.getSize(SPLASH_APPCARD_APPDESC_TEXT_SIZE));

    ADProfile.HtmlSpec appDesc = (HtmlSpec) profile.getAsset(AssetSlot.APP_DESCRIPTION);
    appDescView.setText(appDesc.getText());

    appInfoLayout.addView(appNameView);
    appInfoLayout.addView(appDescView);

    downloadButton.addView(appInfoLayout);

    skipButton = createSkipButton();

    adLabel = createAdLabel();

    // Add order gives the drawing order: background, cover, dim overlay, download bar, skip
    // button, extra view, ad label, and the countdown on top.
    parent.addView(backgroundView);
    parent.addView(coverView);
    parent.addView(tapView);
    parent.addView(downloadButton);
    parent.addView(skipButton);
    if (extraView != null) {
      parent.addView(extraView);
    }
    parent.addView(adLabel);

    if(hasVideo) {
      countdownView = createCountdownView();
      ADProfile.VideoAsset vAsset = (ADProfile.VideoAsset) profile.getAsset(AssetSlot.VIDEO);
      int duration = vAsset.getDuration();
      // Integer division truncates, so a 9999 ms video shows "9 sec".
      countdownView.setText(String.format("%d sec", (int) Math.floor(duration / 1000)));
      parent.addView(countdownView);

      countdownCallback = new ProgressCallback() {
        @Override
        public void onProgress(int milliseconds) {
          // Progress is ignored while the player is attached to another card's tag.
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
    stopVideo();
  }

  @Override
  protected void onHidden() {
    super.onHidden();
    pauseVideo();
    // With resumeOnShow set, the video resumes right after the pause; otherwise it is stopped and
    // muted.
    if(resumeOnShow) {
      resumeVideo();
    }
    else {
      stopVideo();
      mute();
    }
  }

  private void updateCountdown(int milliseconds) {
    ADProfile.VideoAsset vAsset = (ADProfile.VideoAsset) profile.getAsset(AssetSlot.VIDEO);
    // For example, a 20000 ms video at 5500 ms elapsed leaves 14500, shown as "14 sec".
    int remain = vAsset.getDuration() - milliseconds;
    countdownView.setText(String.format("%d sec", (int) Math.floor(remain / 1000)));
  }

  public static class SplashCardFactory implements CardFactory {
    @Override
    public AdCard createView(Activity host, SceneType sceneType, ADProfile profile, CardEventListener eventListener) {
      return new SplashVideoCard(host, sceneType, profile, eventListener);
    }
  }
}
