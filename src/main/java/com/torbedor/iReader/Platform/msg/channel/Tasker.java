/*
 * A runnable per-task record: init loads timing, version and data, and run executes the task under
 * the lock that AlarmChannelManager.submit attaches. execute saves the record through MsgData on
 * every call. It reports an event to AlarmChannelManager only when the interval has passed and the
 * task is enabled.
 */
package com.torbedor.iReader.Platform.msg.channel;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class Tasker implements Runnable {

	// 任务ID 
	protected int mTaskId;
	// 更新时间
	protected long mPreStartTime;
	// 任务间隔
	protected long mInterval;
	// 任务版本
	protected String mTaskVersion;
	protected boolean isEnable;
	protected String mTaskInfor;
	// 锁 
	private ReentrantLock mReentrantLock;
	
	public Tasker(int id) {
		mTaskId = id;
	}
	
	public void init(long preTime, long interval, boolean enable, String version, String info)
	{
		mPreStartTime = preTime;
		mInterval = interval;
		// 是否启用
		isEnable = enable;
		// 版本
		mTaskVersion = version;
		// 信息
		mTaskInfor = info;
	}

	public int getId() {
		return this.mTaskId;
	}
	
	public ReentrantLock getLock(){
		return mReentrantLock;
	}
	public void setLock(ReentrantLock reLoc){
		this.mReentrantLock = reLoc;
	}
	
	@Override
	public void run() {
		
		// Without a lock set through setLock, run returns without executing.
		if(mReentrantLock != null)
		{
			mReentrantLock.lock();
			try {
				execute();
			} finally {
				mReentrantLock.unlock();
			}
		}
	}

	// 构造包结构
	protected String obj2Json() {
		try {
			JSONObject object = new JSONObject();
			object.put(MsgConfig.MSG_JSON_TASK, mTaskId);
			object.put(MsgConfig.MSG_JSON_INTERVAL, mInterval);
			object.put(MsgConfig.MSG_JSON_VERSION, mTaskVersion);
			object.put(MsgConfig.MSG_JSON_PRETIME, mPreStartTime);
			object.put(MsgConfig.MSG_JSON_FLAG, isEnable?"Y":"N");
			object.put(MsgConfig.MSG_JSON_DATA, mTaskInfor);

			return object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	protected void save() {
		// 记录本次执行时间并保存任务
		mPreStartTime = System.currentTimeMillis();
		String json = obj2Json();
		MsgData.getInstance().save(String.valueOf(mTaskId), json);
	}

	protected boolean isExecute() {
		// The interval is in seconds and the times are in milliseconds. Example: interval 60,
		// preStartTime 100000 and now 170000 give 70000 > 60000, so the task runs if enabled.
		return ((System.currentTimeMillis() - mPreStartTime) > (mInterval * 1000)) && isEnable;
	}

	public void execute() {
		
		// This is checked before save, because save moves mPreStartTime to now and would make the
		// elapsed time near zero.
		boolean isExe = isExecute();
		save();
		if(isExe)
		{
			AlarmChannelManager.getInstance().onEvent(mTaskId, mTaskVersion, MsgData.getInstance().getPath(String.valueOf(mTaskId)), mTaskInfor);			
		}

	}

}
