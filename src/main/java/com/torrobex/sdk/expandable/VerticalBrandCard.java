/*
 * Shows a two-column image area. At the left, up to three images (IMAGE1 to IMAGE3) cross-fade on
 * a timer, while a single MAIN_IMAGE stays fixed at the right. Rotation works as in
 * ImageRotateCard: attachTo builds the views and shows the first, tryStart posts rotateTask to the
 * inherited handler about every 100 ms, advanceFrame counts time and triggers animateSwap, and
 * tryStop removes the task. Both columns share one width, and the area's height comes from scaling
 * IMAGE1 to that width.
 */
package com.torrobex.sdk.expandable;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.layout.ScreenLayout.Dimension;

import java.util.ArrayList;

public class VerticalBrandCard extends ExpandableBanner {

    /**
     * Slots tried for the rotating column, in display order; only those present in the profile get
     * a view.
     */
    private static final ADProfile.AssetSlot[] IMAGE_TYPES =
        new ADProfile.AssetSlot[] {
            ADProfile.AssetSlot.IMAGE1,
            ADProfile.AssetSlot.IMAGE2,
            ADProfile.AssetSlot.IMAGE3 };

    /**
     * Index of the shown image in thumbnailViews; it stays -1 until attachTo finds one.
     */
    protected int currentIndex = -1;
    protected long lastFrameTime = -1, elapsedTime = 0;
    /**
     * Milliseconds; the constructor replaces them with DISPLAY_TIME and TRANSITION_TIME from the
     * profile when set.
     */
    protected long displayTime = 3000, transitionTime = 500;

    /**
     * The fixed right-hand image; it is not in thumbnailViews, so the rotation never touches it.
     */
    private ImageView mainImageView = null;

