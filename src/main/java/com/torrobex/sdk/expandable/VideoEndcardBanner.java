/*
 * Plays the profile's cached video in a small framed inset on the left of the banner, while up to
 * three end card images behind it change at set playback positions. Playback needs both a ready
 * surface and a started card: whichever of onSurfaceTextureAvailable and tryStart comes second
 * calls scheduleVideoPlay. After a delay, videoPlayTask asks the shared player to prepare the
 * video under this card's tag. Once prepared, progressTask polls until playback has moved, then
 * endcardTask polls the position and cross-fades end cards through updateEndcard. tryStop removes
 * every task, cancels the fades and detaches the player.
 */
package com.torrobex.sdk.expandable;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nineoldandroids.view.ViewHelper;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.cardkit.FixedSizeImageView;
import com.torrobex.sdk.cardkit.FixedSizeTextureView;
import com.torrobex.sdk.util.CachePaths;
import com.torrobex.sdk.layout.ScreenLayout;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;

import java.util.ArrayList;

public class VideoEndcardBanner extends AdCard {

    protected FixedSizeTextureView videoView = null;
    protected Surface surface = null;
    /**
     * True from onSurfaceTextureAvailable until onSurfaceTextureDestroyed, and only then is
     * surface non-null.
     */
    protected boolean surfaceReady = false;
    /**
     * Set when the end card cycle starts and cleared by stopProgressCheck; onVideoError reads it.
     */
    protected boolean playing = false;
    /**
     * True from a successful tryStart until tryStop; it gates play scheduling, progress polling
     * and the stop-time detach.
     */
    protected boolean attached = false;

    /**
     * One presentation position per present end card slot, in slot order, so its indices match
     * endcardViews, which skips absent slots the same way.
     */
    private ArrayList<Integer> endcardTimes = null;
    private ArrayList<FixedSizeImageView> endcardViews = null;
    /**
     * Index of the end card now shown, or -1 for none.
     */
    private int currentEndcard = -1;
    /**
     * Kept so tryStop can cancel fades that are still running.
     */
    private ViewPropertyAnimator fadeInAnimator = null;
    private ViewPropertyAnimator fadeOutAnimator = null;

    /**
     * Returns early if the surface has been released. Any earlier playback under this tag is
     * detached before preparing, so a rescheduled play starts over instead of attaching twice. The
     * path is the cache directory string joined directly to the asset file name, with no separator
     * added.
     */
    protected Runnable videoPlayTask = new Runnable() {

        @Override
        public void run() {

            if (videoPlayer == null || surface == null) {
                return;
            }

            if (videoPlayer.isAttached(tag)) {
                videoPlayer.detach(tag);
            }

            ADProfile.VideoAsset videoAsset = (ADProfile.VideoAsset) profile
                    .getAsset(ADProfile.AssetSlot.VIDEO);
            String videoPath = CachePaths.getCacheDir() + videoAsset.getFileName();
            videoPlayer.prepare(
                    tag, profile, adType,
                    surface, 0f, videoPath, true,
                    preparedListener, completionListener, errorListener);
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            onVideoPrepared();
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            onVideoCompleted(mediaPlayer);
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return onVideoError(mp, what, extra);
        }
    };

    /**
     * Checks again every 33 ms until the player holds this tag and its position is past 100, so
     * end cards only switch once playback has begun. It stops silently once the card is stopped or
     * the handler is gone.
     */
    private Runnable progressTask = new Runnable() {

        @Override
        public void run() {

            if (videoPlayer == null || handler == null || !attached) {
                return;
            }

            if (!videoPlayer.isAttached(tag) || videoPlayer.getPosition() <= 100) {
                handler.postDelayed(progressTask, 33);
                return;
            }

            startEndcardCycle();
        }
    };

    /**
     * Reruns every 500 ms while updateEndcard returns true, which it does until the player no
     * longer holds this tag.
     */
    protected Runnable endcardTask = new Runnable() {

        @Override
        public void run() {
            int position = videoPlayer.getPosition();
            if (updateEndcard(position) && handler != null) {
                handler.postDelayed(endcardTask, 500);
            }
        }
    };

