/*
 * Dialog offering sleep-timer presets of 10, 20, 30, 60 and 90 minutes through a ChooserView.
 * Pressing set logs the choice as an event, turns off the chapter-count auto stop, stores the
 * minutes as the timed stop, notifies MediaBackgroundDirector and enables the timed stop; cancel
 * only closes the dialog.
 */
package com.torbedor.ting.modules.playlist;

import android.content.Context;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.controls.dialog.TingDialog;
import com.torbedor.ting.modules.media.MediaBackgroundDirector;
import com.torbedor.ting.modules.setting.PlayerBehavior;

public class PlayListTimingStops extends TingDialog {
	private ChooserView chooserView;

	public PlayListTimingStops(Context context) {
		super(context);

		initViews();
		initListener();
	}

	private void initListener() {
		chooserView.setOnCancelClickAction(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});

		// 点击设置按钮
		chooserView.setOnSetClickAction(new Runnable() {
			@Override
			public void run() {
				// A negative result means no valid choice; any other value is used as a preset
				// position.
				int result = chooserView.tryGetIntegerValue();
				if (result < 0) {
					AppModule.showToast("请输入正确的分钟数（1-999）");
					return;
				}
				
				// 如果点击了某一个，就要设置该选项的对应时间（分钟数）
				switch (result) {
				case 0:
					BEvent.event("de_time", "ten");
					break;
				case 1:
					BEvent.event("de_time", "tw");
					break;
				case 2:
					BEvent.event("de_time", "th");
					break;
				case 3:
					BEvent.event("de_time", "si");
					break;
				case 4:
					BEvent.event("de_time", "ni");
					break;
				}

				// Maps the chosen position to minutes in the same order as the item labels below,
				// so both lists must change together; only positions 0 to 4 are valid.
				final int[] TimingStops = { 10, 20, 30, 60, 90 };
				result = TimingStops[result];

				// The chapter-count auto stop is switched off before the timer is stored and
				// enabled.
				PlayerBehavior.setEnableAutoStopChaptersNum(false);

				PlayerBehavior.setTimedAutoStopTime(0, result);
				MediaBackgroundDirector.getInstance().notifyBeginTimedNumStop();
				PlayerBehavior.setEnableTimedNumStop(true);

				AppModule.showToast("定时停止已开启");
				dismiss();
			}
		});

		chooserView.setItemsText("10’", "20’", "30’", "60’", "90’");
		// Position 2 preselects the 30-minute preset.
		chooserView.setCheckedPosition(2);
	}

	private void initViews() {
		chooserView = new ChooserView(getContext());
		setContentView(chooserView);
	}
}
