/*
 * Process-wide singleton that posts comments to the server and tells registered observers when a
 * post succeeds. Observers are kept in a CopyOnWriteArraySet, so registering the same runnable
 * twice keeps one entry, and notifyRefresh can iterate while others register or unregister. submit
 * either starts login when no token is held, or posts on a background thread. Because of that
 * thread, observers are called off the UI thread.
 */
package com.torbedor.ting.modules.comment;

import android.text.TextUtils;

import com.torbedor.componments.account.TingLoginService;
import com.torbedor.iReader.account.Account;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.net.http.HttpUtils_2;
import com.torbedor.ting.modules.config.URL;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CommentService {

	private static CommentService mInstance = new CommentService();
	private Set<Runnable> mCommentServiceCallbacks = new CopyOnWriteArraySet<Runnable>();
	private Runnable mRefreshBookInfo;

	private CommentService() {
	}

	public static CommentService getInstance() {
		return mInstance;
	}

	/**
	 * Holds a single slot: a later call replaces the earlier runnable, and passing null makes
	 * notifyRefreshBookInfo a no-op.
	 */
	public void setOnRefreshBookDetail(Runnable onRefreshBookInfo) {
		mRefreshBookInfo = onRefreshBookInfo;
	}

	public void registerCommentObserver(Runnable callback) {
		mCommentServiceCallbacks.add(callback);
	}

	public void unregisterCommentObserver(Runnable callback) {
		if (callback != null) {
			mCommentServiceCallbacks.remove(callback);
		}
	}

	public void notifyRefresh() {
		Iterator<Runnable> iterator = mCommentServiceCallbacks.iterator();
		while (iterator.hasNext()) {
			Runnable callback = iterator.next();
			callback.run();
		}
	}

	public void notifyRefreshBookInfo() {
		if (mRefreshBookInfo != null) {
			mRefreshBookInfo.run();
		}
	}

	public void submit(String bookId, final String cmntId, final String text) {
		// Without a token, no request is made and the comment is not kept; the user is sent to
		// authentication instead.
		if (!Account.getInstance().hasToken()) {
			TingLoginService login = new TingLoginService();
			login.auth();
		} else {
			final String url = URL.appendURLParam(URL.URL_POST_COMMENT);

			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("bookId", bookId));
			if (!TextUtils.isEmpty(cmntId)) {
				params.add(new BasicNameValuePair("cmntId", cmntId));
			}
			params.add(new BasicNameValuePair("content", text));

			AppModule.showProgressDialog("正在发送");
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						byte[] raw = HttpUtils_2.postData(url, params);
						AppModule.hideIndicator();
						String json = new String(raw);
						JSONObject object = new JSONObject(json);
						int code = object.getInt("code");
						// A code of zero means success. Any other code shows the server's msg text
						// as a toast.
						if (code != 0) {
							String msg = object.getString("msg");
							AppModule.showToast(msg);
						} else {
							AppModule.showToast("发送成功");
							CommentService.getInstance().notifyRefresh();
						}
					} catch (Exception e) {
						e.printStackTrace();
						AppModule.showToast("发送失败");
					}
					// Reached on both the success and the failure paths, so the progress indicator
					// is dismissed either way.
					AppModule.hideIndicator();
				}
			}, "submit-comment-thread").start();
		}
	}
}
