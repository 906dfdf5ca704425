/*
 * Builds a full-body cover-image card whose width and height come from ScreenAdapter. attachTo
 * stacks a background, the cover image, an optional skip button, the action button and an overlay
 * into the parent. When showCountdown is set, it adds a label showing the remaining video seconds
 * and registers a progress callback that updates the label while the shared video player is
 * attached to this card's tag. onVisible and onHidden start and stop that countdown after the base
 * class runs, and the nested factory creates this card for CardFactory users.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.cardkit.FixedSizeImageView;
import com.torrobex.sdk.layout.ScreenAdapter;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.VideoAsset;
import com.torrobex.sdk.model.SceneType;

public class ImageCoverAdView extends AdCardBase {
	/**
	 * Kept in a field so it is reachable after attachTo, where it is created and added above the
	 * cover.
	 */
	protected ImageButton actionButton = null;

	public ImageCoverAdView(Activity activity, SceneType type, ADProfile profile, CardFactory.CardEventListener listener) {
		super(activity, type, profile, listener);
	}

	public static class Splash2VideoGeneralPFactory implements CardFactory{

		@Override
		public AdCard createView(Activity activity, SceneType type,
				ADProfile profile, CardEventListener listener) {
			return new ImageCoverAdView(activity, type, profile, listener);
		}
	}
	//--------- override of super class
	@Override
	protected int getBodyWidth() {
		// Replaces AdCard's scene-type sizes with ScreenAdapter values, which the constructor sets
		// only for adaptive formats that are not scaled.
		return contentSizes.getValue(ScreenAdapter.LayoutElement.CONTENT_WIDTH);
	}

	@Override
	protected int getBodyHeight() {
		return contentSizes.getValue(ScreenAdapter.LayoutElement.CONTENT_HEIGHT);
	}

	@Override
	protected boolean supportsCountdown() {
		return true;
	}

	@Override
	public void attachTo(RelativeLayout parent) {
		// Must run first: it marks the card attached, which tryStart and tryStop check.
		super.attachTo(parent);

		backgroundView = createBackgroundView(getBodyWidth(), getBodyHeight());
		backgroundView.setLayoutParams(createCoverParams());
		coverView = createCoverView();
		loadImage(AssetSlot.COVER, coverView);

		extraView = createExtraView();
		overlayView = createOverlayView();
		skipButton = createSkipButton();
		actionButton = createActionButton();

		// Add order sets drawing order, with later views drawn on top, so the overlay covers the
		// buttons, and the countdown and extra view sit above it.
		parent.addView(backgroundView);
		parent.addView(coverView);
		if(skipButton != null)
			parent.addView(skipButton);
		parent.addView(actionButton);
		parent.addView(overlayView);

		if(showCountdown) {
			countdownView = createCountdownView();
			// Requires a VideoAsset in the VIDEO slot whenever the countdown is shown. A duration
			// of 15500 ms gives 15500 / 1000 = 15 by integer division, so the label starts at 15
			// sec.
			int videoDuration = ((VideoAsset) profile.getAsset(AssetSlot.VIDEO)).getDuration();
			String text = String.format("%d sec", (int) Math.floor(videoDuration / 1000));
			countdownView.setText(text);
			parent.addView(countdownView);

			countdownCallback = new ProgressCallback() {
				@Override
				public void onProgress(int progress) {
					// Progress is ignored unless the shared player is attached to this card's tag,
					// so another card's playback does not change this label.
					if(videoPlayer != null && videoPlayer.isAttached(tag))
						updateCountdown(progress);
				}

				@Override
				public void onFinished() {
				}
			};
			trackedViews.add(countdownCallback);
		}

		trackedViews.add(overlayView);

		if (extraView != null) {
			parent.addView(extraView);
			trackedViews.add(extraView);
		}
	}

	@Override
	protected TextView createCountdownView() {
		TextView textView = null;

		// Returns null when showCountdown is false; attachTo calls it only when showCountdown is
		// true.
		if(showCountdown) {
			RelativeLayout.LayoutParams layouts = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layouts.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layouts.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// The same side margin is used for left and bottom, placing the label in the
			// bottom-left corner.
			layouts.leftMargin = getCountdownMargin();
			layouts.bottomMargin = getCountdownMargin();

			textView = new TextView(activity);
			textView.setMaxLines(1);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setTextColor(Color.parseColor("#FFFFFF"));
			textView.setShadowLayer(10, 0, 0, Color.parseColor("#5c5c5c"));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSizes.getValue(ScreenAdapter.LayoutElement.GENERAL_COUNTDOWN_TEXT_SIZE));
			textView.setLayoutParams(layouts);
		}

		return textView;
	}

	protected int getCountdownMargin() {
		return contentSizes.getValue(ScreenAdapter.LayoutElement.GENERAL_COUNTDOWN_SIDE_MARGIN);
	}

	/**
	 * Remaining time is duration minus progress, truncated by integer division: 15000 ms with
	 * progress 4200 gives 10800, and 10800 / 1000 = 10, so the label reads 10 sec. If progress
	 * passes the duration the gap is negative, and the same division gives 0 or a negative count.
	 */
	private void updateCountdown(int progress) {
		int videoDuration = ((VideoAsset) profile.getAsset(AssetSlot.VIDEO)).getDuration();
		int gap = videoDuration - progress;
		String text = String.format("%d sec", (int) Math.floor(gap / 1000));
		countdownView.setText(text);
	}

	@Override
	protected void onVisible() {
		super.onVisible();
		startCountdown();
	}

	@Override
	protected void onHidden() {
		super.onHidden();
		stopCountdown();
	}

	//------- create the components
	private FixedSizeImageView createCoverView() {
		FixedSizeImageView coverImage = new FixedSizeImageView(activity
				, getBodyWidth(), getBodyHeight());
		// FIT_START keeps the image's aspect ratio and aligns it to the top-left of the fixed body
		// size.
		coverImage.setScaleType(ImageView.ScaleType.FIT_START);
		coverImage.setLayoutParams(createCoverParams());
		return coverImage;
	}

	protected ImageButton createActionButton() {

		RelativeLayout.LayoutParams layouts = new RelativeLayout.LayoutParams(
				contentSizes.getValue(ScreenAdapter.LayoutElement.GENERAL_ENGAGE_WIDTH)
				, contentSizes.getValue(ScreenAdapter.LayoutElement.GENERAL_ENGAGE_HEIGHT));
		// Only bottom alignment is set, so the button sits at the parent's bottom-left.
		layouts.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		ImageButton closeBtn = new ImageButton(activity);
		closeBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		closeBtn.setLayoutParams(layouts);
		// The bundled drawable is the background, the ACTION_BUTTON asset loaded below is drawn as
		// the image over it, and a tap forwards to the listener's onClick.
		closeBtn.setBackgroundDrawable(resources.getDrawable("btn_single_close_nm.png"));
		closeBtn.setOnClickListener(clickListener);

		loadImage(AssetSlot.ACTION_BUTTON, closeBtn);

		return closeBtn;
	}

	/**
	 * Each call returns a new params object, so the background and the cover each get their own.
	 */
	private RelativeLayout.LayoutParams createCoverParams() {
		return new RelativeLayout.LayoutParams(
						getBodyWidth(), getBodyHeight());
	}

}
