/*
 * Shows up to three images (IMAGE1 to IMAGE3) stacked on the left of a container and cycles
 * through them with cross-fades, while MAIN_IMAGE stays fixed on the right. attachTo builds the
 * views and shows the first page. tryStart resets the timers and starts a tick posted to handler
 * every 100 ms. Each tick calls advanceFrame, which adds up elapsed time and starts crossFade once
 * displayTime has passed. tryStop removes the pending tick. Display and transition times default
 * to 3000 and 500 ms unless the profile's config overrides them.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.expandable.CardFactory.CardEventListener;
import com.torrobex.sdk.layout.ScreenLayout.Dimension;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.ConfigKey;
import com.torrobex.sdk.model.ADProfile.ImageAsset;
import com.torrobex.sdk.model.SceneType;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

public class CarouselCardBuilder extends ExpandableCard {

    /**
     * The order of these slots sets the cycle order; slots the profile lacks are skipped.
     */
    private static final AssetSlot[] IMAGE_SLOTS = new AssetSlot[] {
        AssetSlot.IMAGE1, AssetSlot.IMAGE2, AssetSlot.IMAGE3
    };

    /**
     * Index into pages of the visible image. It stays -1 until attachTo finds at least one page.
     */
    protected int currentIndex = -1;
    /**
     * -1 means "no tick seen yet"; the next advanceFrame only records the time and does not count
     * elapsed time.
     */
    protected long lastTickTime = -1;
    /**
     * Milliseconds since the current image became fully shown. It is set negative after a switch
     * so the fade time is not counted as display time.
     */
    protected long accumulatedTime = 0;
    protected long displayTime = 3000;
    protected long transitionTime = 500;

    private ImageView mainImage = null;

    public CarouselCardBuilder(Activity context, SceneType sceneType, ADProfile adProfile,
                                CardEventListener eventListener) {
        super(context, sceneType, adProfile, eventListener);

        // initialize time variables
        if (profile.hasConfig(ConfigKey.TRANSITION_TIME)) {
            transitionTime = profile.getConfigValue(ConfigKey.TRANSITION_TIME);
        }

        if (profile.hasConfig(ConfigKey.DISPLAY_TIME)) {
            displayTime = profile.getConfigValue(ConfigKey.DISPLAY_TIME);
        }
    }

    /**
     * Scales IMAGE1 to the VBRANDCARD width and rounds down. For example, a 600x900 image with a
     * width of 300 gives a ratio of 0.5 and a height of 450.
     */
    private int computeThumbHeight() {
        ImageAsset origAsset = (ImageAsset) profile.getAsset(AssetSlot.IMAGE1);
        float origRatio = (float) bodySizes.getSize(Dimension.EXPANDABLE_VBRANDCARD_WIDTH)
                / origAsset.getWidth();
        int finalHeight = (int) Math.floor(origAsset.getHeight() * origRatio);
        return finalHeight;
    }

    @Override
    public void attachTo(RelativeLayout layout) {
        super.attachTo(layout);

        int imageWidth = bodySizes.getSize(Dimension.EXPANDABLE_BODY_WIDTH);
        int imageHeight = computeThumbHeight();

        RelativeLayout.LayoutParams containerLayoutParam = new RelativeLayout.LayoutParams(
                imageWidth, imageHeight);
        containerLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Pushes the container below the border plus the content padding, since it is laid out
        // from the top of the layout rather than below another view.
        containerLayoutParam.topMargin =  borderSize
                + bodySizes.getSize(Dimension.EXPANDABLE_CONTENT_TOP_BOTTOM_PADDING);

        RelativeLayout container = new RelativeLayout(activity);
        container.setLayoutParams(containerLayoutParam);
        // Id 100 lets other views in the same layout anchor themselves below the carousel.
        container.setId(100);
        layout.addView(container);

        RelativeLayout.LayoutParams imageLayoutParam = new RelativeLayout.LayoutParams(
                    bodySizes.getSize(Dimension.EXPANDABLE_VBRANDCARD_WIDTH),
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        // Every page shares these params, so all pages overlap at the left edge and only alpha and
        // visibility tell which one shows.
        imageLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        pages = new ArrayList<View>();
        for (AssetSlot slot : IMAGE_SLOTS) {
            if (profile.hasAsset(slot)) {
                ImageView image = new ImageView(activity);
                image.setScaleType(ImageView.ScaleType.FIT_START);
                image.setLayoutParams(imageLayoutParam);
                image.setOnClickListener(clickListener);
                // Pages start transparent and INVISIBLE; only the first one is revealed after the
                // loop.
                ViewHelper.setAlpha(image, 0.0f);
                image.setVisibility(View.INVISIBLE);

                loadImage(slot, image);
                pages.add(image);
                container.addView(image);
            }
        }

        RelativeLayout.LayoutParams mainImageLayoutParam = new RelativeLayout.LayoutParams(
                bodySizes.getSize(Dimension.EXPANDABLE_VBRANDCARD_WIDTH),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // MAIN_IMAGE sits at the right edge, beside the rotating pages, and is never faded.
        mainImageLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        mainImage = new ImageView(activity);
        mainImage.setScaleType(ImageView.ScaleType.FIT_START);
        mainImage.setLayoutParams(mainImageLayoutParam);
        mainImage.setOnClickListener(clickListener);
        loadImage(AssetSlot.MAIN_IMAGE, mainImage);
        container.addView(mainImage);

        // reset tick timer
        lastTickTime = -1;

        // With no images in the three slots, currentIndex stays -1 and nothing is revealed.
        if (pages.size() > 0) {
            currentIndex = 0;
            View image = pages.get(currentIndex);
            image.setVisibility(View.VISIBLE);
            ViewHelper.setAlpha(image, 1.0f);
        }
    }

    @Override
    public int getContentHeight () {
        // Uses the same VBRANDCARD-width scaling as computeThumbHeight, so the reported height
        // matches the container. Returns 0 when IMAGE1 has zero width.
        ImageAsset origAsset = (ImageAsset) profile.getAsset(AssetSlot.IMAGE1);
        int origW = origAsset.getWidth();
        int origH = origAsset.getHeight();
        if (origW == 0) {
            return 0;
        }

        float ratio = (float) bodySizes.getSize(Dimension.EXPANDABLE_VBRANDCARD_WIDTH) / (float) origW;
        extraHeight = (int) Math.floor(origH * ratio);
        return extraHeight;
    }

    /**
     * Fades the outgoing page to 0 and the incoming page to 1 at the same time, each over
     * transitionTime ms.
     */
    private void crossFade(int toRemove, final int toAdd) {
        final View toFadeOut = pages.get(toRemove);
        final View toFadeIn = pages.get(toAdd);

        ViewPropertyAnimator.animate(toFadeOut).alpha(0).setDuration(transitionTime).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the faded page at the end so it no longer draws under the visible one.
                toFadeOut.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        }).start();

        ViewPropertyAnimator.animate(toFadeIn).alpha(1).setDuration(transitionTime).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at the start, because a view left INVISIBLE would not be drawn
                // while its alpha rises.
                toFadeIn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        }).start();
    }

    /**
     * With the defaults, ticks 100 ms apart add up until accumulatedTime passes 3000. Then the
     * index advances (with three pages 0, 1, 2, 0 ...) and accumulatedTime becomes -500. So the
     * next switch comes about 3500 ms later: the fade plus a full display period.
     */
    protected boolean advanceFrame(long now) {
        if (lastTickTime == -1) {
            lastTickTime = now;
        } else {
            accumulatedTime += now - lastTickTime;
            lastTickTime = now;
            if (accumulatedTime > displayTime) {
                int toRemove = currentIndex;
                currentIndex = (currentIndex + 1) % pages.size();
                crossFade(toRemove, currentIndex);
                accumulatedTime = -transitionTime;
            }
        }
        // Always returns true, so tickTask keeps rescheduling itself until tryStop removes it.
        return true;
    }

    /**
     * Reposts itself every 100 ms while handler is non-null. The resulting time steps are what
     * advanceFrame adds up.
     */
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            boolean r = advanceFrame(System.currentTimeMillis());
            if (r && handler != null) {
                // Schedule the next tick in 100 millis
                handler.postDelayed(tickTask, 100);
            }
        }
    };

    @Override
    public boolean tryStart() {
        if (super.tryStart() == false)
            return false;

        // Resets the timing so a restarted card shows its current image for a full displayTime
        // before the next switch.
        lastTickTime = -1;
        accumulatedTime = 0;

        boolean r = advanceFrame(System.currentTimeMillis());
        if (r && handler != null) {
            // Removes any pending tick first, so calling tryStart twice does not leave two tick
            // chains running.
            handler.removeCallbacks(tickTask);
            handler.postDelayed(tickTask, 100);
        }

        return true;
    }

    @Override
    public boolean tryStop() {
        // Stops only when the parent agrees; then the pending tick is dropped so no further frame
        // advances occur.
        if (super.tryStop() == false)
            return false;

        if (handler != null) {
            handler.removeCallbacks(tickTask);
        }

        return true;
    }

    /**
     * Stateless factory that creates a new CarouselCardBuilder for each call.
     */
    public static class CarouselCardFactory implements CardFactory {

        @Override
        public AdCard createView(Activity context,
                                         SceneType sceneType, ADProfile adProfile,
                                         CardEventListener eventListener) {
            return new CarouselCardBuilder(context, sceneType, adProfile, eventListener);
        }

    }
}
