package com.torbedor.ting.modules.media;

import android.media.MediaPlayer;

/**
 * Rules over the extra codes of MediaPlayer errors, plus the player's own codes: -1098 (completion
 * well before the end), -2147483601 (file missing), -2147483600 (exception while opening).
 */
public final class EnumPlayerError {

	private EnumPlayerError() {
	}

	public static boolean isConnectionError(int extra) {
		return extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT
				|| extra == -1098;
	}

	public static boolean isNetworkError(int extra) {
		return isConnectionError(extra);
	}

	public static boolean isMediaError(int extra) {
		return extra == MediaPlayer.MEDIA_ERROR_MALFORMED || extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED
				|| extra == -2147483600;
	}
}
