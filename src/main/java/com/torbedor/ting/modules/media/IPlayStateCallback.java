/*
 * Declares the low-level listener for media lifecycle events: preparing, prepared, errors,
 * buffering, seeking, media end, state changes, position updates and heartbeat ticks.
 */
package com.torbedor.ting.modules.media;

public interface IPlayStateCallback {
    public void onMediaPreparing();

    public void onMediaPrepared(long duration);

    public void onMediaError(int what, int extra);

    public void onBufferingProgressChanged(int percent);

    public void onSeekCompleted();

    public void onSeekPrepared();

    public void onMediaEnd();

    public void onPlayerStateChanged(int newState);

    public void onPlayBagEnd();

    public void onPlayPositionChanged(float percent, long pos);

    public void onHeartTicked();

}
