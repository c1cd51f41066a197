/*
 * Seek bar fixed at a maximum of 10000. Its int setters take a 0 to 100 value and scale it by 100.
 */
package com.torbedor.ting.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.SeekBar;

public class TingSeekBar extends SeekBar {
	private float mMax = 10000;
	
	public TingSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMax((int)mMax);
	}
	
	@Override
	public synchronized void setSecondaryProgress(int progress) {
		super.setSecondaryProgress(progress * 100);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress * 100);
	}
	
	public synchronized void setProgress(long progress, long max) {
		// Maps a position against its own total onto the 10000 scale: 30000 of 120000 gives 2500,
		// a quarter of the bar.
		super.setProgress((int)(progress * mMax / max));
	}
	
	@Override
	@ViewDebug.ExportedProperty(category = "progress")
	public synchronized int getProgress() {
		return super.getProgress();
	}
}
