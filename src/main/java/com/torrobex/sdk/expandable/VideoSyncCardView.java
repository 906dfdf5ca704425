/*
 * Plays a video above a card area that moves through up to three end-card images in step with
 * playback progress. The constructor collects one presentation time for each end card the profile
 * holds. onBuildBody creates an image view for each card in the same order, so an index means the
 * same card in both lists. A secondary progress callback moves visibleIndex forward as each card's
 * time is reached: it fades in most cards and flips to the last one, and it returns to the first
 * card when progress goes backwards. Starting or stopping playback cancels any running animation
 * and resets which card is visible.
 */
package com.torrobex.sdk.expandable;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.torrobex.sdk.expandable.CardFactory.CardEventListener;
import com.torrobex.sdk.layout.ScreenLayout.Dimension;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.ConfigKey;
import com.torrobex.sdk.model.ADProfile.ImageAsset;
import com.torrobex.sdk.model.ADProfile.VideoAsset;
import com.torrobex.sdk.model.SceneType;

import java.util.ArrayList;

public class VideoSyncCardView extends VideoBody {

    public static class VideoSyncCardViewFactory implements CardFactory {
        /**
         * @see com.torrobex.sdk.expandable.CardFactory#create(android.app.Activity, SceneType, com.torrobex.sdk.model.ADProfile, CardEventListener)
         */
        @Override
        public AdCard createView(Activity activity, SceneType sceneType, ADProfile adProfile,
            CardEventListener eventListener) {
            return new VideoSyncCardView(activity, sceneType, adProfile,
                eventListener);
        }
    }

    /**
     * Time at which each present end card should appear, indexed like imageViews.
     */
    private ArrayList<Integer> presentationTimes = null;
    /**
     * One view per present end card in ENDCARD1, ENDCARD2, ENDCARD3 order; only the view at
     * visibleIndex is meant to be shown.
     */
    private ArrayList<ImageView> imageViews = null;
    /**
     * The latest card animation, kept so that playback start and stop can cancel it.
     */
    private ViewPropertyAnimator animator = null;
    /**
     * Index of the card on show, or -1 when none is shown.
     */
    private int visibleIndex = -1;
    /**
     * Last progress value seen, used to notice a backwards jump; -1 means no tick has arrived
     * since playback started.
     */
    private int lastProgress = -1;

    private VideoSyncCardView(Activity activity, SceneType sceneType, ADProfile adProfile,
        CardEventListener eventListener) {
        super(activity, sceneType, adProfile, eventListener);

        presentationTimes = new ArrayList<Integer>();

        // Slots are checked in a fixed order and missing ones are skipped, so a profile with only
        // ENDCARD2 and ENDCARD3 yields two entries, for those two cards.
        if (profile.hasAsset(AssetSlot.ENDCARD1)) {
            presentationTimes.add(
                profile.getConfigValue(ConfigKey.PRESENTATION_TIME1));
        }

        if (profile.hasAsset(AssetSlot.ENDCARD2)) {
            presentationTimes.add(
                profile.getConfigValue(ConfigKey.PRESENTATION_TIME2));
        }

        if (profile.hasAsset(AssetSlot.ENDCARD3)) {
            presentationTimes.add(
                profile.getConfigValue(ConfigKey.PRESENTATION_TIME3));
        }

        // Any card after the first whose configured time is 0 gets an evenly spaced time instead.
        // Example: three cards all set to 0 with a duration of 30000 become 0, 10000 and 20000;
        // the first card's 0 is kept.
        if (presentationTimes.size() > 0) {
            visibleIndex = 0;

            int videoDuration = getVideoDuration();
            float step = 0.f;
            for (int i = 0; i < presentationTimes.size(); i++) {
                if (i > 0 && presentationTimes.get(i) == 0) {
                    step = ((float) i) / presentationTimes.size();
                    presentationTimes.set(i,
                        (int) Math.floor(step * videoDuration));
                }
            }
        } else {
            visibleIndex = -1;
        }
    }

    /**
     * Duration of the VIDEO asset, used only to spread out unset presentation times.
     */
    private int getVideoDuration() {
        VideoAsset video = (VideoAsset) profile.getAsset(AssetSlot.VIDEO);
        return video.getDuration();
    }

