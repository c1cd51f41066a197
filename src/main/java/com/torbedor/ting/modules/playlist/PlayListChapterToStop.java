/*
 * Shows a dialog that wraps a ChooserView for picking how many chapters to play before playback
 * stops. Confirming turns off the timed stop, saves the chosen count, enables count-based stopping
 * and closes the dialog. Cancelling only closes it.
 */
package com.torbedor.ting.modules.playlist;

import android.content.Context;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.controls.dialog.TingDialog;
import com.torbedor.ting.modules.setting.PlayerBehavior;

public class PlayListChapterToStop extends TingDialog {

	public PlayListChapterToStop(Context context) {
		super(context);
		// initViews must run first, because initListener uses the chooserView it creates.
		initViews();
		initListener();
		
	}


	private ChooserView chooserView;
	
	/**
	 * 设置点击和事件的动作
	 */
	private void initListener() {
		this.chooserView.setOnCancelClickAction(new Runnable() {
			@Override
			public void run() {
				//仅关闭对话框
				dismiss();
			}
		});
		this.chooserView.setOnSetClickAction(new Runnable() {
			@Override
			public void run() {
				//尝试获取选择的结果值
				int result = chooserView.tryGetIntegerValue();
				// A result of -1 means no item is chosen or the tag could not be read.
				if(result < 0) AppModule.showToast("请输入正确的集数（1-99）");
				else{
					// The reported value is one-based: index 2 is sent as "3".
					BEvent.event("de_set", Integer.toString(result+1));
					
					//这里进行转换，以便于与下标对应
					int[] values = new int[]{1,2,3,4,5};
					// Maps item index 0..4 to counts 1..5; for example, picking "3集" at index 2
					// stores 3.
					result = values[result];

					//关闭定时停止功能
					PlayerBehavior.setEnableTimedNumStop(false);
	
					//保存定集停止的集数
					PlayerBehavior.setAutoStopChaptersNum(result);
	
					//开启播放后判断是否定集结束的功能的开关
					PlayerBehavior.setEnableAutoStopChaptersNum(true);

					//提示已开启并关闭对话框
					AppModule.showToast("定集停止已开启");
					dismiss();
				}
			}
		});
		
		//设置各个按钮的显示文字
		this.chooserView.setItemsText("本集","2集","3集","4集","5集");
		// The first item, the current chapter, is preselected, so confirming straight away stores
		// a count of 1.
		this.chooserView.setCheckedPosition(0);
	}

	/**
	 * 初始化所有的控件
	 */
	private void initViews(){
		this.chooserView = new ChooserView(getContext());
		this.setContentView(this.chooserView);
	}
}
