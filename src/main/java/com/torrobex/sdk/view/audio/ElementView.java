/*
 * Draws a four-bar animated equalizer driven by playback progress callbacks. create builds the
 * view with four bars side by side along its bottom, sized from an ElementLayout, and leaves it
 * hidden. onProgress then starts a new random height animation in each bar at most every 300 ms
 * and applies the visible flag at most every 50 ms; onFinished hides the view and drops the bars
 * back to minimum height. Each bar stacks a shadow, an indicator and a second shadow, and only the
 * indicator's height changes.
 */
package com.torrobex.sdk.view.audio;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.torrobex.sdk.expandable.ProgressCallback;

import java.util.Random;

public class ElementView extends RelativeLayout implements ProgressCallback {

    /**
     * Filled by setBar; empty slots stay null, so every loop below skips nulls.
     */
    private final EqualizerBar[] bars = new EqualizerBar[4];

    /**
     * Milliseconds of the last visibility update and growth step; both start at zero, so the first
     * callback does both.
     */
    private long lastVisibilityTime = 0;

    private long lastBarTime = 0;

    /**
     * Requested visibility, applied only by refresh or the next onProgress.
     */
    private boolean visible = true;

    public ElementView(Context context) {
        super(context);
    }

    /**
     * The id must be 0 to 3 or the array access throws.
     */
    public void setBar(int id, EqualizerBar bar) {
        bars[id] = bar;
        addView(bar);
    }

    public synchronized void activateBars() {
        for (int i = 0; i < bars.length; i++) {
            if (bars[i] != null) {
                bars[i].activate();
            }
        }
    }

    public synchronized void deactivateBars() {
        for (int i = 0; i < bars.length; i++) {
            if (bars[i] != null) {
                bars[i].deactivate();
            }
        }
    }

