/*
 * Rotates up to three images, from slots IMAGE1 to IMAGE3, with a cross-fade on top of the
 * container that ExpandableCard builds. attachTo stacks a white background with id 100 and the
 * image pages in the parent, and shows only the first page. tryStart posts rotateTask, which runs
 * every 100 ms and passes the current time to advanceTimer. Once the accumulated time passes
 * displayTime, animateSwap fades the current page out and the next one in. tryStop removes the
 * pending task, which ends the loop because advanceTimer always returns true.
 */
package com.torrobex.sdk.expandable;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.torrobex.sdk.layout.ScreenLayout;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.ImageAsset;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.expandable.CardFactory.CardEventListener;

import java.util.ArrayList;

public class SlideshowCard extends ExpandableCard {
    private static final AssetSlot[] IMAGE_SLOTS = new AssetSlot[] {
        AssetSlot.IMAGE1, AssetSlot.IMAGE2, AssetSlot.IMAGE3
    };

    /**
     * -1 until attachTo finds at least one image; after that it is the index into pages of the
     * visible page.
     */
    protected int currentIndex = -1;
    /**
     * -1 means no tick has been recorded yet, so the next advanceTimer call only stores the time.
     */
    protected long lastTickTime = -1;
    /**
     * Milliseconds the current page has been shown since the last swap; this goes negative during
     * a fade.
     */
    protected long accumulatedTime = 0L;
    protected long displayTime = 3000L; // msec
    protected long transitionTime = 500L; // msec

    public SlideshowCard(Activity activity, SceneType st, ADProfile ad, CardEventListener l) {
        super(activity, st, ad, l);

        // Values from the profile config replace the defaults of 500 ms and 3000 ms.
        if (profile.hasConfig(ADProfile.ConfigKey.TRANSITION_TIME)) {
            transitionTime = profile.getConfigValue(ADProfile.ConfigKey.TRANSITION_TIME);
        }

        if (profile.hasConfig(ADProfile.ConfigKey.DISPLAY_TIME)) {
            displayTime = profile.getConfigValue(ADProfile.ConfigKey.DISPLAY_TIME);
        }
    }

