/*
 * Interface through which a media player reports state changes, errors, completion, readiness with
 * a duration, buffering percent and position updates.
 */
package com.seldato.media;

public interface IPlayStateCallback
{
    public abstract void onPlayerStateChanged(int newState);

    public abstract void onMediaError(int what, int extra);

    public abstract void onCompletion();
    
    public abstract void onPlayPositionChanged(float f, long v, long tv);

    public abstract void onPrepared(int duration);
    
    public abstract void onBufferingProgressChanged(int percent);
}