    public static ElementView create(Activity activity, ElementLayout style,
            RelativeLayout.LayoutParams containerParams) {
        ElementView view = new ElementView(activity);
        view.setLayoutParams(containerParams);
        // Bars get ids 1 to 4, so bar i can be placed right of id i, the bar created just before
        // it.
        for (int i = 0; i < view.bars.length; i++) {
            EqualizerBar bar = new EqualizerBar(activity);
            bar.setStyle(style);
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bar.setLayoutParams(layout);
            bar.setId(i + 1);
            if (i > 0) {
                // bars overlap by the shadow size
                layout.addRule(RelativeLayout.RIGHT_OF, i);
                // Example: with bar width 20 and shadow size 4, bars start at x = 0, 16, 32 and
                // 48.
                layout.leftMargin = -style.longBarShadowSize();
            } else {
                layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            view.setBar(i, bar);
        }
        view.setVisibility(View.GONE);
        return view;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void refresh() {
        setVisibility(visible ? View.VISIBLE : View.GONE);
        invalidate();
    }

    @Override
    public void onProgress(int playPos) {
        final long now = System.currentTimeMillis();

        // Growth runs at most once per more than 300 ms, longer than the 250 ms animation, so each
        // animation usually ends and records its height as the next start first.
        if ((now - lastBarTime) > 300) {
            for (int i = 0; i < bars.length; i++) {
                if (bars[i] != null) {
                    bars[i].grow();
                }
            }
            lastBarTime = now;
        }
        
        // requestLayout is needed so the changed indicator heights get laid out.
        if (System.currentTimeMillis() - lastVisibilityTime >= 50) {
            if (visible) {
                setVisibility(View.VISIBLE);
                requestLayout();
            } else {
                setVisibility(View.GONE);
            }
            lastVisibilityTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onFinished() {
        setVisibility(View.GONE);

        for (int i = 0; i < bars.length; i++) {
            if (bars[i] != null) {
                bars[i].resetHeight();
            }
        }
        // resetHeight only edits layout params, so this makes the minimum heights take effect.
        requestLayout();
    }

    private static class EqualizerBar extends RelativeLayout {

        /**
         * Null until setStyle runs; the public methods check it and do nothing before styling.
         */
        private View indicator = null;

        private final int topId = 100;

        private final int bottomId = 200;

        /**
         * Start height of the next animation; set to the target when an animation ends.
         */
        private int baseHeight = 0;

        private int minHeight = 0;

        /**
         * nextInt in grow requires this to be positive.
         */
        private int range = 0;

        private HeightAnimation heightAnimation = null;

        private ElementLayout style = null;

        public EqualizerBar(Context context) {
            super(context);
        }

        /**
         * Builds, from the bottom up, a shadow aligned to the bar's bottom, the indicator above it
         * at minimum height, and another shadow above the indicator, all bar-width. Call it once
         * before use, since each call adds three more children.
         */
        public void setStyle(ElementLayout style) {
            this.style = style;

            RelativeLayout.LayoutParams topShadowParams = new RelativeLayout.LayoutParams(
                    this.style.longBarWidth(), this.style.longBarShadowSize());
            topShadowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            View topShadow = new View(getContext());
            topShadow.setId(topId);
            topShadow.setLayoutParams(topShadowParams);
            topShadow.setBackgroundDrawable(this.style.shadowBottomImage());

            RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
                    this.style.longBarWidth(), this.style.longBarMinHeight());
            indicatorParams.addRule(RelativeLayout.ABOVE, topId);
            indicator = new View(getContext());
            indicator.setLayoutParams(indicatorParams);
            indicator.setId(bottomId);

            RelativeLayout.LayoutParams bottomShadowParams = new RelativeLayout.LayoutParams(
                    this.style.longBarWidth(), this.style.longBarShadowSize());
            bottomShadowParams.addRule(RelativeLayout.ABOVE, bottomId);
            View bottomShadow = new View(getContext());
            bottomShadow.setLayoutParams(bottomShadowParams);
            bottomShadow.setBackgroundDrawable(this.style.shadowTopImage());

            this.addView(topShadow);
            this.addView(indicator);
            this.addView(bottomShadow);

            indicator.setBackgroundDrawable(this.style.offImage());
            baseHeight = this.style.longBarMinHeight();
            minHeight = this.style.longBarMinHeight();
            // Example: min 10, max 50, shadow 4 gives range 36, so grow picks heights from 10 to
            // 45.
            range = this.style.longBarMaxHeight() - minHeight -
                    this.style.longBarShadowSize();
        }

        public void activate() {
            if (indicator != null) {
                indicator.setBackgroundDrawable(style.offImage());
            }
        }

        public void deactivate() {
            if (indicator != null) {
                indicator.setBackgroundDrawable(style.onImage());
            }
        }

        public synchronized void resetHeight() {
            if (indicator != null) {
                // Cancels any running animation so a later frame cannot overwrite the reset
                // height.
                indicator.clearAnimation();
                indicator.getLayoutParams().height = minHeight;
            }
        }

        public synchronized boolean grow() {
            if (indicator == null) {
                return false;
            }
            
            // animate from the last reached height to a new random height
            Random rand = new Random();
            // Animates from baseHeight to this target over 250 ms; returns false only before
            // setStyle.
            final int height = minHeight + rand.nextInt(range);
            heightAnimation = new HeightAnimation(indicator, height, baseHeight, 250);
            heightAnimation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    baseHeight = height;
                }
            });
            indicator.startAnimation(heightAnimation);
            return true;
        }

        /**
         * Sets the target's layout height linearly from fromHeight toward toHeight as interpolated
         * time goes from 0 to 1.
         */
        private class HeightAnimation extends Animation {

            private int toHeight = 0;

            private int fromHeight = 0;

            private int delta = 0;

            private View target;

            public HeightAnimation(View view, int toHeight, int fromHeight, long duration) {
                this.setDuration(duration);
                this.target = view;
                this.toHeight = toHeight;
                this.fromHeight = fromHeight;
                this.delta = toHeight - this.fromHeight;
            }

            @Override
            protected void applyTransformation(float time, Transformation transform) {
                super.applyTransformation(time, transform);

                if (time < 1.0f) {
                    // Example: from 10 to 40 at time 0.5 gives 10 + (int)(30 * 0.5) = 25; a
                    // negative delta shrinks the bar the same way.
                    int newHeight = this.fromHeight + (int) (this.delta * time);
                    target.getLayoutParams().height = newHeight;
                }
            }

        }

    }

}