    public static class Factory implements CardFactory {

        @Override
        public AdCard createView(Activity activity, SceneType sceneType, ADProfile profile,
                CardFactory.CardEventListener cardEventListener) {
            return new VideoEndcardBanner(activity, sceneType, profile, cardEventListener);
        }
    }

    public VideoEndcardBanner(Activity activity, SceneType sceneType, ADProfile profile,
            CardFactory.CardEventListener cardEventListener) {
        super(activity, sceneType, profile, cardEventListener);

        this.initEndcardTimes();
    }

    /**
     * The VIDEO slot must hold a VideoAsset, or the cast throws.
     */
    private int getVideoDuration() {
        ADProfile.VideoAsset videoAsset = (ADProfile.VideoAsset) profile
                .getAsset(ADProfile.AssetSlot.VIDEO);
        return videoAsset.getDuration();
    }

    /**
     * Reads one presentation time per present end card, rounded down. The first card shows from
     * the start only when its time is 0; later zero times are then spread evenly over the video.
     * For example, three cards all at 0 with a duration of 30000 give card 1 floor(1/3*30000) =
     * 10000 and card 2 20000. If the first time is not 0, no card shows at first and zero times
     * are left as they are.
     */
    private void initEndcardTimes() {
        this.endcardTimes = new ArrayList<Integer>();

        if (this.profile.hasAsset(ADProfile.AssetSlot.ENDCARD1)) {
            double presentationTime = this.profile
                    .getConfigValue(ADProfile.ConfigKey.PRESENTATION_TIME1);
            this.endcardTimes.add(Integer.valueOf((int) Math.floor(presentationTime)));
        }

        if (this.profile.hasAsset(ADProfile.AssetSlot.ENDCARD2)) {
            double presentationTime = this.profile
                    .getConfigValue(ADProfile.ConfigKey.PRESENTATION_TIME2);
            this.endcardTimes.add(Integer.valueOf((int) Math.floor(presentationTime)));
        }

        if (this.profile.hasAsset(ADProfile.AssetSlot.ENDCARD3)) {
            double presentationTime = this.profile
                    .getConfigValue(ADProfile.ConfigKey.PRESENTATION_TIME3);
            this.endcardTimes.add(Integer.valueOf((int) Math.floor(presentationTime)));
        }

        if (!this.endcardTimes.isEmpty() && this.endcardTimes.get(0) == 0) {
            this.currentEndcard = 0;

            int duration = this.getVideoDuration();
            for (int i = 0; i < this.endcardTimes.size(); i++) {
                if (i > 0 && this.endcardTimes.get(i) == 0) {
                    this.endcardTimes.set(i,
                            (int) Math.floor((float) i / this.endcardTimes.size() * duration));
                }
            }
        } else {
            this.currentEndcard = -1;
        }
    }

    @Override
    protected int getBodyWidth() {
        return this.bodySizes.getSize(ScreenLayout.Dimension.BANNER_WIDTH);
    }

    @Override
    protected int getBodyHeight() {
        return this.bodySizes.getSize(ScreenLayout.Dimension.BANNER_HEIGHT);
    }

