/*
 * Implements IPlayStateCallback with an empty body for every method, so a subclass overrides only
 * the events it cares about and ignores the rest. Any method left alone discards its event.
 */
package com.torbedor.ting.modules.media;

/**
 * adapter for state callback...
 */
public class PlayStateCallbackAdapter implements IPlayStateCallback {

	@Override
	public void onMediaPreparing() {
	}

	@Override
	public void onMediaPrepared(long duration) {
	}

	@Override
	public void onMediaError(int what, int extra) {
	}

	@Override
	public void onBufferingProgressChanged(int percent) {
	}

	@Override
	public void onSeekCompleted() {
	}

	@Override
	public void onMediaEnd() {
	}

	@Override
	public void onPlayerStateChanged(int newState) {
	}

	@Override
	public void onPlayBagEnd() {
	}

	@Override
	public void onPlayPositionChanged(float percent, long currentPosition) {
	}

	@Override
	public void onHeartTicked() {
	}
	
	@Override
	public void onSeekPrepared() {
	}
}
