/*
 * Shows a book's comment list, or the reply page for one comment, in a web view, with a text box
 * below it for posting. Intent extras choose the book or comment id, prefilled text, hint, and
 * whether the keyboard opens at start. onCreate builds the views before loading the page and
 * adding listeners, since both need the views. Posting goes through the CommentService singleton,
 * which calls mCallback after a successful post to reload the page and clear the box. An account
 * change also reloads the page through initData.
 */
package com.torbedor.ting.modules.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torbedor.componments.account.AccountRepo;
import com.torbedor.componments.account.EnumAccountChanged;
import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.base.webview.TingWebView;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.config.URL;
import com.torbedor.tingreader.R;

public class CommentListActivity extends TingActivityBase {

	private String mBookId;
	private String mCmntId;
	private String mContent;
	private String mHint;
	private TingWebView mWebView;
	private EditText mEditText;
	private View mClearText;
	private View mSubmit;
	private HeadToolbar mHeadToolbar;
	private boolean mIsShowSend;
	private InputMethodManager mInputManager;

	/**
	 * Called by CommentService.notifyRefresh on the background submit thread, so the view work is
	 * posted to the UI thread before any view is touched.
	 */
	private Runnable mCallback = new Runnable() {

		@Override
		public void run() {
			ThreadService.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mWebView.reload();
					mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					mEditText.setText("");
				}
			});

		}
	};

	private Action<EnumAccountChanged> mAccountChanged = new Action<EnumAccountChanged>() {

		@Override
		public void execute(EnumAccountChanged args) {
			initData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mBookId = intent.getStringExtra("bookid");
		mCmntId = intent.getStringExtra("cmntid");
		mContent = intent.getStringExtra("content");
		mHint = intent.getStringExtra("hint");
		mIsShowSend = intent.getBooleanExtra("showsend", false);

		initViews();
		initData();
		initListeners();

		CommentService.getInstance().registerCommentObserver(mCallback);
		AccountRepo.addAccountChangedHandler(mAccountChanged);
	}

	@Override
	protected void onDestroy() {
		CommentService.getInstance().unregisterCommentObserver(mCallback);
		// Unregistering must happen before the field is nulled: unregisterCommentObserver skips
		// null, so clearing the field first would leave this callback registered on the singleton
		// after the activity is gone.
		mCallback = null;
		AccountRepo.removeAccountChangedHandler(mAccountChanged);
		mAccountChanged = null;
		super.onDestroy();
	}

	private void initViews() {
		setContentView(R.layout.comment_list_view);
		mHeadToolbar = (HeadToolbar) findViewById(R.id.headToolbar);
		mHeadToolbar.setTitle("评论");

		mWebView = (TingWebView) findViewById(R.id.tingWebView);
		mEditText = (EditText) findViewById(R.id.editText1);
		mClearText = findViewById(R.id.ivClearText);
		mSubmit = findViewById(R.id.btnSubmit);

		mSubmit.setEnabled(false);
		mEditText.setHint(mHint);

		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The field takes focus and raises the keyboard only when the caller asked for the send
		// box.
		if (mIsShowSend) {
			mEditText.requestFocus();
			mInputManager.showSoftInput(mEditText, 0);
		}

		if (!TextUtils.isEmpty(mContent)) {
			mEditText.setText(mContent);
		}
	}

	private void initListeners() {
		mClearText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditText.setText("");
			}
		});

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 0) {
					mClearText.setVisibility(View.GONE);
				} else {
					mClearText.setVisibility(View.VISIBLE);
				}
				// Submit needs at least 5 characters, and they must not all be whitespace. For
				// example, five spaces give length 5 but trimmed length 0, so the button stays
				// off.
				mSubmit.setEnabled(s.toString().length() >= 5 && TextUtils.getTrimmedLength(s) > 0);
			}
		});

		mSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = mEditText.getText().toString().trim();
				// The text is trimmed before sending. A non-empty mCmntId makes the post a reply
				// to that comment rather than a top-level comment on the book.
				CommentService.getInstance().submit(mBookId, mCmntId, text);
			}
		});
	}

	private void initData() {
		String url;
		// A comment id takes priority over the book id when choosing which page to load.
		if (!TextUtils.isEmpty(mCmntId)) {
			url = URL.getCommentReplyPageUrl(mCmntId);
		} else {
			url = URL.getCommentPageUrl(mBookId);
		}
		// Clearing the back history keeps the web view from going back to a page loaded earlier,
		// which matters when an account change reloads the page.
		mWebView.clearHistory();
		url = URL.appendURLParam(url);
		mWebView.loadUrl(url);
	}

}
