/*
 * Wraps a WebView in a pull-to-refresh container and shows an error page in its place when a load
 * fails. The WebViewClient and WebChromeClient callbacks share state: the status code, the
 * isPageError flag, the current URL and a stack of visited URLs. They also forward events to an
 * optional OnTingWebViewLinstener. Pulling down or tapping the error page runs the custom refresh
 * runnable if one is set, and otherwise reloads. View changes are posted through the hosting
 * Activity, so the context given to the constructors must be an Activity.
 */
package com.torbedor.ting.base.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.torbedor.iReader.app.URL;
import com.torbedor.ting.base.TingUrlUtils;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.controls.PullToRefreshBase;
import com.torbedor.tingreader.R;

import java.util.Stack;

public class TingWebView extends RelativeLayout {
	private String mUrl;
	/**
	 * Visited page URLs in load order, with no duplicates and no javascript: URLs; goBack pops it
	 * in step with the WebView's own back history.
	 */
	private Stack<String> historyUrls = new Stack<String>();
	public class TingWebViewStatus
	{
		public final static int LOADING = 1;
		public final static int FINISH = 2;
		public final static int ERROR = 3;
	}
	/**
	 * Stays 0 until the first page starts loading, then holds one of the TingWebViewStatus codes;
	 * onActive treats 0 as never loaded.
	 */
	private int mTingWebViewStatus;
	
	private PullToRefreshBase mPullToRefresh;
	private WebView mWebView;
	private View mErrorPage;
	
	private OnTingWebViewLinstener mOnTingWebViewLinstener;
	/**
	 * When set, this replaces reload() as the action for both pull-to-refresh and a tap on the
	 * error page.
	 */
	private Runnable mOnRefreshListener;
	
	public TingWebView(Context context) {
		super(context);
		// The layout must be inflated first, because initWebView and initWebListeners both work on
		// the mWebView it provides.
		initViews();
		initWebView();
		initWebListeners();
	}

