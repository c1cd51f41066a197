/*
 * Share-picker dialog. The constructor inflates the layout, finds the five buttons and then wires
 * them. Each click logs a share analytics event tagged with its way, calls the matching
 * OnShareListener method and dismisses the dialog. setOnShareListener must be called before the
 * first click, since the handlers call mShareListener directly.
 */
package com.torbedor.ting.modules.sns;

import android.content.Context;
import android.view.View;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.ting.controls.dialog.TingDialog;
import com.torbedor.tingreader.R;

import java.util.HashMap;

public class TingShareDialog extends TingDialog {
	private View mWeChat;
	private View mWeChatQuan;
	private View mQQ;
	private View mQoze;
	private View mSinaWeibo;
	private OnShareListener mShareListener;

	/**
	 * Callbacks for each share target. No button in this dialog calls onQQWeibo.
	 */
	public  interface OnShareListener {
		void onWeChat();

		void onWeChatQuan();

		void onQQ();

		void onQQoze();

		void onQQWeibo();

		void onSinaWeibo();
	}

	public TingShareDialog(Context context) {
		super(context);
		// initViews must run first because initListeners attaches handlers to the views it looks
		// up.
		initViews();
		initListeners();
	}

	public void setOnShareListener(OnShareListener l) {
		mShareListener = l;
	}

	private void initViews() {
		setContentView(R.layout.main_ui);
		mWeChat = findViewById(R.id.wechat_button);
		mWeChatQuan = findViewById(R.id.wechat_quan_button);
		mQQ = findViewById(R.id.qq_button);
		mQoze = findViewById(R.id.qoze_button);
		mSinaWeibo = findViewById(R.id.sina_weibo_button);
	}

	private void initListeners() {
		mWeChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("way", "wech");
				// This analytics tag is separate from the way string SocialFactory reports to the
				// server, e.g. wech here versus weixin_friend there.
				BEvent.event("share", maps);
				mShareListener.onWeChat();
				// Dismissed only after the listener returns, so the listener still runs while the
				// dialog is showing.
				dismiss();
			}
		});
		mWeChatQuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("way", "wechat");
				BEvent.event("share", maps);
				mShareListener.onWeChatQuan();
				dismiss();
			}
		});
		mQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("way", "QQ");
				BEvent.event("share", maps);
				mShareListener.onQQ();
				dismiss();
			}
		});
		mQoze.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("way", "Qzone");
				BEvent.event("share", maps);
				mShareListener.onQQoze();
				dismiss();
			}
		});
		mSinaWeibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("way", "sina");
				BEvent.event("share", maps);
				mShareListener.onSinaWeibo();
				dismiss();
			}
		});
	}
}
