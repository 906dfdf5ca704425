package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.cardkit.FixedSizeImageView;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.ImageAsset;
import com.torrobex.sdk.expandable.CardFactory.CardEventListener;
import com.torrobex.sdk.model.SceneType;

/** A splash video with a clickable sticker image along its bottom edge. */
public class SplashStickerCard extends AdCardBase {

    public SplashStickerCard(Activity activity, SceneType type, ADProfile profile, CardEventListener listener) {
        super(activity, type, profile, listener);
    }

    @Override
    public void attachTo(RelativeLayout parent) {
        super.attachTo(parent);
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(getBodyWidth(), getBodyHeight());
        bodyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backgroundView = createBackgroundView(getBodyWidth(), getBodyHeight());
        backgroundView.setLayoutParams(bodyParams);
        coverView = new FixedSizeImageView(activity, getBodyWidth(), getBodyHeight());
        coverView.setScaleType(ImageView.ScaleType.FIT_START);
        coverView.setLayoutParams(bodyParams);
        loadImage(AssetSlot.COVER, coverView);

        ImageAsset sticker = (ImageAsset) profile.getAsset(AssetSlot.IMAGE1);
        int stickerHeight = (int) ((float) getBodyWidth() / sticker.getWidth() * sticker.getHeight());
        RelativeLayout.LayoutParams stickerParams = new RelativeLayout.LayoutParams(getBodyWidth(), stickerHeight);
        stickerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        stickerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        FixedSizeImageView stickerView = new FixedSizeImageView(activity, getBodyWidth(), stickerHeight);
        stickerView.setLayoutParams(stickerParams);
        stickerView.setOnClickListener(clickListener);
        loadImage(AssetSlot.IMAGE1, stickerView);

        skipButton = createSkipButton();
        countdownView = createCountdownView();
        parent.addView(backgroundView);
        parent.addView(coverView);
        parent.addView(stickerView);
        parent.addView(skipButton);
        parent.addView(countdownView);
        trackedViews.add(skipButton);
        trackedViews.add(new ProgressCallback() {
            @Override
            public void onProgress(int progress) {
                int duration = ((ADProfile.VideoAsset) profile.getAsset(AssetSlot.VIDEO)).getDuration();
                countdownView.setText(String.format("%d sec", (duration - progress) / 1000));
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public static class SplashStickerFactory implements CardFactory {
        @Override
        public AdCard createView(Activity activity, SceneType type, ADProfile profile, CardEventListener listener) {
            return new SplashStickerCard(activity, type, profile, listener);
        }
    }
}