	public TingWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
		initWebView();
		initWebListeners();
	}

	public void setUrl(String url) {
		// Only stores the URL with the app's parameters appended; nothing loads until onActive or
		// loadUrl is called.
		mUrl = URL.appendURLParam(url);
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.ting_web_view, this);
		mPullToRefresh = (PullToRefreshBase) this
				.findViewById(R.id.pullToRefresh);
		mWebView = (WebView) this.findViewById(R.id.webView);
		mPullToRefresh.setRefreshableView(mWebView);
		mWebView.setHorizontalScrollBarEnabled(false);

		mErrorPage = this.findViewById(R.id.errorPage);

		mErrorPage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnRefreshListener != null) {
					mOnRefreshListener.run();
				} else {
					reload();
				}
			}
		});

		mPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (mOnRefreshListener != null) {
					mOnRefreshListener.run();
				} else {
					reload();
				}
			}
		});
	}

	public void reload() {
		// Before any URL is set or started there is nothing to reload, so the call does nothing;
		// mUrl holds the last page started, not only the one given to setUrl.
		if (mUrl != null) {
			mWebView.reload();
		}
	}
	public void clearHistory()
	{
		// Both histories are cleared together so that the pops in goBack stay aligned with the
		// WebView's back list.
		historyUrls.clear();
		mWebView.clearHistory();
	}
	public void setOnTingWebViewLinstener(
			OnTingWebViewLinstener onTingWebViewLinstener) {
		mOnTingWebViewLinstener = onTingWebViewLinstener;
	}

	/**
	 * An error callback sets this so the onPageFinished that follows skips the finish path and
	 * leaves the error page showing; that onPageFinished call clears it again.
	 */
	private boolean isPageError;
	
	@SuppressLint("JavascriptInterface")
	private void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setAppCacheEnabled(true);
	
		// 设置可以支持缩放
		webSettings.setSupportZoom(true);
		webSettings.setAllowFileAccess(true);
		
		
        //为JS添加本地接口
		// Before Android 4.2 a page's script reaches every Java method of a bridge through
		// reflection, so the bridges are added from 4.2 on only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(new JsInteractive(this), "player");
			mWebView.addJavascriptInterface(new JavaScriptRecharge(this), "TorbeDorJS");
		}

	}
	
	public void addJavascriptInterface(Object object, String name)
	{
		// Uses the same version gate as the built-in bridges: below 4.2 the object is not added
		// and no error is raised.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(object, name);
		}
	}
	private void initWebListeners() {
        
		// 添加WebViewClient接口
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the URL itself; the app parameters
				// are appended before TingUrlUtils decides.
				return TingUrlUtils.decideUrl(URL.appendURLParam(url));
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogRoot.debug("tr",
						"tingwebview onPageStarted:" + url);
				mTingWebViewStatus = TingWebViewStatus.LOADING;
				// Stored as the latest page so that reload() and onActive work from it.
				mUrl = url;
				// javascript: URLs, such as the one onReceivedError loads, are not pushed, and
				// neither are URLs already on the stack, so revisiting a page does not add it
				// twice.
				if (!url.contains("javascript:")&&!historyUrls.contains(url))
				{
					historyUrls.push(url);
				}
				if (!url.startsWith("javascript:")) {
					onRefreshStart();
				}
				if (mOnTingWebViewLinstener != null) {
					mOnTingWebViewLinstener.onLoading(url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
	
				// The title here comes from view.getTitle(), so the listener may already have
				// received it through onReceivedTitle.
				if (mOnTingWebViewLinstener != null) {
					mOnTingWebViewLinstener.onKnownPageTitle(view.getTitle());
				}
				LogRoot.debug("tr",
						"tingwebview onPageFinished isPageError:" + isPageError);
				// Example: a failed load calls onReceivedError, which sets the flag and shows the
				// error page. onPageFinished then lands here, clears the flag and returns without
				// bringing the WebView back.
				if (isPageError) {
					isPageError = false;
				} else {
					mTingWebViewStatus = TingWebViewStatus.FINISH;
					onRefreshComplete();
					if (mOnTingWebViewLinstener != null) {
						mOnTingWebViewLinstener.onLoadCompleted();
					}
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl)
			{
				mTingWebViewStatus = TingWebViewStatus.ERROR;
				isPageError = true;
				onNetworkError();
				LogRoot.debug("tr", "tingwebview onNetworkError:"+failingUrl+","+description);
				// A javascript: URL runs script that rewrites the body of the page now in the
				// WebView. In onPageStarted it is kept out of history and does not start the
				// refresh spinner.
				String url = "javascript:document.body.innerHTML=\""
						+ ""
						+ "\"";
				view.loadUrl(url);
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				LogRoot.debug("tr",
						"tingwebview onReceivedTitle title:" + title);
				// A page whose title matches this text counts as a load failure, the same as
				// onReceivedError, and the listener gets the replacement title instead.
				if ("找不到网页".equals(title)) {
					title ="网络不给力";
					mTingWebViewStatus = TingWebViewStatus.ERROR;
					isPageError = true;
					onNetworkError();
				}
				if (mOnTingWebViewLinstener != null) {
					mOnTingWebViewLinstener.onKnownPageTitle(title);
				}

			}
		});

	}

	/**
	 * True from API 11 on.
	 */
	public static boolean isGpuAcceleterEnable() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * The view swap is posted to the UI thread, while the listener is told at once on the calling
	 * thread, so it can run before the error page is visible.
	 */
	public void onNetworkError() {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPullToRefresh.onRefreshComplete();
				mErrorPage.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
			}
		});
		if (mOnTingWebViewLinstener != null) {
			mOnTingWebViewLinstener.onNetworkError();
		}
	}

	private void onRefreshComplete() {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPullToRefresh.onRefreshComplete();
				mWebView.setVisibility(View.VISIBLE);
				mErrorPage.setVisibility(View.GONE);
			}
		});
	}

	private void onRefreshStart() {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPullToRefresh.setRefreshing();
			}
		});
	}
	
	public void onActive() {
		// A non-zero status means a load has already started, so a second activation does not
		// reload; the first one loads the URL given to setUrl, and loadUrl ignores a null URL.
		if (mTingWebViewStatus != 0) {
			LogRoot.debug("tr", "TingWebView is actived");
		} else {
			loadUrl(mUrl);
		}
	}

	/**
	 * WebView calls must happen on the UI thread, so this lets code on other threads load a page.
	 */
	public void loadUrlOnUiThread(final String url) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadUrl(url);
			}
		});
	}

	
	public void loadUrl(String url)
	{
		if (url!=null) {
			mWebView.loadUrl(url);
		}
	}
	public void setPullToRefreshEnabled(boolean enable) {
		mPullToRefresh.setPullToRefreshEnabled(enable);
	}

	/**
	 * onLoading is passed the URL of each page that starts, javascript: ones included, and
	 * onKnownPageTitle may fire more than once per page.
	 */
	public static interface OnTingWebViewLinstener {
		public void onPageStartLoading(String title);

		public void onLoading(String title);

		public void onLoadCompleted();

		public void onKnownPageTitle(String title);

		public void onNetworkError();
	}

	public void setOnRefreshListener(Runnable onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}
	
	public boolean goBack()
	{
		boolean canGoBack = false;
		// Example: history [A, B] while showing B pops B, leaves [A], goes back and returns true.
		// With [A] alone, A is popped, the stack empties and false is returned without navigating.
		if (mWebView.canGoBack()&&historyUrls.size()!=0)
		{
			historyUrls.pop();
			if (historyUrls.size()!=0)
			{
				mWebView.goBack();
				canGoBack =  true;
			}
		}
		return canGoBack;
	}
}
