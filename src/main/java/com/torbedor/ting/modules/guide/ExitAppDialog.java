/*
 * Confirmation box shown before leaving the app: OK records a close event, stops playback and then
 * exits the app, while the hide button sends the user to the home screen and leaves the app
 * running in the background.
 */
package com.torbedor.ting.modules.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.activity.AnimationActivity;
import com.torbedor.ting.controls.dialog.TingMessageBox;
import com.torbedor.ting.modules.MediaService;

public class ExitAppDialog extends TingMessageBox {

	public ExitAppDialog(Context context) {
		super(context);
		configHide();
		setTitle("退出");
		setContent("确定要退出掌阅听书？");
		setOnOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 停止播放音乐
				BEvent.eventClose();
				MediaService.getInstance().stop();
				// exitApp runs 100 ms later through a Handler on the clicking thread's looper,
				// rather than inside the same click callback as the stop call.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						AppModule.exitApp();
					}
				}, 100);
			}
		});
		setOnHideClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_MAIN with CATEGORY_HOME opens the launcher, so this only backgrounds the
				// app.
				Intent i = new Intent();
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				AppModule.navigateToActivity(i, AnimationActivity.NAV_ANIM_EMPTY);
			}
		});
	}
}
