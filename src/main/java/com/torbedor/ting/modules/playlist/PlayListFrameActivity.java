/*
 * Hosts a PlayListFrame and passes it the book id and source taken from the launching intent. With
 * a non-empty id it binds the frame and then either shows the timing scene or, for a play error,
 * shows a message box built from the intent extras. An empty id only shows a toast.
 */
package com.torbedor.ting.modules.playlist;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.modules.maingui.HeaderToolBarActivity;
import com.torbedor.ting.modules.scene.TimingScene;
import com.torbedor.tingreader.wxapi.WXEntryActivity;

/**
 * 播放列表界面Activity
 */
public class PlayListFrameActivity extends HeaderToolBarActivity {

	private PlayListFrame mPlayListFrame;

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		initViews();
		bindData();
	}
	
	@Override
	public void startActivity(Intent intent) {
		// Intents aimed at WXEntryActivity get the NAV_ANIM_EMPTY animation mode as an extra;
		// every other intent passes through unchanged.
		String className = WXEntryActivity.class.getName();
		if(intent!=null&&intent.getComponent()!=null)
		if(className.equals(intent.getComponent().getClassName())){
			intent.putExtra("anim_mode",NAV_ANIM_EMPTY);
		}
		super.startActivity(intent);
	};
	
	private void initViews() {
		mPlayListFrame = new PlayListFrame(this);
		setContentView(mPlayListFrame);
	}

	private void bindData() {
		Intent intent = getIntent();
		String bookid = intent.getStringExtra("book_id");
		// If the "from" extra is missing, the book is treated as online.
		int from = intent.getIntExtra("from", Book.BookFrom.ONLINE);
		if(TextUtils.isEmpty(bookid)){
			AppModule.showToast("书id为空");
		}else{
			mPlayListFrame.bindBookData(bookid,from);
			tryParseIntent(intent);
		}
	}
	
	private void tryParseIntent(Intent intent) {
		boolean isShow = intent.getBooleanExtra("is_show_time", false);
		// is_show_time takes priority; the play-error notice is only checked when it is false.
		if (isShow) {
			TimingScene.getInstance().show();
		} else {
			String useage = intent.getStringExtra("intent_useage");
			if ("play_error".equals(useage)) {
				String title = intent.getStringExtra("notice_title");
				String text = intent.getStringExtra("notice_content");
				AppModule.showMessageBox(title, text);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The frame is released before the activity's own teardown.
		mPlayListFrame.onDestroy();
		super.onDestroy();
	}


	@Override
	public void finish() {
		super.finish();
	}

	
}
