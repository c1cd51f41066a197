/*
 * Parses a UTF-8 JSON buffer into a book id, chapter id and quality. The defaults are "", -1 and
 * -1; on a parse error, fields read before the failing key keep their parsed values and later ones
 * keep their defaults.
 */
package com.torbedor.ting.modules.media.proxy;

import org.json.JSONObject;

public class AbkHeadInfo {
	private String mbookId;
	private int mchapterId;
	private int mquality;

	public AbkHeadInfo(byte[] jsonBuf) {
		mbookId = "";
		mchapterId = -1;
		mquality = -1;

		String jsonString;
		try {
			jsonString = new String(jsonBuf, "UTF-8");
			JSONObject object = new JSONObject(jsonString);
			mbookId = object.getString("bookId");
			mchapterId = object.getInt("chapterId");
			mquality = object.getInt("quality");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getBookId() {
		return mbookId;
	}

	public int getChapterId() {
		return mchapterId;
	}

	public int getQuality() {
		return mquality;
	}
}
