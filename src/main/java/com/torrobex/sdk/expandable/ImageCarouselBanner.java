package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.cardkit.FixedSizeImageView;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;

import java.util.ArrayList;
import java.util.List;

public class ImageCarouselBanner extends AdCard {

    private static final ADProfile.AssetSlot[] imageTypes = new ADProfile.AssetSlot[] {
        ADProfile.AssetSlot.IMAGE1,
        ADProfile.AssetSlot.IMAGE2,
        ADProfile.AssetSlot.IMAGE3
    };

    private long displayTime = 3000;
    private long transitionTime = 500;

    private List<View> imageViews = null;
    private int currentIndex = -1;
    private long lastTickTime = -1;
    private long elapsedTime = 0;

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
        public AdCard create(Activity activity, SceneType sceneType, ADProfile profile,
                CardFactory.CardEventListener cardEventListener) {
            return new ImageCarouselBanner(activity, sceneType, profile, cardEventListener);
        }
    }

    public ImageCarouselBanner(Activity activity, SceneType sceneType, ADProfile profile,
            CardFactory.CardEventListener cardEventListener) {
        super(activity, sceneType, profile, cardEventListener);

        if (this.profileReader.hasConfig(ADProfile.ConfigKey.TRANSITION_TIME)) {
            this.transitionTime = (long) this.profileReader.getConfigValue(ADProfile.ConfigKey.TRANSITION_TIME);
        }
        if (this.profileReader.hasConfig(ADProfile.ConfigKey.DISPLAY_TIME)) {
            this.displayTime = (long) this.profileReader.getConfigValue(ADProfile.ConfigKey.DISPLAY_TIME);
        }
    }

    @Override
    public void addToLayout(RelativeLayout layout) {
        super.addToLayout(layout);

        this.imageViews = new ArrayList<View>();

        int bannerWidth = this.getBannerWidth();
        int bannerHeight = this.getBannerHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        for (ADProfile.AssetSlot slot : imageTypes) {
            if (this.profileReader.hasAsset(slot)) {
                FixedSizeImageView imageView = new FixedSizeImageView(this.activity, bannerWidth, bannerHeight);
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
                imageView.setLayoutParams(params);
                imageView.setOnClickListener(this.clickListener);
                com.a.c.a_2.a(imageView, 0f);
                imageView.setVisibility(View.GONE);
                this.bindImage(slot, imageView);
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
            com.a.c.a_2.a(imageView, 1f);
        }
    }

    private void crossfade(int lastIndex, int currentIndex) {
        final View lastImage = this.imageViews.get(lastIndex);
        final View currentImage = this.imageViews.get(currentIndex);

        com.a.c.b.a(lastImage).h(0f).a(this.transitionTime).a(new com.a.a.a.a_2() {

            @Override
            public void onAnimationStart(com.a.a.a animator) {
            }

            @Override
            public void onAnimationEnd(com.a.a.a animator) {
                lastImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(com.a.a.a animator) {
            }

            @Override
            public void onAnimationRepeat(com.a.a.a animator) {
            }
        }).a();

        com.a.c.b.a(currentImage).h(1f).a(this.transitionTime).a(new com.a.a.a.a_2() {

            @Override
            public void onAnimationStart(com.a.a.a animator) {

                currentImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(com.a.a.a animator) {

            }

            @Override
            public void onAnimationCancel(com.a.a.a animator) {
            }

            @Override
            public void onAnimationRepeat(com.a.a.a animator) {
            }
        }).a();
    }

    private boolean advanceTimer(long systemTime) {
        boolean playing = true;

        if (this.lastTickTime == -1) {
            this.lastTickTime = systemTime;
        } else {
            this.elapsedTime += systemTime - this.lastTickTime;
            this.lastTickTime = systemTime;

            if (this.elapsedTime > this.displayTime) {
                int lastIndex = this.currentIndex;
                this.currentIndex = (this.currentIndex + 1) % this.imageViews.size();
                this.crossfade(lastIndex, this.currentIndex);
                this.elapsedTime = -this.transitionTime;
            }
        }

        return playing;
    }

    @Override
    public boolean resume() {
        if (!super.resume()) {
            return false;
        }

        // Reset the timer.
        this.lastTickTime = -1;
        this.elapsedTime = 0;

        // Start the timer.
        long systemTime = System.currentTimeMillis();
        if (this.advanceTimer(systemTime) && this.handler != null) {
            this.handler.removeCallbacks(this.rotateTask);
            this.handler.postDelayed(this.rotateTask, 100);
        }

        return true;
    }

    @Override
    public boolean pause() {
        if (!super.pause()) {
            return false;
        }

        if (this.handler != null) {
            this.handler.removeCallbacks(this.rotateTask);
        }

        return true;
    }
}
