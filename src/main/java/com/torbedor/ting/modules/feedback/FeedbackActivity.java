/*
 * Shows a feedback web page in a bottom-anchored window whose toolbar title and page URL come from
 * the launching intent. onCreate builds the views, wires the toolbar, then loads the page. Both
 * the toolbar back button and the hardware back key step back through the web view's history
 * first, and the toolbar's back button closes the activity once nothing is left. The submit button
 * opens a second instance of this same activity on another URL.
 */
package com.torbedor.ting.modules.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.base.webview.TingWebView;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.tingreader.R;

public class FeedbackActivity extends TingActivityBase {

	private HeadToolbar mHeadToolbar;
	private TingWebView mWebView;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run first, because the listeners and bindData dereference the toolbar and
		// web view fields it assigns.
		initViews();
		initListeners();
		bindData();
	}

	private void initViews() {
		setContentView(R.layout.feedback_view);

		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// The window resizes when the soft keyboard appears, and the keyboard starts out hidden.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		mHeadToolbar = (HeadToolbar) findViewById(R.id.headToolbar);
		mWebView = (TingWebView) findViewById(R.id.wv_feedback);
		mWebView.setPullToRefreshEnabled(false);
	}

	private void initListeners() {
		mHeadToolbar.setOnSubmitClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The title passed here does not end with the suffix that bindData checks, so the
				// screen it opens hides its submit button.
				Intent intent = new Intent(AppModule.getCurrentActivity(), FeedbackActivity.class);
				intent.putExtra("title", "我的反馈");
				intent.putExtra("url", "http://app.example/app/app.php?ca=feedback.myfeedback");

				AppModule.navigateToActivity(intent);
			}
		});
		mHeadToolbar.setOnBackClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// goBack returns false when the web view has no history left, and only then does
				// the button close the activity.
				if (!mWebView.goBack()) {
					finish();
				}
			}
		});
	}

	public void bindData() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");

		mHeadToolbar.setTitle(title);
		// Only a title ending with this suffix gets the submit button relabelled; any other title
		// hides the button.
		if (title.endsWith("反馈建议")) {
			mHeadToolbar.setSubmitText("我的反馈");
		} else {
			mHeadToolbar.setSubmitVisibility(View.GONE);
		}

		mWebView.setUrl(url);
		mWebView.onActive();
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed while the web view can still navigate back; otherwise it is
		// passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.goBack()) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
