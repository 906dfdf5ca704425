/*
 * Builds an expandable card whose end-card image stays hidden until the viewer taps the video. On
 * that tap the image appears and the whole body grows downward through an animation. Engagement is
 * read from transientProperties both when the body is built and when its height is reported, so a
 * card already engaged shows the image at once and reports the larger height. onBuildBody saves
 * the container and its starting height, and the animation extends that height by the end-card
 * height.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.expandable.CardFactory.CardEventListener;
import com.torrobex.sdk.layout.ScreenLayout.Dimension;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.ImageAsset;
import com.torrobex.sdk.model.SceneType;

public class EndCardView extends VideoBody {

    public static class EndCardViewFactory implements CardFactory {

        /**
         * @see com.torrobex.sdk.expandable.CardFactory#create(android.app.Activity, SceneType, com.torrobex.sdk.model.ADProfile, CardEventListener)
         */
        @Override
        public AdCard createView(Activity activity, SceneType sceneType, ADProfile adProfile,
            CardEventListener eventListener) {
            return new EndCardView(activity, sceneType, adProfile, eventListener);
        }

    }

    /**
     * Grows the target's layout height from endCardHeight by up to the scaled ENDCARD1 height as
     * the animation runs. Example: an endCardHeight of 445 and an end-card height of 300 give 595
     * halfway through and 745 at the end.
     */
    public class EndCardAnimation extends Animation {
        private RelativeLayout target;

        public EndCardAnimation(RelativeLayout target, int duration) {
            setDuration(duration);
            this.target = target;
        }

        /**
         * {@inheritDoc}
         * 
         * @see android.view.animation.Animation#applyTransformation(float, android.view.animation.Transformation)
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            super.applyTransformation(interpolatedTime, transformation);
            if (interpolatedTime <= 1.f) {
                int offset = (int) (getScaledBodyHeight(ADProfile.AssetSlot.ENDCARD1) * interpolatedTime);
                target.getLayoutParams().height = endCardHeight + offset;
                // The layout params are changed in place, so requestLayout is needed on each frame
                // for the new height to take effect.
                target.requestLayout();
                target.invalidate();
            }
        }

    }

    private ImageView endCardImage = null;
    /**
     * Body height measured when the body was built; the animation adds to this fixed value, not to
     * the current height.
     */
    private int endCardHeight = 0;
    /**
     * The body container saved by onBuildBody so that onVideoTapped can animate it.
     */
    private RelativeLayout container2 = null;

    /**
     * Create the view.
     */
    private EndCardView(Activity activity, SceneType sceneType, ADProfile adProfile,
        CardEventListener eventListener) {
        super(activity, sceneType, adProfile, eventListener);
    }

    @Override
    protected void onBuildBody(RelativeLayout container) {
        super.onBuildBody(container);
        container2 = container;
        RelativeLayout videoLayout = createVideoLayout(videoTexture);
        image = createCoverView();
        audioWaveView = createAudioWaveView();
        countdownView = createCountdownView();
        // Measured before any tap, so for a card not yet engaged it leaves out the end card, which
        // is the part the animation adds later.
        endCardHeight = getBodyHeight();

        int endCardImageHeight = getScaledBodyHeight(ADProfile.AssetSlot.ENDCARD1);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(bodySizes
            .getSize(Dimension.EXPANDABLE_BODY_WIDTH),
            endCardImageHeight);
        // The end card is pinned to the bottom of the container above the bottom margin, so it
        // comes into view as the container grows.
        params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params4.bottomMargin = bodySizes
            .getSize(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN);

        endCardImage = new ImageView(activity);
        endCardImage.setLayoutParams(params4);
        endCardImage.setOnClickListener(clickListener);

        // An engaged card shows the end card at once; otherwise the card takes no space until the
        // first tap.
        if (transientProperties.isEngaged()) {
            endCardImage.setVisibility(View.VISIBLE);
        } else {
            endCardImage.setVisibility(View.GONE);
        }

        loadImage(ADProfile.AssetSlot.ENDCARD1, endCardImage);

        // Added first so that the video, wave, countdown and cover all draw above it.
        container.addView(endCardImage);
        container.addView(videoLayout);
        container.addView(audioWaveView);
        container.addView(countdownView);
        container.addView(image);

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

    @Override
    public int getBodyHeight() {

        ImageAsset cover = (ImageAsset) profile
                .getAsset(ADProfile.AssetSlot.COVER);
        int imageWidth = cover.getWidth();
        int imageHeight = cover.getHeight();
        if (imageWidth == 0)
            return 0;
        else {
            float ratio = (float) bodySizes
                    .getSize(Dimension.EXPANDABLE_BODY_WIDTH)
                    / imageWidth;

            int endCardImageHeight = getScaledBodyHeight(ADProfile.AssetSlot.ENDCARD1);
            // The end-card height counts only once engaged. Example: body width 720, a 1280x720
            // cover and a margin of 20 give 405 + 40 = 445 before a tap, and 745 after it with a
            // 300-pixel end card.
            return (int) (imageHeight * ratio) + (!transientProperties.isEngaged() ? 0 : endCardImageHeight)
                    + bodySizes.getSize(
                            Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN) * 2;
        }
    }

    @Override
    protected void onVideoTapped() {
        // Runs once: setting the engaged flag stops later taps from replaying the one-second
        // animation and makes getBodyHeight include the end card.
        if (!transientProperties.isEngaged()) {
            endCardImage.setVisibility(View.VISIBLE);
            EndCardAnimation anim = new EndCardAnimation(container2, 1000);
            container2.startAnimation(anim);
            transientProperties.setEngaged(true);
        }
    }
}
