/*
 * Rotates up to three profile images in one banner slot, cross-fading from each to the next after
 * a display interval. attachTo stacks one hidden, transparent view per present image and shows the
 * first. tryStart resets the clock and starts rotateTask, which calls advanceTimer every 100 ms on
 * the card's handler until it reports nothing to rotate. tryStop removes the pending task.
 * advanceTimer owns the shared timing state and index, and calls crossfade when an interval
 * passes.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.cardkit.FixedSizeImageView;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

public class ImageCarouselBanner extends AdCard {

    /**
     * Slot order sets the rotation order; absent slots are skipped, so 0 to 3 views are made.
     */
    private static final ADProfile.AssetSlot[] imageTypes = new ADProfile.AssetSlot[] {
        ADProfile.AssetSlot.IMAGE1,
        ADProfile.AssetSlot.IMAGE2,
        ADProfile.AssetSlot.IMAGE3
    };

    /**
     * Defaults in milliseconds; the constructor replaces either value when the profile carries the
     * matching config key.
     */
    private long displayTime = 3000;
    private long transitionTime = 500;

    private List<View> imageViews = null;
    /**
     * -1 until attachTo finds at least one image, then 0.
     */
    private int currentIndex = -1;
    /**
     * -1 makes the next advanceTimer call record the time without measuring anything.
     */
    private long lastTickTime = -1;
    private long elapsedTime = 0;

    /**
     * Reposts itself every 100 ms while advanceTimer returns true and a handler exists; returning
     * false ends the chain.
     */
    private Runnable rotateTask = new Runnable() {

        @Override
        public void run() {
            long systemTime = System.currentTimeMillis();
            if (advanceTimer(systemTime) && handler != null) {
                handler.postDelayed(rotateTask, 100);
            }
        }
    };

    public static class Factory implements CardFactory {

        @Override
        public AdCard createView(Activity activity, SceneType sceneType, ADProfile profile,
                CardFactory.CardEventListener cardEventListener) {
            return new ImageCarouselBanner(activity, sceneType, profile, cardEventListener);
        }
    }

    public ImageCarouselBanner(Activity activity, SceneType sceneType, ADProfile profile,
            CardFactory.CardEventListener cardEventListener) {
        super(activity, sceneType, profile, cardEventListener);

        if (this.profile.hasConfig(ADProfile.ConfigKey.TRANSITION_TIME)) {
            this.transitionTime = this.profile.getConfigValue(ADProfile.ConfigKey.TRANSITION_TIME);
        }
        if (this.profile.hasConfig(ADProfile.ConfigKey.DISPLAY_TIME)) {
            this.displayTime = this.profile.getConfigValue(ADProfile.ConfigKey.DISPLAY_TIME);
        }
    }

    @Override
    public void attachTo(RelativeLayout layout) {
        super.attachTo(layout);

        this.imageViews = new ArrayList<View>();

        int bannerWidth = this.getBodyWidth();
        int bannerHeight = this.getBodyHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Every view shares the same centered params and starts at alpha 0 and GONE, so only the
        // view made visible below is seen; each one gets the card's click listener.
        for (ADProfile.AssetSlot slot : imageTypes) {
            if (this.profile.hasAsset(slot)) {
                FixedSizeImageView imageView = new FixedSizeImageView(this.activity, bannerWidth, bannerHeight);
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
                imageView.setLayoutParams(params);
                imageView.setOnClickListener(this.clickListener);
                ViewHelper.setAlpha(imageView, 0f);
                imageView.setVisibility(View.GONE);
                this.loadImage(slot, imageView);
                this.imageViews.add(imageView);
                layout.addView(imageView);
            }
        }

        // show the first image
        this.lastTickTime = -1;
        if (this.imageViews.size() > 0) {
            this.currentIndex = 0;
            View imageView = this.imageViews.get(this.currentIndex);
            imageView.setVisibility(View.VISIBLE);
            ViewHelper.setAlpha(imageView, 1f);
        }
    }

    /**
     * Both fades run together over transitionTime. The old view falls to alpha 0 and is set GONE
     * when its fade ends. The new view is made VISIBLE as its fade begins, so it is drawn while it
     * rises to alpha 1.
     */
    private void crossfade(int lastIndex, int currentIndex) {
        final View lastImage = this.imageViews.get(lastIndex);
        final View currentImage = this.imageViews.get(currentIndex);

        ViewPropertyAnimator.animate(lastImage).alpha(0f).setDuration(this.transitionTime).setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                lastImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).start();

        ViewPropertyAnimator.animate(currentImage).alpha(1f).setDuration(this.transitionTime).setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

                currentImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).start();
    }

    /**
     * Adds the wall-clock time since the previous tick to elapsedTime. Once more than displayTime
     * has built up, it moves to the next index modulo the count, so with three images index 2
     * wraps to 0. It then sets elapsedTime to minus transitionTime; with the defaults the next
     * switch comes 500 + 3000 = 3500 ms later, covering the fade plus a full display interval.
     */
    private boolean advanceTimer(long systemTime) {
        boolean playing = true;

        if (this.lastTickTime == -1) {
            this.lastTickTime = systemTime;
        } else {
            this.elapsedTime += systemTime - this.lastTickTime;
            this.lastTickTime = systemTime;

            if (this.elapsedTime > this.displayTime) {
                // with no image there is nothing to rotate
                if (this.imageViews.isEmpty()) {
                    return false;
                }
                int lastIndex = this.currentIndex;
                this.currentIndex = (this.currentIndex + 1) % this.imageViews.size();
                this.crossfade(lastIndex, this.currentIndex);
                this.elapsedTime = -this.transitionTime;
            }
        }

        return playing;
    }

    @Override
    public boolean tryStart() {
        if (!super.tryStart()) {
            return false;
        }

        // Reset the timer.
        this.lastTickTime = -1;
        this.elapsedTime = 0;

        // Start the timer.
        long systemTime = System.currentTimeMillis();
        // This first call only records the start time and returns true. Any pending task is
        // removed before posting, so repeated starts leave a single rotation chain.
        if (this.advanceTimer(systemTime) && this.handler != null) {
            this.handler.removeCallbacks(this.rotateTask);
            this.handler.postDelayed(this.rotateTask, 100);
        }

        return true;
    }

    @Override
    public boolean tryStop() {
        if (!super.tryStop()) {
            return false;
        }

        // Removing the pending task ends the chain; currentIndex is kept, so the next start
        // continues from the image now showing.
        if (this.handler != null) {
            this.handler.removeCallbacks(this.rotateTask);
        }

        return true;
    }
}
