package com.torrobex.sdk.ads;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.view.Surface;

import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;

/**
 * The video player the ad cards share: one MediaPlayer, attached to the card whose key prepared it last.
 */
public class VideoPlayer {

    private MediaPlayer player = null;
    private String key = null;

    public VideoPlayer(Context context) {
    }

    public synchronized void prepare(String key, ADProfile profile, SceneType scene, Surface surface
            , float volume, String path, final boolean autoPlay, final OnPreparedListener preparedListener
            , OnCompletionListener completionListener, OnErrorListener errorListener) {
        // Releases the player the previous key held. Only one MediaPlayer exists, and the earlier
        // card loses it.
        detach(this.key);
        this.key = key;
        player = new MediaPlayer();
        player.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback starts before preparedListener runs, so with autoPlay the listener sees
                // a started player.
                if(autoPlay)
                    mediaPlayer.start();
                if(preparedListener != null)
                    preparedListener.onPrepared(mediaPlayer);
            }
        });
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        try {
            if(surface != null)
                player.setSurface(surface);
            player.setDataSource(path);
            player.setVolume(volume, volume);
            player.prepareAsync();
        } catch (Exception e) {
            // Any setup failure releases the player and reports MEDIA_ERROR_UNKNOWN, with a null
            // player, to the error listener.
            detach(key);
            if(errorListener != null)
                errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public synchronized boolean isAttached(String key) {
        // A null key never matches, so detach(null) does nothing.
        return player != null && key != null && key.equals(this.key);
    }

    public synchronized void detach(String key) {
        if(isAttached(key)) {
            player.release();
            player = null;
            this.key = null;
        }
    }

    public synchronized int getPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public synchronized void setMuted(boolean muted) {
        if(player != null) {
            // Unmuting sets the volume to 1, not the volume given to prepare.
            float level = muted ? 0f : 1f;
            player.setVolume(level, level);
        }
    }
}
