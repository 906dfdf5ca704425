package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.a.c.a_2;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.layout.Dimension;

import java.util.ArrayList;

public class ImageRotateCard extends ExpandableBanner {

    private static final ADProfile.AssetSlot[] IMAGE_TYPES =
        new ADProfile.AssetSlot[] {
            ADProfile.AssetSlot.IMAGE1,
            ADProfile.AssetSlot.IMAGE2,
            ADProfile.AssetSlot.IMAGE3 };

    protected int currentIndex = -1;
    protected long lastFrameTime = -1, elapsedTime = 0;
    protected long displayTime = 3000, transitionTime = 500;

    private Runnable rotateTask = new Runnable() {
        public void run() {
            if (advanceFrame(System.currentTimeMillis()) && handler != null) {
                handler.postDelayed(rotateTask, 100);
            }
        }
    };

    public ImageRotateCard(Activity context, SceneType sceneType, ADProfile profile, CardFactory.CardEventListener cardEventListener) {
        super(context, sceneType, profile, cardEventListener);
        if (profileReader.hasConfig(ADProfile.ConfigKey.TRANSITION_TIME)) {
            this.transitionTime = (long) profileReader.getConfigValue(ADProfile.ConfigKey.TRANSITION_TIME);
        }
        if (profileReader.hasConfig(ADProfile.ConfigKey.DISPLAY_TIME)) {
            this.displayTime = (long) profileReader.getConfigValue(ADProfile.ConfigKey.DISPLAY_TIME);
        }
    }

    @Override
    public void addToLayout(RelativeLayout layout) {
        super.addToLayout(layout);

        int bodyWidth  = dimensionResolver.resolve(Dimension.EXPANDABLE_BODY_WIDTH);
        int bodyHeight = getScaledBodyHeight(ADProfile.AssetSlot.IMAGE1);
        RelativeLayout.LayoutParams imageContainerLp =
            new RelativeLayout.LayoutParams(bodyWidth, bodyHeight);
        imageContainerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageContainerLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageContainerLp.topMargin =
            dimensionResolver.resolve(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN);

        RelativeLayout imageContainer = new RelativeLayout(activity);
        imageContainer.setLayoutParams(imageContainerLp);
        imageContainer.setId(100);
        layout.addView(imageContainer);

        RelativeLayout.LayoutParams imageViewLp =
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);

        thumbnailViews = new ArrayList<View>();
        for (ADProfile.AssetSlot assetSlot : IMAGE_TYPES) {
            if (profileReader.hasAsset(assetSlot)) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
                imageView.setLayoutParams(imageViewLp);
                imageView.setOnClickListener(clickListener);
                a_2.a(imageView, 0.0f);
                imageView.setVisibility(View.INVISIBLE);
                bindImage(assetSlot, imageView);
                thumbnailViews.add(imageView);
                imageContainer.addView(imageView);
            }
        }
        if (thumbnailViews.size() > 0) {
            thumbnailViews.get(0).setId(100);
        }

        // Init the start showing variables
        lastFrameTime = -1;
        if (thumbnailViews.size() > 0) {
            currentIndex = 0;
            View v = thumbnailViews.get(currentIndex);
            v.setVisibility(View.VISIBLE);
            a_2.a(v, 1.0f);
        }
    }

    @Override
    public int getBodyHeight() {
        ADProfile.ImageAsset imageAsset =
            (ADProfile.ImageAsset) profileReader.getAsset(ADProfile.AssetSlot.IMAGE1);
        int imageWidth  = imageAsset.getWidth();
        int imageHeight = imageAsset.getHeight();
        if (imageWidth == 0 && imageHeight == 0) {
            return 0;
        } else {
            return (int) ((float) imageHeight *
                ((float) dimensionResolver.resolve(Dimension.EXPANDABLE_BODY_WIDTH) /
                    (float) imageWidth)) +
                (2 * dimensionResolver.resolve(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN));
        }
    }

    private void animateSwap(int from, int to) {
        final View fromView = thumbnailViews.get(from);
        final View toView   = thumbnailViews.get(to);

        com.a.c.b.a(fromView)
            .h(0.0f)
            .a(transitionTime)
            .a(new com.a.a.a.a_2() {
                @Override
                public void onAnimationStart(com.a.a.a animation) {}
                @Override
                public void onAnimationEnd(com.a.a.a animation) {
                    fromView.setVisibility(View.INVISIBLE);
                }
                @Override
                public void onAnimationCancel(com.a.a.a animation) {}
                @Override
                public void onAnimationRepeat(com.a.a.a animation) {}
                })
            .a();

        com.a.c.b.a(toView)
            .h(1.0f)
            .a(transitionTime)
            .a(new com.a.a.a.a_2() {
                @Override
                public void onAnimationStart(com.a.a.a animation) {
                    toView.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(com.a.a.a animation) {}
                @Override
                public void onAnimationCancel(com.a.a.a animation) {}
                @Override
                public void onAnimationRepeat(com.a.a.a animation) {}
            })
            .a();
    }

    protected boolean advanceFrame(long timeNow) {
        if (lastFrameTime == -1) {
            lastFrameTime = timeNow;
        } else {
            elapsedTime += timeNow - lastFrameTime;
            lastFrameTime = timeNow;

            if (elapsedTime > displayTime) {
                int fromIndex = currentIndex;
                currentIndex  = (currentIndex + 1) % thumbnailViews.size();

                animateSwap(fromIndex, currentIndex);
                elapsedTime = -transitionTime; // next swap waits for the transition plus the display time
            }
        }

        return true;
    }

    @Override
    public boolean startRotation() {
        if (!super.startRotation()) {
            return false;
        }

        lastFrameTime = -1;
        elapsedTime = 0;

        if (advanceFrame(System.currentTimeMillis()) && handler != null) {
            handler.removeCallbacks(rotateTask);
            handler.postDelayed(rotateTask, 100);
        }

        return true;
    }

    @Override
    public boolean stopRotation() {
        if (!super.stopRotation()) {
            return false;
        }

        if (handler != null) {
            handler.removeCallbacks(rotateTask);
        }

        return true;
    }

    public static class ImageRotateCardFactory implements CardFactory {
        @Override
        public AdCard create(Activity activity, SceneType sceneType, ADProfile profile, CardEventListener listener) {
            return new ImageRotateCard(activity, sceneType, profile, listener);
        }
    }
}