    @Override
    public void attachTo(RelativeLayout parent) {
        super.attachTo(parent);

        // content
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_BODY_WIDTH),
                        getImageHeight(AssetSlot.IMAGE1));
        // The background and every page share this params object, so they overlap exactly at
        // IMAGE1's scaled height. The top margin of borderSize plus padding places them inside the
        // shadow frame; super.attachTo has already set borderSize.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // add margin
        params.topMargin = borderSize + bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_CONTENT_TOP_BOTTOM_PADDING);

        View bg = new View(activity);
        bg.setLayoutParams(params);
        bg.setBackgroundColor(Color.WHITE);
        // AppCard and BrandCard place their strip BELOW this id.
        bg.setId(100);
        parent.addView(bg);

        // add images
        pages = new ArrayList<View>();
        for (AssetSlot slot : IMAGE_SLOTS) {
            if (profile.hasAsset(slot)) {
                ImageView imgView = new ImageView(activity);
                imgView.setScaleType(ImageView.ScaleType.FIT_START);
                imgView.setLayoutParams(params);
                imgView.setOnClickListener(clickListener);
                // Each page starts transparent and invisible, so only the page made visible below
                // can show.
                ViewHelper.setAlpha(imgView, 0f);
                imgView.setVisibility(View.INVISIBLE);

                loadImage(slot, imgView);
                pages.add(imgView);
                parent.addView(imgView);
            }
        }

        lastTickTime = -1;
        // With no image assets, currentIndex stays -1 and nothing is shown.
        if (pages.size() > 0) {
            currentIndex = 0;
            View v = pages.get(currentIndex);
            v.setVisibility(View.VISIBLE);
            ViewHelper.setAlpha(v, 1f);
        }
    }

    /**
     * Returns the scaled height of IMAGE1 alone, with no strip added. Example: a body width of 720
     * and a 360x240 image give a ratio of 2.0 and an extraHeight of 480.
     */
    @Override
    public int getContentHeight() {
        ImageAsset image = (ImageAsset)profile.getAsset(AssetSlot.IMAGE1);
        int imgW = image.getWidth();
        int imgH = image.getHeight();

        // an image without size gives no content height
        if (imgW == 0) {
            // A zero image width leaves extraHeight untouched.
            return 0;
        }

        float containerW = bodySizes.getSize(ScreenLayout.Dimension.EXPANDABLE_BODY_WIDTH);
        float ratio = containerW / imgW;
        extraHeight = (int)(imgH * ratio);

        return extraHeight;
    }

    /**
     * Both fades run at the same time for transitionTime ms. The outgoing page is hidden only when
     * its fade ends, and the incoming page becomes visible as its fade starts.
     */
    private void animateSwap(int fromIndex, int toIndex) {
        final View fromView = pages.get(fromIndex);
        final View toView = pages.get(toIndex);

        ViewPropertyAnimator.animate(fromView).alpha(0f).setDuration(transitionTime).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // nop
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                fromView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // nop
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // nop
            }
        }).start();

        ViewPropertyAnimator.animate(toView).alpha(1f).setDuration(transitionTime).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                toView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                //nop
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // nop
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // nop
            }
        }).start();
    }

    /**
     * After a reset, the first call only records the time. Later calls add the elapsed time and,
     * once it exceeds displayTime, move to the next page with wraparound and start the fade.
     * Example: with 3 pages at index 2, the next index is (1+2)%3 = 0.
     */
    protected boolean advanceTimer(long now) {
        if (lastTickTime == -1) {
            lastTickTime = now;
        } else {
            accumulatedTime += (now - lastTickTime);
            lastTickTime = now;

            if (accumulatedTime > displayTime) {
                int prevIndex = currentIndex;
                currentIndex = (1 + currentIndex) % pages.size();

                animateSwap(prevIndex, currentIndex);

                // Starting at -transitionTime keeps the new page on screen for a full displayTime
                // after its fade ends. With the defaults, the next swap comes about 3500 ms later.
                accumulatedTime = -transitionTime;
            }
        }

        // Always returns true, so rotateTask keeps rescheduling itself until tryStop removes it.
        return true;
    }

    private Runnable rotateTask = new Runnable() {

        @Override
        public void run() {
            if (advanceTimer(System.currentTimeMillis())) {
                if (null != handler) {
                    // The clock is polled every 100 ms, so a swap can come up to about 100 ms
                    // after displayTime has passed.
                    handler.postDelayed(rotateTask, 100);
                }
            }
        }
    };

    @Override
    public boolean tryStart() {
        if (!super.tryStart()) {
            return false;
        }

        // reset and start counter
        lastTickTime = -1;
        // The counter restarts from zero on every start, so no time carries over from before a
        // stop. The advanceTimer call below only records the new baseline.
        accumulatedTime = 0;
        if (advanceTimer(System.currentTimeMillis())) {
            if (null != handler) {
                // removeCallbacks drops any earlier post, so only one rotateTask is pending even
                // if tryStart runs again while the slideshow is rotating.
                handler.removeCallbacks(rotateTask);
                handler.postDelayed(rotateTask, 100);
            }
        }

        return true;
    }

    @Override
    public boolean tryStop() {
        // rotateTask is removed only after the base class accepts the stop. A fade already under
        // way is not cancelled and runs to its end.
        if (!super.tryStop()) {
            return false;
        }

        if (null != handler) {
            // stop counter
            handler.removeCallbacks(rotateTask);
        }

        return true;
    }

    public static class Factory implements CardFactory {

        @Override
        public AdCard createView(Activity activity, SceneType st, ADProfile ad,
                CardEventListener listener) {
            return new SlideshowCard(activity, st, ad, listener);
        }
    }
}
