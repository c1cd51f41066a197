package com.seldato.media;

/**
 * Receives a player's state changes, errors, completion, position, preparation and buffering
 * progress.
 */
public interface IPlayStateCallback
{
    public abstract void onPlayerStateChanged(int i);

    public abstract void onMediaError(int i, int j);

    public abstract void onCompletion();
    
    public abstract void onPlayPositionChanged(float f, long v, long tv);

    public abstract void onPrepared(int duration);
    
    public abstract void onBufferingProgressChanged(int percent);
}
