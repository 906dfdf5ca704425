/*
 * Declares playback control: start playback, optionally from a millisecond offset with a listener,
 * stop it, and read the current position.
 */
package com.torrobex.sdk.playback;

public interface PlaybackController {
    public void play();

    public void play(int startMillis, PlaybackListener listener);

    public void stop();

    public int getPosition();
}
