/*
 * Lazily creates one shared instance holding at most one auth listener; setAuthCallBack replaces
 * any earlier listener, and fireAuthCallBack notifies it only when one is set.
 */
package com.tencent.weibo.sdk.android.component;

public class AuthCallBackManager {
	private static AuthCallBackManager mInstance;

	private IAuthCallBackListenre mListener;

	public static AuthCallBackManager getInstance() {
		if (mInstance == null) {
			mInstance = new AuthCallBackManager();
		}
		return mInstance;
	}

	private AuthCallBackManager() {

	}

	public interface IAuthCallBackListenre {
		public void onAuthCallBack();
	}

	public void setAuthCallBack(IAuthCallBackListenre listener) {
		mListener = listener;
	}

	public void fireAuthCallBack() {
		if(mListener != null) {
			mListener.onAuthCallBack();
		}
	}
}
