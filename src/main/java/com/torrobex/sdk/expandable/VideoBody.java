/*
 * Abstract base for expandable bodies that play the VIDEO asset on a TextureView through the
 * shared dataSource. Playback begins only once the card is attached by tryStart and its surface
 * texture exists, whichever happens last triggers startVideo. After prepare, a poll task checks
 * every 33 ms until the position passes 100 ms, then onPlaybackStarted hides the cover, shows the
 * countdown and starts a 40 ms loop that feeds the position to progressListeners. Completion, a
 * playback error while playing, or tryStop all go through onPlaybackStopped, which ends both loops
 * and shows the cover again. Subclasses assemble their layout from the create helpers.
 */
package com.torrobex.sdk.expandable;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.util.CachePaths;
import com.torrobex.sdk.layout.ScreenLayout.Dimension;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.VideoAsset;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.view.audio.DefaultElementLayout;
import com.torrobex.sdk.view.audio.ElementView;
import com.torrobex.sdk.view.audio.ElementLayout;
import com.torrobex.sdk.expandable.CardFactory.CardEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoBody extends ExpandableBanner {

    /**
     * Each listener gets the position on every update tick and onFinished whenever playback stops.
     */
    protected List<ProgressCallback> progressListeners = null;
    protected ProgressCallback primaryTracker = null;
    protected ProgressCallback secondaryTracker = null;
    /**
     * Set when the texture becomes available and cleared when it is destroyed; together with
     * attached, it decides whether startVideo may run.
     */
    protected boolean surfaceReady = false;
    /**
     * Starts true, and startVideo sets it again, so every prepare begins at volume 0.
     */
    protected boolean muted = true;
    protected boolean autoStarted = false;
    protected boolean playing = false;
    /**
     * True between a successful tryStart and tryStop. It gates the poll loop and the start from
     * the surface callback.
     */
    protected boolean attached = false;

    /**
     * Any existing binding for this tag is detached first, so the card is never prepared twice
     * over. The call does nothing until both dataSource and a surface exist.
     */
    protected Runnable prepareVideoTask = new Runnable() {
        @Override
        public void run() {
            if (dataSource != null && videoSurface != null) {
                if (dataSource.isAttached(tag)) {
                    dataSource.detach(tag);
                }

                VideoAsset videoAsset = (VideoAsset) profile.getAsset(AssetSlot.VIDEO);
                float vol = muted ? 0.f : 1.f;

                // The path is the cache directory string with the asset file name appended
                // directly, with no separator added here.
                String videoPath = CachePaths.getCacheDir();
                videoPath += videoAsset.getFileName();

                // The prepared, completion and error listeners passed here drive the rest of the
                // lifecycle in this class.
                dataSource.prepare(tag, profile, adType, videoSurface, vol,
                        videoPath, isAutoPlay(),
                        preparedListener,
                        completionListener,
                        errorListener);
            }
        }
    };

    /**
     * Sends the current position to every listener, then schedules itself again 40 ms later, about
     * 25 times a second. It runs until onPlaybackStopped removes it.
     */
    protected Runnable progressUpdateTask = new Runnable() {
        @Override
        public void run() {
            int progress = dataSource.getPosition();
            for (ProgressCallback l : progressListeners) {
                l.onProgress(progress);
            }

            if (handler != null) {
                handler.postDelayed(progressUpdateTask, 40);
            }
        }
    };

    public VideoBody(Activity context, SceneType type, ADProfile profile,
                     CardEventListener listener) {
        super(context, type, profile, listener);
        progressListeners = new ArrayList<ProgressCallback>();
    }

    @Override
    public boolean tryStart() {
        // If the base class refuses, nothing here changes, including attached.
        if (super.tryStart() == false) {
            return false;
        }

        attached = true;

        // The video starts now only when the surface already exists and nothing is bound.
        // Otherwise onSurfaceTextureAvailable starts it later, because attached is now true.
        if (surfaceReady && dataSource.isAttached(tag) == false) {
            startVideo();
        }

        return true;
    }

    @Override
    public boolean tryStop() {

        if (super.tryStop() == false) {
            return false;
        }

        // The video is muted before any detach, so the player is silent while it is torn down.
        mute();

        // Pending prepare and poll runnables are removed so neither can run after the card has
        // stopped.
        if (handler != null) {
            handler.removeCallbacks(prepareVideoTask);
            handler.removeCallbacks(progressPollTask);
        }

        // Only a card that was started is detached, so a second tryStop does not detach again or
        // repeat the stop callbacks.
        if (attached) {
            stopVideo();
        }
        attached = false;

        return true;
    }

    @Override
    public void release() {
        super.release();
        errorListener = null;
    }

    /**
     * Passed to prepare as the autoplay flag; subclasses override it to change that.
     */
    protected boolean isAutoPlay() {
        return true;
    }

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            startProgressPolling();
        }
    };

    private void startProgressPolling() {
        // If the card was stopped before the player finished preparing, polling never starts.
        if (handler != null && attached) {
            handler.postDelayed(progressPollTask, 33);
        }
    }

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            onVideoCompleted(player);
        }
    };

    /**
     * Natural completion takes the same path as an explicit stop.
     */
    private void onVideoCompleted(MediaPlayer player) {
        onPlaybackStopped();
    }

    /**
     * Reached only from the poll task, once the player has really advanced, so the cover stays up
     * until frames are showing.
     */
    protected void onPlaybackStarted() {
        playing = true;

        if (handler != null) {
            handler.post(progressUpdateTask);
        }

        if (countdownView != null) {
            countdownView.setVisibility(View.VISIBLE);
        }

        hideCover();
    }

    /**
     * Reverses onPlaybackStarted: it notifies listeners, removes both loops, hides the countdown
     * and shows the cover. It does not check playing.
     */
    protected void onPlaybackStopped() {
        playing = false;

        if (progressListeners != null) {
            for (ProgressCallback progressL : progressListeners) {
                progressL.onFinished();
            }
        }

        if (handler != null) {
            handler.removeCallbacks(progressPollTask);
            handler.removeCallbacks(progressUpdateTask);
        }

        if (countdownView != null) {
            countdownView.setVisibility(View.GONE);
        }

        showCover();
    }

    /**
     * Returning true tells MediaPlayer the error was handled, so it does not go on to call the
     * completion listener.
     */
    protected boolean onPlaybackError(MediaPlayer player, int what, int extra) {
        if (playing) {
            onPlaybackStopped();
        }
        return true;
    }

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer player, int what, int extra) {
            return onPlaybackError(player, what, extra);
        }
    };

    /**
     * Prepares synchronously on the calling thread, always starting muted.
     */
    protected void startVideo() {
        muted = true;
        prepareVideoTask.run();
    }

    /**
     * Nothing happens when dataSource is null, so the stop callbacks do not fire in that case.
     */
    protected void stopVideo() {
        if (dataSource != null) {
            dataSource.detach(tag);
            onPlaybackStopped();
        }
    }

    // Polls until the player has advanced past 100 ms, then starts the UI updates
    private Runnable progressPollTask = new Runnable() {
        @Override
        public void run() {

            // Returning without posting again is what ends the loop once the card is detached or
            // the handler is gone.
            if (dataSource == null || handler == null || attached == false) {
                return;
            }

            if (dataSource.isAttached(tag) && dataSource.getPosition() > 100) {

                // start UI update task
                onPlaybackStarted();

            } else {

                handler.postDelayed(progressPollTask, 33);
            }
        }
    };

    private View.OnClickListener muteToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The toggle runs only while this tag is bound to the player, or when there is no
            // dataSource at all. The subclass hook runs first, then the flag flips and the
            // listener is told before the player is changed.
            if (dataSource == null || dataSource.isAttached(tag)) {
                onVideoTapped();
                muted = !muted;
                if (muted == true) {
                    if (listener != null) {
                        listener.onMute();
                    }
                    mute();
                } else {
                    if (listener != null) {
                        listener.onUnmute();
                    }
                    unmute();
                }
            }
        }
    };

    /**
     * The cover is the image field, and it is visible whenever playback is not running.
     */
    protected void showCover() {
        if (image != null) {
            image.setVisibility(View.VISIBLE);
        }
    }

    protected void hideCover() {
        if (image != null) {
            image.setVisibility(View.GONE);
        }
    }

    /**
     * Muting activates the wave bars and unmuting deactivates them. The player itself changes only
     * while this tag is bound; otherwise only the flag is kept, and the next prepare reads it.
     */
    protected void mute() {
        muted = true;
        if (audioWaveView != null) {
            audioWaveView.activateBars();
        }
        if (dataSource != null && dataSource.isAttached(tag)) {
            dataSource.setMuted(muted);
        }
    }

    protected void unmute() {
        muted = false;
        if (audioWaveView != null) {
            audioWaveView.deactivateBars();
        }
        if (dataSource != null && dataSource.isAttached(tag)) {
            dataSource.setMuted(muted);
        }
    }

    protected void onVideoTapped() {
    }

    /**
     * Example: a 15000 ms duration at position 3400 leaves 11600 ms, and the integer division
     * shows "11 sec". Past the end, -500 / 1000 truncates to 0, so the text reads "0 sec".
     */
    protected void updateCountdown(int position) {
        if (countdownView != null) {
            VideoAsset video = (VideoAsset) profile.getAsset(AssetSlot.VIDEO);
            int countdown = (video.getDuration() - position);
            int sec = (int) Math.floor(countdown / 1000);
            countdownView.setText(String.format("%d sec", sec));
        }
    }

    /**
     * The container gets id 100 so sibling views can anchor below it, and its height is scaled
     * from the VIDEO asset. The TextureView created inside is stored in videoTexture.
     */
    protected RelativeLayout createVideoLayout(TextureView view) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bodySizes.
                getSize(Dimension.EXPANDABLE_BODY_WIDTH), getScaledBodyHeight(AssetSlot.VIDEO));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.topMargin = bodySizes
                .getSize(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN);
        RelativeLayout videoContainer = new RelativeLayout(activity);
        videoContainer.setLayoutParams(lp);
        videoContainer.setId(100);

        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        view = new TextureView(activity);
        videoTexture = view;
        view.setLayoutParams(lp);
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The texture is wrapped in a Surface for the player. If tryStart already ran,
                // this is where playback begins.
                videoSurface = new Surface(surface);
                surfaceReady = true;

                if (attached) {
                    startVideo();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                                    int width, int height) {
            }

            // the texture view frees its texture; the surface made on it is released here
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                surfaceReady = false;
                if (videoSurface != null) {
                    videoSurface.release();
                    videoSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        // Tapping the video toggles mute.
        view.setOnClickListener(muteToggleListener);
        videoContainer.addView(view);

        return videoContainer;
    }

    /**
     * Same width and top margin as the video container, but the height is scaled from the COVER
     * asset. The cover is shown while the video is not playing.
     */
    protected ImageView createCoverView() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bodySizes.
                getSize(Dimension.EXPANDABLE_BODY_WIDTH),
                getScaledBodyHeight(AssetSlot.COVER));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.topMargin = bodySizes
                .getSize(Dimension.EXPANDABLE_END_OF_CONTENT_CONTENT_VERTICAL_MAGRIN);

        ImageView view = new ImageView(activity);
        view.setBackgroundColor(Color.WHITE);
        view.setScaleType(ScaleType.FIT_XY);
        view.setLayoutParams(lp);

        loadImage(AssetSlot.COVER, view);

        return view;
    }

    /**
     * Its size and margins come from DefaultElementLayout for this ad type, and a tap on it
     * toggles mute just as a tap on the video does.
     */
    protected ElementView createAudioWaveView() {
        ElementLayout layout = new DefaultElementLayout(this.adType,
                                                        resources,
                                                        bodySizes);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                                        LayoutParams.WRAP_CONTENT,
                                                        layout.waveHeight());
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.topMargin = layout.waveMarginTop();
        lp.leftMargin = layout.waveMarginLeft();

        ElementView view = ElementView.create(activity, layout, lp);
        view.setOnClickListener(muteToggleListener);
        return view;
    }

    /**
     * White single-line text with a grey glow, pinned to the top right. The playback start and
     * stop callbacks switch its visibility.
     */
    protected TextView createCountdownView() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                                        LayoutParams.WRAP_CONTENT,
                                                        LayoutParams.WRAP_CONTENT
                );
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int topMargin = bodySizes
                .getSize(Dimension.EXPANDABLE_END_OF_CONTENT_VIDEO_COUNTDOWN_TOP_MARGIN);
        lp.topMargin = topMargin;
        int rightMargin = bodySizes
                .getSize(Dimension.EXPANDABLE_END_OF_CONTENT_VIDEO_COUNTDOWN_RIGHT_MARGIN);
        lp.rightMargin = rightMargin;
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        TextView view = new TextView(activity);
        view.setMaxLines(1);
        view.setEllipsize(TruncateAt.END);
        view.setTextColor(Color.parseColor("#FFFFFF"));
        view.setShadowLayer(10.0f, 0.0f, 0.0f, Color.parseColor("#5c5c5c"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                bodySizes.getSize(Dimension.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));
        view.setLayoutParams(lp);

        return view;
    }
}
