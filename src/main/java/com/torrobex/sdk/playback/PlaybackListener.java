/*
 * Declares the listener handed to PlaybackController.play, which reports playing and muted state,
 * accepts volume and seek requests, and receives resume and pause calls.
 */
package com.torrobex.sdk.playback;

public interface PlaybackListener {
    public boolean isPlaying();

    public boolean isMuted();

    public void setVolume(int level);

    public void seekTo(int position);

    public void onResume();

    public void onPause();
}
