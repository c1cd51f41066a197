/*
 * Holds one recorded action: its ID, its value, a timestamp corrected by a server offset, and a
 * serial number that BehaviorManager assigns when it queues the action. obj2Json renders it as one
 * JSON line, tagged with the caller's session ID, for the log file.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.Platform.PlatformUtil;
import com.torbedor.iReader.http.HTTP;

import org.json.JSONObject;

/** 行为数据结构 */
public class Behavior {

	protected String mBehaviorCode; // 行为描述ID
	protected String mBehaviorValue; // 行为数据
	protected long mBehaviorDate; // 行为条目产生的时间戳
	protected int mSerialnumber; // 行为条目累计流水号

	// /////////////////////////////////////////////////////////////////////////////
	// Construction
	// /////////////////////////////////////////////////////////////////////////////

	public Behavior(String behaviorCode, String behaviorValue) {
		super();
		this.mBehaviorCode = behaviorCode;
		this.mBehaviorValue = behaviorValue;
		// 以服务器时间差校正时间戳
		long dateLen = HTTP.mRespServerDateLen;
		// The offset stored in HTTP.mRespServerDateLen is added to the local clock; with an offset
		// of 0 the timestamp is plain local time.
		this.mBehaviorDate = System.currentTimeMillis() + dateLen;
	}

	public String obj2Json(String sessionId) {
		String log = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(PlatformUtil.JSON_KEY_COLLECTION_SESSIONID, sessionId);
			jsonObject.put(PlatformUtil.JSON_KEY_COLLECTION_SERIALNUMBER, mSerialnumber);
			jsonObject.put(PlatformUtil.JSON_KEY_COLLECTION_KEY, mBehaviorCode);
			jsonObject.put(PlatformUtil.JSON_KEY_COLLECTION_VALUE, mBehaviorValue);
			jsonObject.put(PlatformUtil.JSON_KEY_COLLECTION_DATE, mBehaviorDate);
			log = jsonObject.toString();
		} catch (Exception e) {
		}
		// Returns an empty string if building the JSON fails, so the writer prints a blank line in
		// that case.
		return log;
	}

}
