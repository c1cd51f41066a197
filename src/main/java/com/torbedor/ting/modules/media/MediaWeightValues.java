/*
 * Hands out increasing weights from one static counter; the first call returns 2.
 */
package com.torbedor.ting.modules.media;

public class MediaWeightValues {
	private static int weight;
	static {
		weight = 1;
	}
	public static int getNextWeight() {
		return ++weight;
	}
}
