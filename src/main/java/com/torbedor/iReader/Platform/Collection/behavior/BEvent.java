/*
 * Static entry points that wrap an action ID and a value into a Behavior and hand it to the
 * BehaviorManager singleton. The manager stamps a serial number and appends the event to the
 * session log. Numeric and map values are turned into strings first, and the map form reuses the
 * string overload. eventClose logs the close ID through the push overload that commits with force
 * set.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/** 用户行为数据收集  */
public class BEvent {
	/** 数字行为编号事件 */
	public static void event(String aID, int value) {
		Behavior base = new Behavior(aID, String.valueOf(value));
		BehaviorManager.getInstance().push(base);
	}

	/** 文字型的行为编号事件 */
	public static void event(String aID, String value) {
		Behavior base = new Behavior(aID, value);
		BehaviorManager.getInstance().push(base);
	}

	/** 无行为编号事件 */
	public static void event(String aID) {
		Behavior base = new Behavior(aID, "");
		BehaviorManager.getInstance().push(base);
	}

	/** 在程序关闭时，调用时间点 或 长时间不用 */
	public static void eventClose() {
		Behavior base = new Behavior(BID.ID_SOFT_CLOSE, "");
		BehaviorManager.getInstance().push(base, true);
	}

	/**
	 * 字典行为编号事件
	 * 请勿在map里放入过多参数，过多应该使用event(String aID, String value)
	 */
	public static void event(String aID, HashMap<String, String> params) {
		// A null or empty map records nothing, unlike event(aID), which logs an empty value.
		if (params == null || params.isEmpty()) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject();
			Set<Map.Entry<String, String>> entry = params.entrySet();
			Iterator<Map.Entry<String, String>> iter = entry.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> item = iter.next();
				jsonObject.put(item.getKey(), item.getValue());
			}
			// Any failure while building the JSON drops the event without a trace.
			event(aID, jsonObject.toString());
		} catch (Exception e) {
		}
	}

}
