/*
 * Two int constants, 0 and 1, for audio quality levels.
 */
package com.torbedor.ting.base.data.model;

/**
 * 音频质量
 */
public class Quality {
	
	public static final int S = 0;
	public static final int H = 1;
}
