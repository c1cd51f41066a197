/*
 * Topic strings for collected user statistics, behavior and exception data, plus
 * REQUEST_HEAD_TOPIC, whose value is the word topic.
 */
package com.torbedor.iReader.Platform.Collection;

public class CollectionUtil {

	 public final static String CONFIG_TOPIC_STATIC_DATA =  "android.ireader.user.static";
	 public final static String CONIFG_TOPIC_BEHAVIOR = "android.ireader.user.behavior";
	 public final static String CONIFG_TOPIC_BEHAVIOR_TREADER = "android.treader.user.behavior";
	 public final static String CONIFG_TOPIC_EXCEPTION = "android.ireader.exception";
	 public final static String CONIFG_TOPIC_EXCEPTION_TREADER = "android.treader.exception";
	 public final static String REQUEST_HEAD_TOPIC = "topic";
	
}
