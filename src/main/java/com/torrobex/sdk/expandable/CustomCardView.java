/*
 * Builds an expandable video ad card whose panel under the video is a single image from the
 * CUSTOMCARD slot. getContentHeight must run before onContentAdded, because it stores the image
 * height in cardHeight and onContentAdded uses that value as the panel height. Otherwise the views
 * and progress callbacks are set up as for the other expandable cards.
 */
package com.torrobex.sdk.expandable;

import static com.torrobex.sdk.layout.ScreenLayout.Dimension.EXPANDABLE_BODY_WIDTH;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.VideoAsset;
import com.torrobex.sdk.model.SceneType;

public class CustomCardView extends ExpandableVideoAd {

    /**
     * Panel height in pixels, set only by getContentHeight; while it is still 0, the image view is
     * laid out with zero height.
     */
    private int cardHeight = 0;

    public CustomCardView(Activity activity, SceneType scene, ADProfile profile, CardFactory.CardEventListener eventListener) {
        super(activity, scene, profile, eventListener);
    }

    @Override
    protected void onContentAdded(RelativeLayout content) {
        super.onContentAdded(content);

        RelativeLayout videoLayout = createVideoLayout(videoView);
        thumbnail = createCoverView();
        renderer = createAudioWaveView();
        countdownView = createCountdownView();

        // cardHeight is read here, so the panel takes the value from the most recent
        // getContentHeight call.
        LayoutParams params = new LayoutParams(bodySizes.getSize(EXPANDABLE_BODY_WIDTH),
                        cardHeight);
        params.addRule(RelativeLayout.BELOW, 100);
        params.addRule(RelativeLayout.RIGHT_OF, 3000);
        // The image is the whole panel and forwards taps to clickListener.
        imageView = new ImageView(activity);
        imageView.setLayoutParams(params);
        imageView.setOnClickListener(clickListener);
        loadImage(AssetSlot.CUSTOMCARD, imageView);

        content.addView(videoLayout);
        content.addView(renderer);
        content.addView(countdownView);
        content.addView(thumbnail);
        content.addView(imageView);

        progressListener = new ProgressCallback() {

            @Override
            public void onFinished() {
            }

            @Override
            public void onProgress(int position) {
                if (dataHelper != null && dataHelper.isAttached(tag)) {
                    updateCountdown(position);
                }
            }

        };

        listeners.add(progressListener);
        listeners.add(renderer);
    }

    @Override
    public int getContentHeight() {
        cardHeight = getImageHeight(AssetSlot.CUSTOMCARD);
        // Unlike the other cards, this height is based on the video asset's size rather than the
        // cover's. Example: a 1920x1080 video with a 720 px body gives 405, plus cardHeight.
        VideoAsset videoAsset = (VideoAsset) profile.getAsset(AssetSlot.VIDEO);
        int width = videoAsset.getWidth(), height = videoAsset.getHeight();
        // A zero video width returns 0 before the division, but cardHeight has already been
        // updated by then.
        if (width == 0) {
            return 0;
        }

        extraHeight = (int) (height * ((float) bodySizes.getSize(EXPANDABLE_BODY_WIDTH) / width)) + cardHeight;

        return extraHeight;
    }

    /**
     * Returns a new CustomCardView on each call; the constructor is public as well.
     */
    public static class CustomCardFactory implements CardFactory {

        @Override
        public AdCard createView(Activity activity, SceneType scene, ADProfile profile, CardEventListener eventListener) {
            return new CustomCardView(activity, scene, profile, eventListener);
        }

    }
}
