package com.torbedor.ting.modules.media;

/**
 * Rules over the player's int states: 0 stopped, 1 preparing, 2 prepared, 3 playing, 4 paused,
 * 5 error, 6 not set, 7 seeking, 8 seek prepared, 9 seek completed.
 */
public final class EnumPlayerState {

	private EnumPlayerState() {
	}

	/**
	 * Preparing or seeking: the media is not yet audible.
	 */
	public static boolean isLoadingState(int state) {
		return state == 1 || state == 7 || state == 8;
	}

	public static boolean isPreparingOrPlayingState(int state) {
		return state == 1 || state == 2 || state == 3 || state == 7 || state == 8 || state == 9;
	}

	public static boolean canSeek(int state) {
		return state == 1 || state == 2 || state == 3 || state == 4 || state == 7 || state == 8 || state == 9;
	}

	public static boolean canReportDuration(int state) {
		return state == 3 || state == 9;
	}

	public static boolean isDurstionSeeking(int state) {
		return state == 7 || state == 8;
	}
}
