/*
 * Shows a tutorial icon during audio playback: it pulses while progress callbacks arrive and then
 * fades away. Each onProgress call advances a small state machine. The first call after a reset
 * shows the icon and records startTime, later calls toggle a shrink or grow pulse every
 * PULSE_DELAY milliseconds, and once START_DELAY has passed the icon fades out and greet blocks
 * further work. pause, and hide while enabled, stop the cycle by setting paused. onFinished,
 * through dismiss, clears paused and the timers, so the next progress call starts the tutorial
 * again. Both factories build the view hidden with one icon child.
 */
package com.torrobex.sdk.view.audio;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrobex.sdk.layout.ResourceLoader;
import com.torrobex.sdk.expandable.ProgressCallback;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class AudioTutorialView extends RelativeLayout implements ProgressCallback {

    /**
     * When true, onProgress does nothing; it is set when the fade starts and by hide and dismiss,
     * and cleared only by a progress call that finds startTime zero and the view not paused.
     */
    private boolean greet = false;

    /**
     * Set by pause and hide and cleared only by dismiss, so after a pause the tutorial stays idle
     * until playback finishes.
     */
    private boolean paused = false;

    /**
     * Direction of the next pulse; it is toggled before each applyScale call, so pulses alternate
     * between shrinking and growing.
     */
    private boolean expanded = false;

    private boolean dismissing = false;

    /**
     * When false, the fade-out never triggers, so the icon keeps pulsing, and hide has no effect.
     */
    private boolean enabled = true;

    /**
     * When true, onProgress does not make the view visible itself.
     */
    private boolean keepVisible = false;

    private View iconView = null;

    private long START_DELAY = 3000;

    /**
     * Wall-clock time of the first active progress call after a reset; zero means the tutorial has
     * not started.
     */
    private long startTime = 0;

    private long PULSE_DELAY = 800;

    /**
     * Zero makes the first progress call pulse at once, because the current time minus zero always
     * exceeds the delay.
     */
    private long lastPulseTime = 0;

    public AudioTutorialView(Context context) {
        super(context);
    }

    /**
     * Creates the icon child and keeps it in iconView for the pulse and fade animations; each
     * factory calls this once.
     */
    public void addIcon(ResourceLoader loader, RelativeLayout.LayoutParams layout) {
        iconView = new View(getContext());
        iconView.setLayoutParams(layout);
        iconView.setBackgroundDrawable(loader.getDrawable("audio_tutorial_btn.png"));
        addView(iconView);
    }

    /**
     * The container wraps its content and is centered in its parent; the view stays hidden until
     * the first progress callback.
     */
    public static AudioTutorialView create(Activity activity, ResourceLoader loader, RelativeLayout.LayoutParams iconLayout) {
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.CENTER_IN_PARENT);
        AudioTutorialView view = new AudioTutorialView(activity);
        view.setLayoutParams(layout);
        view.addIcon(loader, iconLayout);
        view.setVisibility(View.GONE);
        return view;
    }

    /**
     * Same as create, but the caller supplies the container layout instead of a centered one.
     */
    public static AudioTutorialView createWithParams(Activity activity, ResourceLoader loader,
            LayoutParams containerLayout, LayoutParams iconLayout) {
        AudioTutorialView view = new AudioTutorialView(activity);
        view.setLayoutParams(containerLayout);
        view.addIcon(loader, iconLayout);
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onProgress(int playPos) {
        // A fresh start (startTime zero and not paused) reopens greet, which is how the tutorial
        // replays after dismiss.
        if (startTime == 0 && !paused) {
            greet = false;
        }
        if (!paused && !greet) {
            long currentTime = System.currentTimeMillis();
            // Restoring full alpha is needed because an earlier fade may have left the icon
            // transparent.
            if (startTime == 0) {
                dismissing = false;
                if (!keepVisible) {
                    setVisibility(View.VISIBLE);
                }
                startTime = currentTime;
                ViewHelper.setAlpha(iconView, 1);
            }

            // pulse the icon until the start delay has passed, then fade it out
            if (enabled && (currentTime - startTime) >= START_DELAY) {
                greet = true;
                fadeOut();
            } else if ((currentTime - lastPulseTime) >= PULSE_DELAY) {
                lastPulseTime = currentTime;
                expanded = !expanded;
                applyScale(expanded);
            }
        }
    }

    @Override
    public void onFinished() {
        // The end of playback resets the tutorial, so the next progress call starts it again.
        dismiss();
    }

    /**
     * Leaves paused true, so the icon stays hidden until onFinished clears it.
     */
    public synchronized void hide() {
        if (enabled) {
            paused = true;
            if (iconView != null) {
                iconView.clearAnimation();
            }
            setVisibility(View.GONE);
            resetTimers();
            greet = true;
        }
    }

    public void disable() {
        enabled = false;
    }

    public void setKeepVisible(boolean keepVisible) {
        this.keepVisible = keepVisible;
    }

    public synchronized void pause() {
        paused = true;
    }

    /**
     * Clearing paused and the timers here lets the next onProgress restart the tutorial.
     */
    private synchronized void dismiss() {
        if (!dismissing) {
            dismissing = true;
            greet = true;
            paused = false;
            if (iconView != null) {
                iconView.clearAnimation();
            }
            setVisibility(View.GONE);
            resetTimers();
            dismissing = false;
        }
    }

    private void resetTimers() {
        startTime = 0;
        lastPulseTime = 0;
    }

    private synchronized void fadeOut() {
        // startTime stays set, so the next progress does not greet again; dismiss at the video's end resets it
        lastPulseTime = 0;
        if (iconView != null) {
            iconView.clearAnimation();
            // Fades the icon to transparent over 2000 ms; the listener takes no action.
            ViewPropertyAnimator.animate(iconView).setDuration(2000).alpha(0f).setListener(
                    new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                    });
        }
    }

    /**
     * forward snaps to full size and shrinks to 0.8; otherwise it snaps to 0.8 and grows back to
     * 1.0, giving one pulse step per call.
     */
    private synchronized void applyScale(boolean forward) {
        if (iconView != null) {
            final float scalePulse = 0.8f;
            float iconScale = forward ? 1.0f : scalePulse;
            float scale = forward ? scalePulse : 1.0f;

            setScale(iconView, iconScale);
            animateScale(forward, scale);
        }
    }

    private void setScale(View view, float scale) {
        ViewHelper.setScaleX(view, scale);
        ViewHelper.setScaleY(view, scale);
    }

    /**
     * Animates both axes to the target over 800 ms, the same length as PULSE_DELAY, so each pulse
     * ends about when the next may start.
     */
    private void animateScale(boolean forward, float scale) {
        final int time = 800;

        ViewPropertyAnimator.animate(iconView).setDuration(time).scaleX(scale);
        ViewPropertyAnimator.animate(iconView).setDuration(time).scaleY(scale);
    }

}
