/*
 * Holds the shared state of the message channel: the application context, the alarm service, a
 * PendingIntent that broadcasts MSG_ACTION, the TaskChannel that runs taskers, the listener and a
 * mutable old-user flag. AlarmChannelManager creates one per init and reads these package-private
 * fields directly. registerReceiver and cancelAlarm schedule and cancel the repeating broadcast,
 * and initTaskIds builds a "tasks=…&versions=…" string listing every default task id with version
 * 0.
 */
package com.torbedor.iReader.Platform.msg.channel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class MsgConfig
{

	// 意图
	public static final String MSG_ACTION = "com.torbedor.iReader.msg";
	// 任务频率
	public static final int INTERVALMILLIS_MSG = 3000;
	// JSON FLAG预定义
	public static final String MSG_JSON_TASK = "task";
	public static final String MSG_JSON_DATA = "data";
	public static final String MSG_JSON_FLAG = "flag";
	public static final String MSG_JSON_VERSION = "version";
	public static final String MSG_JSON_INTERVAL = "interval";
	public static final String MSG_JSON_PRETIME = "preTime";
	// 消息任务ID
	public static final int MSG_TASK_ID_CONFIG = 999;
	public static final int MSG_TASK_ID_INIT = 0;
	public static final int MSG_TASK_ID_APP_UPDATE = 1;
	public static final int MSG_TASK_ID_SHELF_MSG = 2;
	public static final int MSG_TASK_ID_SHELF_UPDATE = 3;
	public static final int MSG_TASK_ID_APPSPLASH = 4;
	public static final int MSG_TASK_ID_REDPOINT = 5;
	public static final int MSG_TASK_ID_DATA_COLLECTION = 6;
	public static final int MSG_TASK_ID_POPSHELF = 7;
	public static final int MSG_TASK_ID_SLIDE = 8;
	public static final int MSG_TASK_ID_THRIDPLATFORM = 9;
	public static final int MSG_TASK_ID_SENDBOOK = 10;
	public static final int MSG_TASK_ID_SHARE = 11;
	
	final Context mCtx;

	// alarm 管理对象
	final AlarmManager mAlarmManager;
	// 广播指针
	final PendingIntent mPendingIntent;

	// 任务
	final TaskChannel mTaskChannel;
	// 当前状态
	final Map<Integer, Integer> mAlarmMap;
	// 监听通道
	final MsgChannelListener mListener;
	// 是否是老用户
	String mOldUser;

	public MsgConfig(Context context, MsgChannelListener listener, String oldUser)
	{
		mCtx = context.getApplicationContext();
		mTaskChannel = new TaskChannel();
		mAlarmMap = new HashMap<Integer, Integer>();
		mAlarmManager = (AlarmManager) mCtx.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(MSG_ACTION);
		// Request code 0 and the same action make every MsgConfig build an equal PendingIntent, so
		// cancelAlarm on any instance also cancels an alarm set through an earlier one, and
		// setting it again replaces the previous alarm.
		mPendingIntent = PendingIntent.getBroadcast(mCtx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mListener = listener;
		mOldUser = oldUser;
	}

	public void registerReceiver()
	{
		// RTC uses wall-clock time; the first broadcast comes one second from now, then every
		// INTERVALMILLIS_MSG milliseconds.
		mAlarmManager.setRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + 1000, INTERVALMILLIS_MSG,
				mPendingIntent);
	}
	
	public void disableOldUser(){
		mOldUser = "N";
	}
	
	public void cancelAlarm(){
		mAlarmManager.cancel(mPendingIntent);
	}

    protected static String initTaskIds()
    {
    	int[] ids = initDefaultMsgTaskIds();
        StringBuilder taskIds = new StringBuilder();
        StringBuilder versions = new StringBuilder();

        int len = ids == null ? 0 : ids.length;
        // 任务ID
        taskIds.append("tasks=");
        // 版本ID
        versions.append("&versions=");
        for (int i = 0; i < len; i++)
        {
            taskIds.append(ids[i] + ",");
            versions.append("0,");
        }
        // Example: the twelve default ids give "tasks=0,1,...,11&versions=0,0,...,0", with the
        // trailing comma of each part removed; no ids give an empty string.
        return len > 0 ? taskIds.deleteCharAt(taskIds.length() - 1).toString() + versions.deleteCharAt(versions.length() - 1).toString() : "";
    }
    
    private static int[] initDefaultMsgTaskIds()
    {
    	return new int[] { MSG_TASK_ID_INIT, MSG_TASK_ID_APP_UPDATE, MSG_TASK_ID_SHELF_MSG, MSG_TASK_ID_SHELF_UPDATE,
    			MSG_TASK_ID_APPSPLASH, MSG_TASK_ID_REDPOINT, MSG_TASK_ID_DATA_COLLECTION, MSG_TASK_ID_POPSHELF,
    			MSG_TASK_ID_SLIDE, MSG_TASK_ID_THRIDPLATFORM, MSG_TASK_ID_SENDBOOK, MSG_TASK_ID_SHARE};
    }
}
