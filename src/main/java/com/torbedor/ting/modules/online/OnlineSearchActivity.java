/*
 * Search screen: a search box above a web view. onCreate finds the views, attaches listeners, then
 * reads a keyword from the Intent; with none it opens the home URL and schedules
 * HomePageDelayedTask after 500 ms, otherwise it searches at once. search rejects empty input with
 * a toast, builds the search URL from OnlineUrls, decorates it, opens it in the web view and hides
 * the soft keyboard. Each listener class is given the activity itself.
 */
package com.torbedor.ting.modules.online;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torbedor.ting.base.TingActivityBase;
import com.torbedor.ting.base.AppGlobals;
import com.torbedor.ting.base.webview.TingWebView;
import com.torbedor.ting.controls.PlayControlBar;
import com.torbedor.tingreader.R;

public class OnlineSearchActivity extends TingActivityBase {
	private TingWebView webView;
	private PlayControlBar playControlBar;
    private View backButton;
    private View searchButton;
    EditText searchEditText;
    View clearButton;
    InputMethodManager inputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();

		// Runs before handleIntent, so the page listener is attached before the first page loads.
		bindListeners();

		handleIntent();
	}

	private void initViews() {
		setContentView(R.layout.online_search_view);

		webView = (TingWebView) findViewById(R.id.onlineSearchViewWebView);
    	backButton = findViewById(R.id.backButton);
    	searchButton = findViewById(R.id.btnSearch);

        searchEditText = (EditText) findViewById(R.id.editText1);
        playControlBar = (PlayControlBar) findViewById(R.id.onlineSearchPlayControlBar);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		clearButton = findViewById(R.id.ivDeleteSearch);
	}

	private void handleIntent() {
		Intent intent = getIntent();
		String keyword = intent.getStringExtra("keyword");
		if (TextUtils.isEmpty(keyword)) {
			String homeUrl = OnlineUrls.INSTANCE.getHomeUrl();
            webView.setPageUrl(homeUrl);
            webView.loadPage();

			loadHomePageDelayed();

		} else {
			search(keyword);
		}
	}

	private void bindListeners() {
	    webView.setPageListener(webViewListener);

		clearButton.setOnClickListener(new ClearSearchClickListener(this));
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
        backButton.setOnClickListener(new BackClickListener(this));
        searchButton.setOnClickListener(new SearchClickListener(this));
        searchEditText.setOnKeyListener(new SearchKeyListener(this));
        searchEditText.setOnFocusChangeListener(new SearchFocusChangeListener(this));
	}

	final void search(String content) {
	    // Null and empty input both show the toast and nothing is loaded.
	    if (TextUtils.isEmpty(content)) {
	        AppGlobals.showToast("搜索内容不能为空");
            return;
        }

		String url = com.torbedor.iReader.app.UrlDecorator.decorate(OnlineUrls.INSTANCE.getSearchUrl(content));
		webView.openUrl(url);
		// The keyboard is hidden only after the page has been opened; empty input keeps it shown.
		hideKeyboard();
	}

	private void hideKeyboard() {
		// hide keyboard first.
	    inputMethodManager.hideSoftInputFromWindow(
	            searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * A field initializer, so it is set when the activity is constructed, before onCreate calls
	 * bindListeners.
	 */
	private TingWebView.PageListener webViewListener = new SearchWebViewListener(this);
	private void loadHomePageDelayed() {
	    // new Handler() binds to the current thread's looper, here the main thread, since this
	    // runs from onCreate.
	    new Handler().postDelayed(new HomePageDelayedTask(this), 500);
	}

	@Override
    protected void onStart() {
        super.onStart();
        playControlBar.onHostStart();
    }

    @Override
    protected void onStop() {
        // Stops the bar before super.onStop, the reverse of onStart.
        playControlBar.onHostStop();
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
