package com.torbedor.iReader.http;

/**
 * 监听事件
 */
public interface OnHttpsEventListener
{
	/**
	 * 事件回调
	 * 
	 * @param type
	 * @param data
	 */
	public void onHttpEvent(int type, Object data);
}
