/*
 * Builds a cover-image card on top of VideoOverlayCard with the same stacking as the image cover
 * card. A close button takes the skip button's place, and the action button is sized by
 * LayoutScaler and pinned to the bottom-right. With showCountdown set, it shows the remaining
 * video seconds and updates them from player progress only while the shared player is attached to
 * this card's tag. The countdown starts on onVisible and stops on onHidden, each after the base
 * class runs.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.cardkit.FixedSizeImageView;
import com.torrobex.sdk.layout.LayoutScaler;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.VideoAsset;
import com.torrobex.sdk.model.SceneType;

public class VideoCoverAdView extends VideoOverlayCard {

	public VideoCoverAdView(Activity activity, SceneType type, ADProfile profile, CardFactory.CardEventListener listener) {
		super(activity, type, profile, listener);
	}

	public static class Splash2VideoGeneralLFactory implements CardFactory{

		@Override
		public AdCard createView(Activity activity, SceneType type,
				ADProfile profile, CardEventListener listener) {
			return new VideoCoverAdView(activity, type, profile, listener);
		}
	}

	//-------- override of super class
	@Override
	protected boolean supportsCountdown() {
		return true;
	}

	@Override
	public void attachTo(RelativeLayout parent) {
		// Runs first so the card is marked attached before its views are built.
		super.attachTo(parent);

		backgroundView = createBackgroundView(getBodyWidth(), getBodyHeight());
		backgroundView.setLayoutParams(createCoverParams());
		coverView = createCoverView();
		loadImage(AssetSlot.COVER, coverView);

		extraView = createExtraView();
		overlayView = createOverlayView();
		// closeButton may be null and is then left out; the action button and overlay are always
		// added.
		closeButton = createCloseButton();
		actionButton = createActionButton();

		parent.addView(backgroundView);
		parent.addView(coverView);
		if(closeButton != null)
			parent.addView(closeButton);
		parent.addView(actionButton);
		parent.addView(overlayView);

		if(showCountdown) {
			countdownView = createCountdownView();
			int videoDuration = ((VideoAsset) profile.getAsset(AssetSlot.VIDEO)).getDuration();
			// Integer division truncates, so a 9999 ms video starts at 9 sec.
			String text = String.format("%d sec", (int) Math.floor(videoDuration / 1000));
			countdownView.setText(text);
			parent.addView(countdownView);

			countdownCallback = new ProgressCallback() {
				@Override
				public void onProgress(int progress) {
					// Checking the tag keeps progress from another card's playback off this label.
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

	/**
	 * Remaining time is duration minus progress in milliseconds: 30000 with progress 12500 leaves
	 * 17500, which shows as 17 sec.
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

	//---- create the ad components
	private FixedSizeImageView createCoverView() {
		FixedSizeImageView coverImage = new FixedSizeImageView(activity
				, getBodyWidth(), getBodyHeight());
		coverImage.setScaleType(ImageView.ScaleType.FIT_START);
		coverImage.setLayoutParams(createCoverParams());
		return coverImage;
	}

	private RelativeLayout.LayoutParams createCoverParams() {
		return new RelativeLayout.LayoutParams(
						getBodyWidth(), getBodyHeight());
	}

	private ImageButton createActionButton() {

		// Sized from engageSizes, which the constructor sets only for scaled adaptive formats, so
		// this card needs such a format.
		RelativeLayout.LayoutParams layouts = new RelativeLayout.LayoutParams(
				engageSizes.getSize(LayoutScaler.LayoutKey.GENERAL_ENGAGE_WIDTH)
				, engageSizes.getSize(LayoutScaler.LayoutKey.GENERAL_ENGAGE_HEIGHT));
		layouts.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The bottom and right rules pin the button to the parent's bottom-right corner.
		layouts.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		ImageButton closeBtn = new ImageButton(activity);
		closeBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		closeBtn.setLayoutParams(layouts);
		closeBtn.setBackgroundDrawable(resources.getDrawable("btn_single_close_nm.png"));
		closeBtn.setOnClickListener(clickListener);

		// The asset image is drawn over the bundled background drawable, and taps go to the
		// listener's onClick.
		loadImage(AssetSlot.ACTION_BUTTON, closeBtn);

		return closeBtn;
	}
}
