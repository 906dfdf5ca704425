/*
 * Adapts AdCardBase to overlay-style video cards. Body width and height come from the engageSizes
 * content keys, and the mute toggle, countdown and close button are built here. The countdown
 * factory returns null when there is no video, and the close button factory returns null for the
 * VIEW scene type, so callers must check before adding either view.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.torrobex.sdk.layout.LayoutScaler.LayoutKey;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.util.TouchFeedbackHelper;

public class VideoOverlayCard extends AdCardBase {

  protected ImageButton closeButton = null;
  protected ImageButton actionButton = null;

  public VideoOverlayCard(Activity host, SceneType sceneType, ADProfile profile, CardFactory.CardEventListener eventListener) {
    super(host, sceneType, profile, eventListener);
  }

  /**
   * The toggle is skipped only when a player exists and is attached to another tag; with no player
   * at all, the state still flips. The listener is told before mute or unmute runs, and extraView
   * is refreshed afterwards so it can show the new state.
   */
  @Override
  protected View.OnClickListener createMuteListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (videoPlayer != null && !videoPlayer.isAttached(tag)) {
          return;
        }

        muted = !muted;
        if (muted) {
          if(listener != null) {
            listener.onMute();
          }
          mute();
        } else {
          if(listener != null) {
            listener.onUnmute();
          }
          unmute();
        }

        if (extraView != null) {
          extraView.refresh();
        }
      }
    };
  }

  protected TextView createCountdownView() {
    TextView countdown = null;

    if(!hasVideo) {
      return countdown;
    }

    // Placed in the bottom-left corner, inset on both sides by the same countdown margin.
    LayoutParams cdParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    cdParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    cdParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    cdParams.leftMargin = getCountdownMargin();
    cdParams.bottomMargin = getCountdownMargin();

    countdown = new TextView(activity);
    countdown.setMaxLines(1);
    countdown.setEllipsize(TextUtils.TruncateAt.END);
    countdown.setTextColor(Color.parseColor("#FFFFFF"));
    // White text with a grey shadow of blur radius 10 and no offset, to keep it readable over
    // bright video.
    countdown.setShadowLayer(10, 0, 0, Color.parseColor("#5c5c5c"));
    countdown.setTextSize(TypedValue.COMPLEX_UNIT_PX, engageSizes.getSize(LayoutKey.GENERAL_COUNTDOWN_TEXT_SIZE));
    countdown.setLayoutParams(cdParams);

    return countdown;
  }

  protected ImageButton createCloseButton() {
    ImageButton closeButton = null;

    // VIEW scenes get no close button.
    if (adType == SceneType.VIEW) {
      return closeButton;
    }

    LayoutParams closeParams = new LayoutParams(engageSizes.getSize(LayoutKey.GENERAL_CLOSE_SIZE), engageSizes.getSize(LayoutKey.GENERAL_CLOSE_SIZE));
    closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    closeButton = new ImageButton(activity);
    closeButton.setScaleType(ScaleType.FIT_XY);
    closeButton.setLayoutParams(closeParams);
    // Closing goes through the activity's back handling, so the activity decides what dismissal
    // means.
    closeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (activity != null) {
          activity.onBackPressed();
        }
      }
    });
    closeButton.setBackgroundDrawable(resources.getDrawable("btn_single_close_nm.png"));
    // The touch listener from TouchFeedbackHelper switches between the pressed and normal close
    // drawables.
    closeButton.setOnTouchListener(TouchFeedbackHelper.createTouchListener(resources.getDrawable("btn_single_close_at.png"), resources.getDrawable("btn_single_close_nm.png")));

    return closeButton;
  }

  protected int getCountdownMargin() {
    return engageSizes.getSize(LayoutKey.GENERAL_COUNTDOWN_SIDE_MARGIN);
  }

  @Override
  protected int getBodyWidth() {
    return engageSizes.getSize(LayoutKey.CONTENT_WIDTH);
  }

  @Override
  protected int getBodyHeight() {
    return engageSizes.getSize(LayoutKey.CONTENT_HEIGHT);
  }
}
