/*
 * Base for expandable cards that play a video over a cover image, with a sound-bar view, a
 * countdown and a tap-to-mute toggle. tryStart marks the card attached, and muted autoplay begins
 * once both that flag and the TextureView's surface exist, whichever comes second. playRunnable
 * hands the surface to dataHelper, the prepared callback starts a 33 ms poll, and once the
 * position passes 100 ms the cover is hidden and a 40 ms loop feeds each registered
 * ProgressCallback. Completion, error or tryStop ends playback: both loops stop, the countdown
 * hides and the cover returns.
 */
package com.torrobex.sdk.expandable;

import static com.torrobex.sdk.layout.ScreenLayout.Dimension.EXPANDABLE_BODY_WIDTH;
import static com.torrobex.sdk.layout.ScreenLayout.Dimension.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN;
import static com.torrobex.sdk.layout.ScreenLayout.Dimension.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE;
import static com.torrobex.sdk.layout.ScreenLayout.Dimension.EXPANDABLE_VIDEO_COUNTDOWN_TOP_MARGIN;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Surface;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.AssetSlot;
import com.torrobex.sdk.model.ADProfile.ImageAsset;
import com.torrobex.sdk.model.ADProfile.VideoAsset;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.util.CachePaths;
import com.torrobex.sdk.view.audio.ElementLayout;
import com.torrobex.sdk.view.audio.StreamAudioStyle;
import com.torrobex.sdk.view.audio.ElementView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ExpandableVideoAd extends ExpandableCard {

    /**
     * Receivers of each progress tick and of onPlaybackEnded; subclasses add their countdown
     * updater and renderer.
     */
    protected List<ProgressCallback> listeners = null;
    protected ProgressCallback progressListener = null;
    protected ProgressCallback secondaryListener = null;
    /**
     * True between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; tryStart only
     * autoplays while it is true.
     */
    protected boolean surfaceReady = false;
    /**
     * Starts true and is forced back to true by autoPlay; playRunnable turns it into a volume of 0
     * or 1 when preparing.
     */
    protected boolean muted = true;
    protected boolean paused = false;
    /**
     * Set once the poll sees the position move; onPlaybackError ends playback only while it is
     * true.
     */
    protected boolean playing = false;
    /**
     * True between a successful tryStart and tryStop; the surface callback and the poll loop check
     * it before acting.
     */
    protected boolean attached = false;

    public ExpandableVideoAd(Activity activity, SceneType scene, ADProfile profile, CardFactory.CardEventListener eventListener) {
        super(activity, scene, profile, eventListener);
        listeners = new ArrayList<ProgressCallback>();
    }

    @Override
    public boolean tryStart() {
        // A false result from the base aborts without touching any playback state.
        if (!super.tryStart())
            return false;

        attached = true;
        // If the surface already exists, playback starts now; otherwise onSurfaceTextureAvailable
        // starts it, because attached is now true. If the player is already attached to this tag,
        // nothing is restarted.
        if (surfaceReady && !dataHelper.isAttached(tag)) {
            autoPlay();
        }
        return true;
    }

    @Override
    public boolean tryStop() {
        if (!super.tryStop())
            return false;

        // Muting comes first, so the player is silent before it is detached.
        mute();

        // Pending play and poll posts are cancelled so they cannot restart playback after the
        // stop; the progress loop is cancelled by onPlaybackEnded through stopPlayback.
        if (handler != null) {
            handler.removeCallbacks(playRunnable);
            handler.removeCallbacks(pollRunnable);
        }

        // Only a card that tryStart marked attached detaches the player and restores its cover.
        if (attached) {
            stopPlayback();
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
     * Needs both dataHelper and a surface. Any existing attachment of this tag is detached first,
     * then the cached video file is prepared on the surface with volume 0 when muted and 1
     * otherwise.
     */
    protected Runnable playRunnable = new Runnable() {

        @Override
        public void run() {
            if (dataHelper == null || surface == null)
                return;

            if (dataHelper.isAttached(tag)) {
                dataHelper.detach(tag);
            }

            VideoAsset asset = (VideoAsset)profile.getAsset(AssetSlot.VIDEO);
            dataHelper.prepare(tag, profile, adType, surface, muted ? 0f : 1f,
                    CachePaths.getCacheDir() + asset.getFileName(), isAutoPlay(), 
                    preparedListener, completionListener, errorListener);
        }
    };

    /**
     * Polling runs only while attached and while a handler exists, so a prepared callback arriving
     * after tryStop starts nothing.
     */
    private void schedulePoll() {
        if (handler != null && attached)
            handler.postDelayed(pollRunnable, 33);
    }

    private OnPreparedListener preparedListener = new OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Preparation alone does not count as started; the poll waits for the position to
            // advance.
            schedulePoll();
        }
    };

    private OnCompletionListener completionListener = new OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            onCompleted(mediaPlayer);
        }
    };
    
    private void onCompleted(MediaPlayer mediaPlayer) {
        onPlaybackEnded();
    }
    
    private OnErrorListener errorListener = new OnErrorListener() {
        
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int errorCode, int reasonCode) {
            return onPlaybackError(mediaPlayer, errorCode, reasonCode);
        }
    };

    /**
     * Hook passed to prepare as the autoplay flag; it returns true here.
     */
    protected boolean isAutoPlay() {
        return true;
    }

    /**
     * Runs once the poll sees progress: it starts the 40 ms progress loop, shows the countdown and
     * hides the cover so the video is visible.
     */
    protected void onPlaybackStarted() {
        playing = true;

        if (handler != null)
            handler.post(progressRunnable);

        if (countdownView != null)
            countdownView.setVisibility(View.VISIBLE);
        hideCover();
    }

    protected void onPlaybackEnded() {
        playing = false;

        // Every listener gets onFinished, then both loops are cancelled and the cover is shown
        // over the video again.
        if (listeners != null) {
            for (ProgressCallback listener : listeners) {
                listener.onFinished();
            }
        }

        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
            handler.removeCallbacks(progressRunnable);
        }

        if (countdownView != null)
            countdownView.setVisibility(View.GONE);
        showCover();
    }

    /**
     * Ends playback only if it had started. Returning true tells MediaPlayer the error was
     * handled, so its completion listener is not called for that error.
     */
    protected boolean onPlaybackError(MediaPlayer mediaPlayer, int errorCode, int reasonCode) {
        if (playing)
            onPlaybackEnded();
        
        return true;
    }

    /**
     * Autoplay always starts muted, whatever the mute state was before.
     */
    protected void autoPlay() {
        muted = true;
        playRunnable.run();
    }

    /**
     * Detaches this tag from the shared player, then runs the same teardown as a normal finish; it
     * does nothing when there is no dataHelper.
     */
    protected void stopPlayback() {
        if (dataHelper == null)
            return;

        dataHelper.detach(tag);
        onPlaybackEnded();
    }
    
    protected void showCover() {
        if (thumbnail != null) {
            thumbnail.setVisibility(View.VISIBLE);
        }
    }
    
    protected void hideCover() {
        if (thumbnail != null) {
            thumbnail.setVisibility(View.GONE);
        }
    }

    /**
     * The flag is always stored so the next prepare uses it; the live player changes only while it
     * is attached to this tag. unmute below follows the same rule.
     */
    protected void mute() {
        muted = true;
        if (renderer != null)
            renderer.activateBars();
        if (dataHelper != null && dataHelper.isAttached(tag))
            dataHelper.setMuted(muted);
    }

    protected void unmute() {
        muted = false;
        if (renderer != null)
            renderer.deactivateBars();
        if (dataHelper != null && dataHelper.isAttached(tag))
            dataHelper.setMuted(muted);
    }

    /**
     * Shared by the video view and the sound-bar view. Taps are ignored while the player is not
     * attached to this tag; otherwise the hook runs, the flag flips, the event listener is told,
     * and mute or unmute applies the new state.
     */
    private OnClickListener muteToggleListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (dataHelper != null && !dataHelper.isAttached(tag)) {
                return;
            }

            onVideoClicked();

            muted = !muted;
            if (muted) {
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
    };

    /**
     * Empty hook, run on each accepted tap before the mute flag flips.
     */
    protected void onVideoClicked() {

    }

    /**
     * Shows whole seconds left. Example: a 15000 ms video at position 3200 leaves 11800 ms, and
     * integer division gives "11 sec".
     */
    protected void updateCountdown(int position) {
        if (countdownView == null)
            return;

        VideoAsset asset = (VideoAsset) profile.getAsset(AssetSlot.VIDEO);
        int milliseconds = asset.getDuration() - position;
        int seconds = (int) Math.floor(milliseconds / 1000);
        countdownView.setText(String.format("%d sec", seconds));
    }

    /**
     * Every 33 ms, checks whether the player is attached to this tag and past 100 ms. The first
     * time it is, onPlaybackStarted runs and the poll stops rescheduling itself; it also stops
     * quietly once the card is no longer attached.
     */
    private Runnable pollRunnable = new Runnable() {

        @Override
        public void run() {
            if (dataHelper == null)
                return;
            if (handler == null || !attached) {
                return;
            }

            if (dataHelper.isAttached(tag) && dataHelper.getPosition() > 100) {
                onPlaybackStarted();
            } else {
                handler.postDelayed(pollRunnable, 33);
            }
        }
    };

    /**
     * Reads the position once per tick, hands it to every listener, then reposts itself after 40
     * ms until onPlaybackEnded removes it.
     */
    protected Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            int position = dataHelper.getPosition();
            Iterator<ProgressCallback> it = listeners.iterator();
            while (it.hasNext()) {
                it.next().onProgress(position);
            }

            if (handler != null)
                handler.postDelayed(progressRunnable, 40);
        }
    };

    // the video with its sound bars, countdown and cover; the countdown follows the video
    protected void addVideoViews(RelativeLayout content) {
        content.addView(createVideoLayout(videoView));
        content.addView(renderer = createAudioWaveView());
        content.addView(countdownView = createCountdownView());
        content.addView(thumbnail = createCoverView());

        // Refreshes the countdown only while this card's tag holds the player.
        progressListener = new ProgressCallback() {

            @Override
            public void onFinished() {
            }

            @Override
            public void onProgress(int position) {
                if (dataHelper != null && dataHelper.isAttached(tag)) {
                    updateCountdown(position);
                }
            }
        };
        listeners.add(progressListener);
        listeners.add(renderer);
    }

    // the height of the cover at the body's width
    protected int getCoverHeight() {
        ImageAsset cover = (ImageAsset) profile.getAsset(AssetSlot.COVER);
        if (cover.getWidth() == 0) {
            return 0;
        }
        // Example: a 640x360 cover with a 720 px body gives 360 * 1.125 = 405; a zero width
        // returns 0 so the division never runs.
        return (int) (cover.getHeight() * ((float) bodySizes.getSize(EXPANDABLE_BODY_WIDTH) / cover.getWidth()));
    }

    // components
    protected RelativeLayout createVideoLayout(TextureView videoView) {
        // Sized to the body width and to the height getImageHeight returns for the VIDEO slot.
        LayoutParams params = new LayoutParams(bodySizes
                .getSize(EXPANDABLE_BODY_WIDTH),
                getImageHeight(AssetSlot.VIDEO));
        params.addRule(RelativeLayout.BELOW, 1000);
        params.addRule(RelativeLayout.RIGHT_OF, 3000);
        RelativeLayout videoLayout = new RelativeLayout(activity);
        videoLayout.setLayoutParams(params);
        // Id 100 is what the card panels anchor to with their BELOW rule.
        videoLayout.setId(100);

        LayoutParams videoParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The new TextureView is stored in the videoView field as well as used locally.
        videoView = new TextureView(activity);
        this.videoView = videoView;
        videoView.setLayoutParams(videoParams);
        videoView.setSurfaceTextureListener(new SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            // the texture view frees its texture; the surface made on it is released here
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Clearing surfaceReady stops tryStart from autoplaying until a new texture
                // arrives; the Surface wrapper is released and nulled, so playRunnable returns
                // early.
                surfaceReady = false;
                if (ExpandableVideoAd.this.surface != null) {
                    ExpandableVideoAd.this.surface.release();
                    ExpandableVideoAd.this.surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The texture is wrapped in a Surface for the player, and if the card is already
                // started, playback begins now.
                ExpandableVideoAd.this.surface = new Surface(surface);
                surfaceReady = true;
                if (attached) {
                    ExpandableVideoAd.this.autoPlay();
                }
            }
        });
        // Tapping the video toggles mute.
        videoView.setOnClickListener(muteToggleListener);
        videoLayout.addView(videoView);
        return videoLayout;
    }

    protected ImageView createCoverView() {
        LayoutParams params = new LayoutParams(
                bodySizes
                        .getSize(EXPANDABLE_BODY_WIDTH),
                getImageHeight(AssetSlot.COVER));
        // Uses the same placement rules as the video container, so the cover overlaps it; FIT_XY
        // stretches the image to fill the box.
        params.addRule(RelativeLayout.BELOW, 1000);
        params.addRule(RelativeLayout.RIGHT_OF, 3000);
        ImageView cover = new ImageView(activity);
        cover.setBackgroundColor(Color.WHITE);
        cover.setScaleType(ScaleType.FIT_XY);
        cover.setLayoutParams(params);
        loadImage(AssetSlot.COVER, cover);
        return cover;
    }

    protected ElementView createAudioWaveView() {
        // StreamAudioStyle supplies the sound-bar height and its top and left margins in the
        // parent's top-left corner; tapping the bars toggles mute.
        ElementLayout layout = new StreamAudioStyle(
                adType, resources,
                bodySizes);
        LayoutParams videoParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, layout.waveHeight());
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoParams.topMargin = layout.waveMarginTop();
        videoParams.leftMargin = layout.waveMarginLeft();
        ElementView videoLayout = ElementView.create(activity, layout,
                videoParams);
        videoLayout.setOnClickListener(muteToggleListener);
        return videoLayout;
    }

    protected TextView createCountdownView() {
        LayoutParams countdownParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Sits in the top-right corner with margins from bodySizes.
        countdownParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        countdownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countdownParams.topMargin = bodySizes
                .getSize(EXPANDABLE_VIDEO_COUNTDOWN_TOP_MARGIN);
        countdownParams.rightMargin = bodySizes
                .getSize(EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);
        countdownParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        TextView cornerCount = new TextView(activity);
        // One line of white text with an end ellipsis and a grey shadow.
        cornerCount.setMaxLines(1);
        cornerCount.setEllipsize(TruncateAt.END);
        cornerCount.setTextColor(Color.parseColor("#FFFFFF"));
        cornerCount.setShadowLayer(10, 0, 0, Color.parseColor("#5c5c5c"));
        cornerCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodySizes
                .getSize(EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));

        cornerCount.setLayoutParams(countdownParams);
        return cornerCount;
    }
}
