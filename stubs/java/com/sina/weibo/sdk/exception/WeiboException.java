// Stand-in for the Sina Weibo SDK: an error reported to a listener.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