    /**
     * Reschedules itself 100 ms after each tick while a handler exists; tryStop removes it.
     */
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            if (advanceFrame(System.currentTimeMillis()) && handler != null) {
                handler.postDelayed(rotateTask, 100);
            }
        }
    };

    public VerticalBrandCard(Activity context, SceneType sceneType, ADProfile profile, CardFactory.CardEventListener listener) {
        super(context, sceneType, profile, listener);
        if(profile.hasConfig(ADProfile.ConfigKey.TRANSITION_TIME)) {
            this.transitionTime = profile.getConfigValue(ADProfile.ConfigKey.TRANSITION_TIME);
        }

        if(profile.hasConfig(ADProfile.ConfigKey.DISPLAY_TIME)) {
            this.displayTime = profile.getConfigValue(ADProfile.ConfigKey.DISPLAY_TIME);
        }
    }

    /**
     * Height of IMAGE1 scaled to the column width and rounded down: a 400x500 image in a 340-pixel
     * column gives a ratio of 0.85 and a height of 425. attachTo uses it as the container height.
     */
    private int computeThumbHeight() {
        ADProfile.ImageAsset imageAsset =
            (ADProfile.ImageAsset)profile.getAsset(ADProfile.AssetSlot.IMAGE1);
        float ratio = (float)bodySizes.getSize(Dimension.EXPANDABLE_VBRANDCARD_WIDTH) / (float)imageAsset.getWidth();
        return (int)Math.floor((float)imageAsset.getHeight() * ratio);
    }

    @Override
    public void attachTo(RelativeLayout layout) {
        super.attachTo(layout);

        // The container spans the full body width, while each column is only the card width,
        // pinned to opposite edges below.
        int bodyWidth  = bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH);
        int bodyHeight = computeThumbHeight();
        RelativeLayout.LayoutParams imageContainerLp =
            new RelativeLayout.LayoutParams(bodyWidth, bodyHeight);
        imageContainerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageContainerLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageContainerLp.topMargin =
            bodySizes.getSize(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN);

        RelativeLayout imageContainer = new RelativeLayout(activity);
        imageContainer.setLayoutParams(imageContainerLp);
        imageContainer.setId(100);
        layout.addView(imageContainer);

        // All thumbnails share one layout params object: each fills the container height at the
        // left edge, so they overlap and alpha decides which one shows.
        RelativeLayout.LayoutParams thumbImageViewLp =
            new RelativeLayout.LayoutParams(
                bodySizes.getSize(Dimension.EXPANDABLE_VBRANDCARD_WIDTH),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        thumbImageViewLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        thumbnailViews = new ArrayList<View>();
        for (ADProfile.AssetSlot assetSlot : IMAGE_TYPES) {
            if (profile.hasAsset(assetSlot)) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
                imageView.setLayoutParams(thumbImageViewLp);
                imageView.setOnClickListener(clickListener);
                ViewHelper.setAlpha(imageView, 0.0f);
                imageView.setVisibility(View.INVISIBLE);
                loadImage(assetSlot, imageView);
                thumbnailViews.add(imageView);
                imageContainer.addView(imageView);
            }
        }

        RelativeLayout.LayoutParams mainImageViewLp =
            new RelativeLayout.LayoutParams(
                bodySizes.getSize(Dimension.EXPANDABLE_VBRANDCARD_WIDTH),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Pinned to the right edge at the same width as the thumbnail column.
        mainImageViewLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mainImageView = new ImageView(activity);
        mainImageView.setScaleType(ImageView.ScaleType.FIT_START);
        mainImageView.setLayoutParams(mainImageViewLp);
        mainImageView.setOnClickListener(clickListener);
        loadImage(ADProfile.AssetSlot.MAIN_IMAGE, mainImageView);
        imageContainer.addView(mainImageView);

        // Init the start showing variables
        lastFrameTime = -1;
        // Only the first thumbnail starts opaque and visible; the others sit at alpha 0 until
        // animateSwap fades them in.
        if (thumbnailViews.size() > 0) {
            currentIndex = 0;
            View v = thumbnailViews.get(currentIndex);
            v.setVisibility(View.VISIBLE);
            ViewHelper.setAlpha(v, 1.0f);
        }
    }

    /**
     * The height is IMAGE1 scaled to the column width, floored as in computeThumbHeight, plus the
     * vertical margin twice, e.g. 425 plus two margins for the example above. A zero width returns
     * 0.
     */
    @Override
    public int getBodyHeight() {
        ADProfile.ImageAsset imageAsset =
            (ADProfile.ImageAsset) profile.getAsset(ADProfile.AssetSlot.IMAGE1);
        int imageWidth  = imageAsset.getWidth();
        int imageHeight = imageAsset.getHeight();
        if (imageWidth == 0) {
            return 0;
        } else {
            return (int) Math.floor((float) imageHeight *
                ((float) bodySizes.getSize(Dimension.EXPANDABLE_VBRANDCARD_WIDTH) /
                    (float) imageWidth)) +
                (2 * bodySizes.getSize(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN));
        }
    }

    /**
     * Cross-fade over transitionTime: the old image fades out and is hidden when done, while the
     * new one is shown as its fade starts and rises to full opacity.
     */
    private void animateSwap(int from, int to) {
        final View fromView = thumbnailViews.get(from);
        final View toView   = thumbnailViews.get(to);

        ViewPropertyAnimator.animate(fromView)
            .alpha(0.0f)
            .setDuration(transitionTime)
            .setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}
                @Override
                public void onAnimationEnd(Animator animation) {
                    fromView.setVisibility(View.INVISIBLE);
                }
                @Override
                public void onAnimationCancel(Animator animation) {}
                @Override
                public void onAnimationRepeat(Animator animation) {}
            })
            .start();

        ViewPropertyAnimator.animate(toView)
            .alpha(1.0f)
            .setDuration(transitionTime)
            .setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    toView.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animator animation) {}
                @Override
                public void onAnimationCancel(Animator animation) {}
                @Override
                public void onAnimationRepeat(Animator animation) {}
            })
            .start();
    }

    /**
     * The first call after a reset only stores the time; afterwards gaps are summed. When the
     * total passes displayTime, the next present thumbnail (wrapping to 0) is faded in. With the
     * defaults of 3000 and 500, a swap comes at the first tick past 3000 ms, and the -500 reset
     * puts the next one about 3500 ms later. Needs attachTo to have run; it always returns true,
     * so rotation stops only through tryStop.
     */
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
    public boolean tryStart() {
        if (!super.tryStart()) {
            return false;
        }

        // Restarting resets the clock so the current image gets a full display period.
        lastFrameTime = -1;
        elapsedTime = 0;

        if (advanceFrame(System.currentTimeMillis())) {
            if (handler != null) {
                // Dropping any pending task before posting keeps repeated starts to a single timer
                // chain.
                handler.removeCallbacks(rotateTask);
                handler.postDelayed(rotateTask, 100);
            }
        }

        return true;
    }

    @Override
    public boolean tryStop() {
        if (!super.tryStop()) {
            return false;
        }

        // currentIndex survives, so the next start continues from the image that was shown.
        if (handler != null) {
            handler.removeCallbacks(rotateTask);
        }

        return true;
    }

    /**
     * Factory returning a new VerticalBrandCard for each call.
     */
    public static class VerticalBrandCardFactory implements CardFactory {
        @Override
        public AdCard createView(Activity activity, SceneType sceneType, ADProfile profile, CardEventListener listener) {
            return new VerticalBrandCard(activity, sceneType, profile, listener);
        }
    }
}