    /**
     * Makes one image view per present end card slot, in the same order as initEndcardTimes, sized
     * to the banner body with a transparent background; attachTo adds the click listeners.
     */
    private ArrayList<FixedSizeImageView> createEndcardViews() {
        ADProfile.AssetSlot[] slots = new ADProfile.AssetSlot[] {
                ADProfile.AssetSlot.ENDCARD1,
                ADProfile.AssetSlot.ENDCARD2,
                ADProfile.AssetSlot.ENDCARD3
        };

        ArrayList<FixedSizeImageView> views = new ArrayList<FixedSizeImageView>();
        for (ADProfile.AssetSlot slot : slots) {
            if (this.profile.hasAsset(slot)) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, this.getBodyHeight());
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                FixedSizeImageView imageView = new FixedSizeImageView(this.activity, this.getBodyWidth(),
                        this.getBodyHeight());
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
                imageView.setBackgroundColor(Color.TRANSPARENT);
                imageView.setLayoutParams(layoutParams);
                this.loadImage(slot, imageView);

                views.add(imageView);
            }
        }

        return views;
    }

    /**
     * Shows only the view at currentEndcard; with -1, every end card is GONE.
     */
    private void updateEndcardVisibility() {
        if (this.endcardViews != null) {
            for (int i = 0; i < this.endcardViews.size(); i++) {
                if (i == this.currentEndcard) {
                    this.endcardViews.get(i).setVisibility(View.VISIBLE);
                } else {
                    this.endcardViews.get(i).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void attachTo(RelativeLayout layout) {
        super.attachTo(layout);

        // The white mask is 2 pixels larger than the video each way and sits 1 pixel further left,
        // and both are centered vertically, leaving an even 1-pixel white frame around the video.
        RelativeLayout.LayoutParams videoMaskLayoutParams = new RelativeLayout.LayoutParams(
                this.bodySizes.getSize(ScreenLayout.Dimension.BANNER_VIDEO_WIDTH) + 2,
                this.bodySizes.getSize(ScreenLayout.Dimension.BANNER_VIDEO_HEIGHT) + 2);
        videoMaskLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoMaskLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        videoMaskLayoutParams.leftMargin = this.bodySizes.getSize(ScreenLayout.Dimension.BANNER_VIDEO_MARGIN) - 1;

        View videoMask = new View(this.activity);
        videoMask.setBackgroundColor(Color.WHITE);
        videoMask.setLayoutParams(videoMaskLayoutParams);

        RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(
                this.bodySizes.getSize(ScreenLayout.Dimension.BANNER_VIDEO_WIDTH),
                this.bodySizes.getSize(ScreenLayout.Dimension.BANNER_VIDEO_HEIGHT));
        videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        videoLayoutParams.leftMargin = this.bodySizes.getSize(ScreenLayout.Dimension.BANNER_VIDEO_MARGIN);

        this.videoView = new FixedSizeTextureView(this.activity,
                this.bodySizes.getSize(ScreenLayout.Dimension.BANNER_VIDEO_WIDTH),
                this.bodySizes.getSize(ScreenLayout.Dimension.BANNER_VIDEO_HEIGHT));
        this.videoView.setOnClickListener(this.clickListener);
        this.videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }

            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            // the texture view frees its texture; the surface made on it is released here
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                VideoEndcardBanner.this.surfaceReady = false;
                if (VideoEndcardBanner.this.surface != null) {
                    VideoEndcardBanner.this.surface.release();
                    VideoEndcardBanner.this.surface = null;
                }
                return true;
            }

            // A new Surface is made each time a texture becomes available; play is scheduled here
            // only if the card has already started, and otherwise tryStart schedules it.
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

                VideoEndcardBanner.this.surface = new Surface(surfaceTexture);
                VideoEndcardBanner.this.surfaceReady = true;

                if (attached) {
                    scheduleVideoPlay();
                }
            }
        });
        this.videoView.setLayoutParams(videoLayoutParams);

        this.endcardViews = this.createEndcardViews();
        this.updateEndcardVisibility();

        // End cards are added before the mask and video, so the framed video draws above them.
        for (FixedSizeImageView endcardView : this.endcardViews) {
            layout.addView(endcardView);
            endcardView.setOnClickListener(this.clickListener);
        }

        layout.addView(videoMask);
        layout.addView(this.videoView);
    }

    @Override
    public boolean tryStart() {
        if (!super.tryStart()) {
            return false;
        }

        this.attached = true;

        // Skips scheduling while the player still holds this tag, so starting again mid-play does
        // not restart the video; without a surface, onSurfaceTextureAvailable schedules play
        // later.
        if (this.surfaceReady && !this.videoPlayer.isAttached(this.tag)) {
            this.scheduleVideoPlay();
        }

        return true;
    }

    @Override
    public boolean tryStop() {
        if (!super.tryStop()) {
            return false;
        }

        // All three tasks are removed so nothing posted runs after the stop.
        if (this.handler != null) {
            this.handler.removeCallbacks(this.videoPlayTask);
            this.handler.removeCallbacks(this.progressTask);
            this.handler.removeCallbacks(this.endcardTask);
        }

        if (this.fadeInAnimator != null) {
            this.fadeInAnimator.cancel();
            this.fadeInAnimator = null;
        }

        if (this.fadeOutAnimator != null) {
            this.fadeOutAnimator.cancel();
            this.fadeOutAnimator = null;
        }

        // attached is checked before it is cleared below, so only a card that was started detaches
        // the player.
        if (this.attached && this.videoPlayer.isAttached(this.tag)) {
            this.stopVideo();
        }

        this.attached = false;

        return true;
    }

    // Video callback
    private void onVideoPrepared() {
        // Polling begins only if the card is still started when preparation finishes.
        if (this.handler != null && this.attached) {
            this.handler.postDelayed(this.progressTask, 33);
        }
    }

    /**
     * Only progress polling stops here; endcardTask ends on its own once the player no longer
     * holds this tag.
     */
    private void onVideoCompleted(MediaPlayer mediaPlayer) {
        stopProgressCheck();
    }

    protected void startEndcardCycle() {
        this.playing = true;
        if (handler != null) {
            this.handler.post(this.endcardTask);
        }
    }

    protected void stopProgressCheck() {
        this.playing = false;
        if (handler != null) {
            this.handler.removeCallbacks(this.progressTask);
        }
    }

    /**
     * Returning true tells MediaPlayer the error was handled, so its completion listener is not
     * called for it.
     */
    protected boolean onVideoError(MediaPlayer mp, int what, int extra) {
        if (this.playing) {
            this.stopProgressCheck();
        }

        return true;
    }

    /**
     * Removing any pending post first means several triggers within the 300 ms delay still lead to
     * a single prepare.
     */
    protected void scheduleVideoPlay() {
        if (handler != null) {
            handler.removeCallbacks(this.videoPlayTask);
            handler.postDelayed(this.videoPlayTask, 300);  // Delay video play
        }
    }

    /**
     * Does nothing unless the player holds this card's tag.
     */
    protected void stopVideo() {
        if (videoPlayer != null && videoPlayer.isAttached(tag)) {
            videoPlayer.detach(tag);
            this.stopProgressCheck();
        }
    }

    /**
     * Picks the highest index whose time is at or before the position: with times 0, 10000 and
     * 20000 at position 12500, card 1 is chosen. On a change, the new card fades in from alpha 0
     * over 1000 ms while the old card fades out, and the old card is set GONE when the fade-in
     * ends. It needs endcardViews from attachTo, and returns true while the player holds the tag
     * so polling continues.
     */
    protected boolean updateEndcard(int position) {
        if (videoPlayer == null || !videoPlayer.isAttached(tag)) {
            return false;
        }

        int desiredEndcard = this.currentEndcard;
        for (int i = 0, s = this.endcardTimes.size(); i < s; i++) {
            if (this.endcardTimes.get(i).intValue() <= position) {
                desiredEndcard = i;
            }
        }

        if (desiredEndcard != this.currentEndcard) {
            final View nextEndcardView = this.endcardViews.get(desiredEndcard);
            ViewHelper.setAlpha(nextEndcardView, 0f);
            nextEndcardView.setVisibility(View.VISIBLE);

            // before the first end card's time there is no end card to fade out
            final View previousEndcardView = this.currentEndcard >= 0 ? this.endcardViews.get(currentEndcard) : null;
            this.fadeInAnimator = ViewPropertyAnimator.animate(nextEndcardView).alpha(1f).setDuration(1000).setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (previousEndcardView != null) {
                        previousEndcardView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }
            });
            if (previousEndcardView != null) {
                this.fadeOutAnimator = ViewPropertyAnimator.animate(previousEndcardView).alpha(0f).setDuration(1000);
            }

            this.currentEndcard = desiredEndcard;
        }

        return true;
    }
}
