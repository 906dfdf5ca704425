/*
 * Builds an expandable card whose lower part is a single custom image scaled to the body width,
 * shown below the usual video, cover, audio wave and countdown stack. The card height is kept in a
 * field that only computeCustomHeight sets, and only getBodyHeight calls it. So getBodyHeight must
 * run before onBuildBody, or the card and its image are laid out 0 pixels tall. Unlike the other
 * cards, the reported body height scales the video asset rather than the cover.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.expandable.CardFactory.CardEventListener;
import com.torrobex.sdk.layout.ScreenLayout.Dimension;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.ImageAsset;
import com.torrobex.sdk.model.ADProfile.VideoAsset;
import com.torrobex.sdk.model.SceneType;

public class CustomCardView2 extends VideoBody {

    public static class CustomCardViewFactory implements CardFactory {

        /**
         * @see com.torrobex.sdk.expandable.CardFactory#create(android.app.Activity, SceneType, com.torrobex.sdk.model.ADProfile, CardEventListener)
         */
        @Override
        public AdCard createView(Activity activity, SceneType sceneType, ADProfile adProfile,
            CardEventListener eventListener) {
            return new CustomCardView2(activity, sceneType, adProfile,
                eventListener);
        }

    }

    /**
     * Height of the custom image once scaled to the body width; stays 0 until computeCustomHeight
     * runs.
     */
    private int cardHeight = 0;

    public CustomCardView2(Activity activity, SceneType sceneType, ADProfile adProfile,
        CardEventListener eventListener) {
        super(activity, sceneType, adProfile, eventListener);
    }

    @Override
    protected void onBuildBody(RelativeLayout container) {
        super.onBuildBody(container);

        RelativeLayout videoLayout = createVideoLayout(videoTexture);
        image = createCoverView();
        audioWaveView = createAudioWaveView();
        countdownView = createCountdownView();
        // Create body layout.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH),
            cardHeight);
        // The card sits under the sibling with id 100 and is centred horizontally.
        params2.addRule(RelativeLayout.BELOW, 100);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bodyContainer = new RelativeLayout(activity);
        bodyContainer.setLayoutParams(params2);
        bodyContainer.setOnClickListener(clickListener);
        bodyContainer.setBackgroundColor(Color.WHITE);

        // Create custom card with spec.
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
            bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH),
            cardHeight);
        thumbnail = new ImageView(activity);
        thumbnail.setLayoutParams(params3);
        thumbnail.setOnClickListener(clickListener);
        loadImage(AssetSlot.CUSTOMCARD, thumbnail);
        bodyContainer.addView(thumbnail);

        container.addView(videoLayout);
        container.addView(audioWaveView);
        container.addView(countdownView);
        container.addView(image);
        container.addView(bodyContainer);

        primaryTracker = new ProgressCallback() {
            @Override
            public void onProgress(int currentProgress) {
                if (listener != null && dataSource.isAttached(tag)) {
                    updateCountdown(currentProgress);
                }
            }

            @Override
            public void onFinished() {
            }
        };

        progressListeners.add(primaryTracker);
        progressListeners.add(audioWaveView);
    }

    /**
     * Scales the CUSTOMCARD image to the body width and stores the result in cardHeight for
     * onBuildBody to use. Example: body width 720 and a 1080x300 image give a ratio of about 0.667
     * and a height of 200. A zero width returns 0 and leaves cardHeight unchanged.
     */
    private int computeCustomHeight() {

        ImageAsset customCard = (ImageAsset) profile
                .getAsset(AssetSlot.CUSTOMCARD);
        int customCardWidth = customCard.getWidth();
        int customCardHeight = customCard.getHeight();
        if (customCardWidth == 0) {
            return 0;
        } else {
            float cardratio = (float) bodySizes
                    .getSize(Dimension.EXPANDABLE_BODY_WIDTH)
                    / customCardWidth;
            cardHeight = (int) (customCardHeight * cardratio);
        }

        return cardHeight;
    }

    @Override
    public int getBodyHeight() {

        // Example: body width 720 and a 1920x1080 video give a ratio of 0.375 and a video height
        // of 405; a custom card of 200 and a margin of 20 make 405 + 200 + 40 = 645. A zero video
        // width returns 0 without calling computeCustomHeight, so cardHeight stays unset as well.
        VideoAsset video = (VideoAsset) profile
                .getAsset(AssetSlot.VIDEO);
        int videoWidth = video.getWidth();
        int videoHeight = video.getHeight();
        if (videoWidth == 0)
            return 0;
        else {
            float ratio = (float) bodySizes
                    .getSize(Dimension.EXPANDABLE_BODY_WIDTH)
                    / videoWidth;
            int cardheight = computeCustomHeight();
            return (int) (videoHeight * ratio) + cardheight
                    + bodySizes.getSize(
                            Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN) * 2;
        }
    }

}
