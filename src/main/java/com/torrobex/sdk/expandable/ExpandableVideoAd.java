package com.torrobex.sdk.expandable;

import static com.torrobex.sdk.ui.dimension.DimensionKey.EXPANDABLE_BODY_WIDTH;
import static com.torrobex.sdk.ui.dimension.DimensionKey.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN;
import static com.torrobex.sdk.ui.dimension.DimensionKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE;
import static com.torrobex.sdk.ui.dimension.DimensionKey.EXPANDABLE_VIDEO_COUNTDOWN_TOP_MARGIN;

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
import com.torrobex.sdk.model.ADProfile.VideoAsset;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.util.CachePaths;
import com.torrobex.sdk.view.expandable.element.ElementLayout;
import com.torrobex.sdk.view.expandable.element.ElementLayoutImpl;
import com.torrobex.sdk.view.expandable.element.ElementView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ExpandableVideoAd extends ExpandableCard {

    protected List<ProgressCallback> listeners = null;
    protected ProgressCallback progressListener = null;
    protected ProgressCallback secondaryListener = null;
    protected boolean surfaceReady = false;
    protected boolean muted = true;
    protected boolean paused = false;
    protected boolean playing = false;
    protected boolean attached = false;

    public ExpandableVideoAd(Activity activity, SceneType scene, ADProfile profile, CardFactory.CardEventListener eventListener) {
        super(activity, scene, profile, eventListener);
        listeners = new ArrayList<ProgressCallback>();
    }

    @Override
    public boolean start() {
        if (!super.start())
            return false;

        attached = true;
        if (surfaceReady && !dataHelper.isAttached(adSlotId)) {
            autoPlay();
        }
        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop())
            return false;

        mute();

        if (handler != null) {
            handler.removeCallbacks(playRunnable);
            handler.removeCallbacks(pollRunnable);
        }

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

    protected Runnable playRunnable = new Runnable() {

        @Override
        public void run() {
            if (dataHelper == null || surface == null)
                return;

            if (dataHelper.isAttached(adSlotId)) {
                dataHelper.detach(adSlotId);
            }

            VideoAsset asset = (VideoAsset)profileReader.getAsset(AssetSlot.VIDEO);
            dataHelper.prepare(adSlotId, profileReader, scene, surface, muted ? 0f : 1f,
                    CachePaths.getCacheDir() + asset.getUrl(), addShadows(), 
                    preparedListener, completionListener, errorListener);
        }
    };

    private void schedulePoll() {
        if (handler != null && attached)
            handler.postDelayed(pollRunnable, 33);
    }

    private OnPreparedListener preparedListener = new OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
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

    protected boolean addShadows() {
        return true;
    }

    protected void onPlaybackStarted() {
        playing = true;

        if (handler != null)
            handler.post(progressRunnable);

        if (headlineView != null)
            headlineView.setVisibility(View.VISIBLE);
        hideCover();
    }

    protected void onPlaybackEnded() {
        playing = false;

        if (listeners != null) {
            for (ProgressCallback listener : listeners) {
                listener.onFinished();
            }
        }

        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
            handler.removeCallbacks(progressRunnable);
        }

        if (headlineView != null)
            headlineView.setVisibility(View.GONE);
        showCover();
    }

    protected boolean onPlaybackError(MediaPlayer mediaPlayer, int errorCode, int reasonCode) {
        if (playing)
            onPlaybackEnded();
        
        return true;
    }

    protected void autoPlay() {
        muted = true;
        playRunnable.run();
    }

    protected void stopPlayback() {
        if (dataHelper == null)
            return;

        dataHelper.detach(adSlotId);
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

    protected void mute() {
        muted = true;
        if (renderer != null)
            renderer.mute();
        if (dataHelper != null && dataHelper.isAttached(adSlotId))
            dataHelper.setMuted(muted);
    }

    protected void unmute() {
        muted = false;
        if (renderer != null)
            renderer.unmute();
        if (dataHelper != null && dataHelper.isAttached(adSlotId))
            dataHelper.setMuted(muted);
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (dataHelper != null && !dataHelper.isAttached(adSlotId)) {
                return;
            }

            onVideoClicked();

            muted = !muted;
            if (muted) {
                if (eventListener != null) {
                    eventListener.onMute();
                }

                mute();
            } else {
                if (eventListener != null) {
                    eventListener.onUnmute();
                }

                unmute();
            }
        }
    };

    protected void onVideoClicked() {

    }

    protected void updateCountdown(int position) {
        if (headlineView == null)
            return;

        VideoAsset asset = (VideoAsset) profileReader.getAsset(AssetSlot.VIDEO);
        int milliseconds = asset.getDuration() - position;
        int seconds = (int) Math.floor(milliseconds / 1000);
        headlineView.setText(String.format("%d sec", seconds));
    }

    private Runnable pollRunnable = new Runnable() {

        @Override
        public void run() {
            if (dataHelper == null)
                return;
            if (handler == null || !attached) {
                return;
            }

            if (dataHelper.isAttached(adSlotId) && dataHelper.getPosition() > 100) {
                onPlaybackStarted();
            } else {
                handler.postDelayed(pollRunnable, 33);
            }
        }
    };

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

    // components
    protected RelativeLayout createVideoLayout(TextureView videoView) {
        LayoutParams params = new LayoutParams(dimensionResolver
                .resolve(EXPANDABLE_BODY_WIDTH),
                getSlotHeight(AssetSlot.VIDEO));
        params.addRule(LayoutParams.BELOW, 1000);
        params.addRule(LayoutParams.RIGHT_OF, 3000);
        RelativeLayout videoLayout = new RelativeLayout(context);
        videoLayout.setLayoutParams(params);
        videoLayout.setId(100);

        LayoutParams videoParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.addRule(LayoutParams.CENTER_IN_PARENT);
        videoView = new TextureView(context);
        videoView.setLayoutParams(videoParams);
        videoView.setSurfaceTextureListener(new SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return false;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                ExpandableVideoAd.this.surface = new Surface(surface);
                surfaceReady = true;
                if (attached) {
                    ExpandableVideoAd.this.autoPlay();
                }
            }
        });
        videoView.setOnClickListener(clickListener);
        videoLayout.addView(videoView);
        return videoLayout;
    }

    protected ImageView createCoverView() {
        LayoutParams params = new LayoutParams(
                dimensionResolver
                        .resolve(EXPANDABLE_BODY_WIDTH),
                getSlotHeight(AssetSlot.COVER));
        params.addRule(LayoutParams.BELOW, 1000);
        params.addRule(LayoutParams.RIGHT_OF, 3000);
        ImageView cover = new ImageView(context);
        cover.setBackgroundColor(Color.WHITE);
        cover.setScaleType(ScaleType.FIT_XY);
        cover.setLayoutParams(params);
        bindImage(AssetSlot.COVER, cover);
        return cover;
    }

    protected ElementView createCardView() {
        ElementLayout layout = new ElementLayoutImpl(
                screenLayout, imageLoader,
                dimensionResolver);
        LayoutParams videoParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, layout.getHeight());
        videoParams.addRule(LayoutParams.ALIGN_PARENT_TOP);
        videoParams.addRule(LayoutParams.ALIGN_PARENT_LEFT);
        videoParams.topMargin = layout.getTopMargin();
        videoParams.leftMargin = layout.getLeftMargin();
        ElementView videoLayout = ElementView.create(context, layout,
                videoParams);
        videoLayout.setOnClickListener(clickListener);
        return videoLayout;
    }

    protected TextView createCountdownView() {
        LayoutParams countdownParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countdownParams.addRule(LayoutParams.ALIGN_PARENT_TOP);
        countdownParams.addRule(LayoutParams.ALIGN_PARENT_RIGHT);
        countdownParams.topMargin = dimensionResolver
                .resolve(EXPANDABLE_VIDEO_COUNTDOWN_TOP_MARGIN);
        countdownParams.rightMargin = dimensionResolver
                .resolve(EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);
        countdownParams.addRule(LayoutParams.CENTER_HORIZONTAL);
        TextView cornerCount = new TextView(context);
        cornerCount.setMaxLines(1);
        cornerCount.setEllipsize(TruncateAt.END);
        cornerCount.setTextColor(Color.parseColor("#FFFFFF"));
        cornerCount.setShadowLayer(10, 0, 0, Color.parseColor("#5c5c5c"));
        cornerCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensionResolver
                .resolve(EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));

        cornerCount.setLayoutParams(countdownParams);
        return cornerCount;
    }
}
