/*
 * Implements ITingPlayStateCallback with empty event methods, so a subclass overrides only what it
 * needs. Each event receives the controller and, except the heartbeat, the current PlayTask. The
 * only state is an integer weight that defaults to 1 and is stored and returned unchanged through
 * setWeight and getWeight.
 */
package com.torbedor.ting.modules.media;

/**
 * player callback adapter...
 * 
 */
public class TingPlayStateCallbackAdapter implements ITingPlayStateCallback {

	private int weight = 1; // default weight

	@Override
	public void onMediaPreparing(TingPlayerController controller, PlayTask playTask) {
	}

	@Override
	public void onMediaPrepared(TingPlayerController controller, PlayTask playTask, long duration) {
	}

	@Override
	public void onMediaError(TingPlayerController controller, PlayTask playTask, int what, int extra) {
	}

	@Override
	public void onBufferingProgressChanged(TingPlayerController controller, PlayTask playTask, int percent) {
	}

	@Override
	public void onBeginSeek(TingPlayerController controller, PlayTask playTask, int seekPosition) {
	}

	@Override
	public void onSeekCompleted(TingPlayerController controller, PlayTask playTask) {
	}

	@Override
	public int getWeight() {
		return weight;
	}

	@Override
	public void setWeight(int weight) {
		this.weight = weight;
	}

	@Override
	public void onMediaEnd(TingPlayerController controller, PlayTask playTask) {
	}

	@Override
	public void onPlayerStateChanged(TingPlayerController controller, PlayTask playTask, int newState) {
	}

	@Override
	public void onPlayBagEnd(TingPlayerController controller, PlayTask playTask) {
	}

	@Override
	public void onPlayPositionChanged(TingPlayerController controller,
			PlayTask playTask, float percent, long currentPosition) {
	}

	@Override
	public void onHeartTicked(TingPlayerController player) {
	}

	@Override
	public void onSeekPrepared(TingPlayerController tingPlayerController,
			PlayTask playTask) {
	}
}
