package com.torbedor.iReader.Platform.msg.channel;

/**
 * Callbacks made by AlarmChannelManager, always after the old-user flag has been cleared.
 */
public interface MsgChannelListener {

	/**
	 * 版本更新通知
	 * @param id
	 * @param version
	 * @param json
	 */
	public void onEventVersion(int id, String version, String json);
	/**
	 * 消息通知
	 * @param id
	 * @param version
	 * @param path
	 * @param json
	 */
	public void onEventMsg(int id, String version, String path, String json);
}
