/*
 * Declares the controller-level playback listener, whose events carry the TingPlayerController and
 * usually the current PlayTask, and which adds seek-begin and play-bag-end events. Each listener
 * has a weight, and the nested comparator orders listeners by ascending weight, so under it a
 * weight of 0 sorts ahead of Integer.MAX_VALUE.
 */
package com.torbedor.ting.modules.media;

import java.util.Comparator;

public interface ITingPlayStateCallback {
    public void onMediaPreparing(TingPlayerController player, PlayTask playTask);

    public void onMediaPrepared(TingPlayerController player, PlayTask playTask, long duration);

    public void onMediaError(TingPlayerController player, PlayTask playTask, int what, int extra);

    public void onBufferingProgressChanged(TingPlayerController player, PlayTask playTask, int precent);

    public void onBeginSeek(TingPlayerController player, PlayTask playTask, int seekPosition);

    public void onSeekCompleted(TingPlayerController player, PlayTask playTask);

    public void onSeekPrepared(TingPlayerController player, PlayTask playTask);

    public void onMediaEnd(TingPlayerController player, PlayTask playTask);

    public void onPlayerStateChanged(TingPlayerController player, PlayTask playTask, int newState);

    public void onPlayBagEnd(TingPlayerController player, PlayTask playTask);

    public void onPlayPositionChanged(TingPlayerController player, PlayTask playTask, float percent, long pos);

    public void onHeartTicked(TingPlayerController player);

    /**
     * Sort key read by CallbackWeightsComparator; lower values sort first.
     */
    public int getWeight();

    public void setWeight(int weight);

    public static class CallbackWeightsComparator implements Comparator<ITingPlayStateCallback> {
        @Override
        public int compare(ITingPlayStateCallback lhs, ITingPlayStateCallback rhs) {
            // The difference is negative when lhs is lighter, for example 0 - 5 = -5, so lhs sorts
            // first.
            return lhs.getWeight() - rhs.getWeight();
        }
    }

}