    @Override
    protected void onBuildBody(RelativeLayout container) {
        super.onBuildBody(container);

        RelativeLayout videoLayout = createVideoLayout(videoTexture);
        image = createCoverView();
        audioWaveView = createAudioWaveView();
        countdownView = createCountdownView();
        // Create the sync card.
        AssetSlot[] assetSlots = {
            AssetSlot.ENDCARD1, AssetSlot.ENDCARD2, AssetSlot.ENDCARD3
        };
        int width = bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH);
        int height = bodySizes.getSize(Dimension.EXPANDABLE_VIDEO_SYNCHCARD_HEIGHT);

        imageViews = new ArrayList<ImageView>();
        for (AssetSlot asset : assetSlots) {
            if (profile.hasAsset(asset)) {
                // Each card view fills the card container and sits on top of the others; FIT_START
                // scales the image to fit and aligns it to the top-left.
                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params3.addRule(RelativeLayout.CENTER_IN_PARENT);
                ImageView imgView = new ImageView(activity);
                imgView.setScaleType(ImageView.ScaleType.FIT_START);
                imgView.setLayoutParams(params3);
                imgView.setOnClickListener(clickListener);
                loadImage(asset, imgView);
                imageViews.add(imgView);
            }
        }

        // Shows only the view at visibleIndex, which the constructor set to 0 when any card
        // exists, so the first card is visible before playback.
        refreshVisibility();
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width, height);
        // The card container sits under the sibling with id 100, at full body width and the fixed
        // sync-card height.
        params2.addRule(RelativeLayout.BELOW, 100);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        RelativeLayout cardContainer = new RelativeLayout(activity);
        cardContainer.setLayoutParams(params2);
        cardContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));

        container.addView(videoLayout);
        container.addView(audioWaveView);
        container.addView(countdownView);
        container.addView(image);
        // Card views go into the card container, which is added last so it draws above the video
        // stack.
        for (ImageView imgView : imageViews) {
            cardContainer.addView(imgView);
        }
        container.addView(cardContainer);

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

        // Drives the card sequence from progress ticks, only while a listener is set and this
        // card's tag is still attached.
        secondaryTracker = new ProgressCallback() {
            @Override
            public void onProgress(int currentProgress) {
                if (listener != null && dataSource.isAttached(tag)) {
                    // A value lower than the previous tick hides the card on show and goes back to
                    // the first card.
                    if (lastProgress > currentProgress) {
                        // no end card is shown yet before the first one's time, and a profile may have none
                        if (visibleIndex >= 0) {
                            imageViews.get(visibleIndex).setVisibility(View.GONE);
                        }
                        if (!imageViews.isEmpty()) {
                            imageViews.get(0).setVisibility(View.VISIBLE);
                            visibleIndex = 0;
                        }
                        lastProgress = currentProgress;
                    } else {
                        // Moving forward, the next card appears once progress reaches its time;
                        // with visibleIndex at -1 the check is against the first card's time. At
                        // most one card advances per tick.
                        lastProgress = currentProgress;
                        if (visibleIndex < (imageViews.size() - 1)) {
                            if ((currentProgress >=
                                presentationTimes.get(visibleIndex + 1))) {
                                visibleIndex++;

                                // When the new card is the last of two or more, it flips in: the
                                // previous card turns 90 degrees away over 800 ms. The new card is
                                // hidden and set to 90 degrees when the turn starts, then shown
                                // and turned back to 0 over another 800 ms.
                                if (visibleIndex == (imageViews.size() - 1)
                                    && imageViews.size() != 1) {
                                    final View preImg =
                                        imageViews.get(visibleIndex - 1);
                                    final View curImg = imageViews.get(visibleIndex);

                                    animator = ViewPropertyAnimator.animate(preImg).rotationYBy(-90.f).setDuration(800L)
                                        .setListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationCancel(
                                                Animator animation) {
                                                // On cancel the previous card is set back flat and
                                                // the new card is hidden at -90 degrees.
                                                ViewHelper.setRotationY(preImg, 0.f);
                                                curImg.setVisibility(View.GONE);
                                                ViewHelper.setRotationY(curImg, -90.f);
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                preImg.setVisibility(View.GONE);
                                                // Rotation is reset on the hidden card so it shows
                                                // flat if it is displayed again later.
                                                ViewHelper.setRotationY(preImg, 0.f);
                                                curImg.setVisibility(View.VISIBLE);
                                                animator = ViewPropertyAnimator.animate(curImg).rotationYBy(-90.f).setDuration(800L)
                                                    .setListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationCancel(
                                                            Animator animation) {
                                                        }

                                                        @Override
                                                        public void onAnimationEnd(
                                                            Animator animation) {
                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(
                                                            Animator animation) {
                                                        }

                                                        @Override
                                                        public void onAnimationStart(
                                                            Animator animation) {
                                                        }
                                                    });

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationStart(
                                                Animator animation) {
                                                curImg.setVisibility(View.GONE);
                                                ViewHelper.setRotationY(curImg, 90.f);
                                            }
                                        });
                                } else {
                                    // Every other new card, including a lone card, fades in over
                                    // 1500 ms on top of the previous one, which is hidden only
                                    // when the fade ends.
                                    final View curImg = imageViews.get(visibleIndex);
                                    ViewHelper.setAlpha(curImg, 0.f);
                                    curImg.setVisibility(View.VISIBLE);
                                    animator = ViewPropertyAnimator.animate(curImg)
                                        .alpha(1.f).setDuration(1500L).setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // With the first card there is no earlier view to
                                            // hide.
                                            if (visibleIndex > 0) {
                                                imageViews.get(visibleIndex - 1)
                                                    .setVisibility(View.GONE);

                                            }
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFinished() {
            }
        };

        // Listeners are registered in this order: countdown, card sequence, then audio wave.
        progressListeners.add(primaryTracker);
        progressListeners.add(secondaryTracker);
        progressListeners.add(audioWaveView);

    }

    /**
     * Shows the view at visibleIndex and hides all others, so -1 hides every card; it does nothing
     * before onBuildBody, while imageViews is still null.
     */
    private void refreshVisibility() {
        if (imageViews != null) {
            for (int i = 0; i < imageViews.size(); i++) {
                if (i == visibleIndex) {
                    imageViews.get(i).setVisibility(View.VISIBLE);
                } else {
                    imageViews.get(i).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Locks on the animator itself while cancelling; does nothing if no animation has been
     * started.
     */
    private void cancelAnimator() {
        if (animator != null) {
            synchronized (animator) {
                animator.cancel();
            }

        }
    }

    @Override
    protected void onPlaybackStarted() {
        super.onPlaybackStarted();
        // Cancelling first means any cancel callback runs before the visibility reset below, so
        // the reset wins.
        cancelAnimator();

        hideCover();
        // Resetting to -1 keeps the first tick from being read as a backwards jump.
        lastProgress = -1;

        // A first card timed at 0 shows from the start; otherwise no card shows until the first
        // card's time is reached.
        if (!presentationTimes.isEmpty() && presentationTimes.get(0) == 0) {
            visibleIndex = 0;
        } else {
            visibleIndex = -1;
        }

        refreshVisibility();
    }

    @Override
    protected void onPlaybackStopped() {
        super.onPlaybackStopped();
        cancelAnimator();
        // Stopping also brings the cover back and mutes the audio, after the same card reset as on
        // start.
        showCover();

        if (!presentationTimes.isEmpty() && presentationTimes.get(0) == 0) {
            visibleIndex = 0;
        } else {
            visibleIndex = -1;
        }
        refreshVisibility();
        mute();
    }

    @Override
    public int getBodyHeight() {

        // Example: body width 720, a 1280x720 cover, a sync-card height of 200 and a margin of 20
        // give 405 + 200 + 40 = 645; a zero cover width returns 0.
        ImageAsset cover = (ImageAsset) profile
                .getAsset(AssetSlot.COVER);
        int imageWidth = cover.getWidth();
        int imageHeight = cover.getHeight();
        if (imageWidth == 0)
            return 0;
        else {
            float ratio = (float) bodySizes
                    .getSize(Dimension.EXPANDABLE_BODY_WIDTH)
                    / imageWidth;
            return (int) (imageHeight * ratio)
                    + bodySizes.getSize(Dimension.EXPANDABLE_VIDEO_SYNCHCARD_HEIGHT)
                    + bodySizes.getSize(
                            Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN) * 2;
        }
    }

}
