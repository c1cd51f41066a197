package com.torbedor.ting.controls;

/**
 * Starts the next marquee pass of a MarqueeText.
 */
class MarqueeRestartTask implements Runnable {

	private final MarqueeText mText;

	MarqueeRestartTask(MarqueeText text) {
		mText = text;
	}

	@Override
	public void run() {
		mText.startMarquee();
	}
}
