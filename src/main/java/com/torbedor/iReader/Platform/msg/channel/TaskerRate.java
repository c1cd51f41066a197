/*
 * Runs one stored timed task. execute reloads the task's record from MsgData before isExecute is
 * evaluated. When both allow it, execute calls save and reports the task's id, version, storage
 * path and payload to AlarmChannelManager.
 */
package com.torbedor.iReader.Platform.msg.channel;

import android.text.TextUtils;

import com.torbedor.ting.base.log.LogRoot;

import org.json.JSONObject;

/*****************************************
 *定时的通道
 ********************************************/
public class TaskerRate extends Tasker{
     private boolean isReadPreDataStatus;//读取缓存状态
	/****************************************
	 *构造函数 
	 ****************************************/
	public TaskerRate(int taskerId) {
		super(taskerId);
	}
    /*****************************************
     *执行
     *****************************************/
	@Override
	public void execute() {
       // False when there is no stored record or it cannot be parsed; in that case execute does
       // nothing.
       isReadPreDataStatus=initData();//读取缓存
	   boolean executeRate=isExecute();
	   LogRoot.info("LOG", "executeRate:"+executeRate);
	  
	   if(isReadPreDataStatus && executeRate){//执行
		   save();
		   AlarmChannelManager.getInstance().onEvent(mTaskId, mTaskVersion, MsgData.getInstance().getPath(String.valueOf(mTaskId)), mTaskInfor);
	   }
	}
	/*************初始化数据****************************/
	private boolean initData(){
		boolean result=false;
		String str=MsgData.getInstance().open(String.valueOf(getId()));
		try {
			if(!TextUtils.isEmpty(str)){
				// Every field is read before any member is assigned. A missing interval or data
				// therefore throws and leaves the current values untouched, while other missing
				// keys fall back to defaults.
				JSONObject json=new JSONObject(str);
				int taskId=json.optInt(MsgConfig.MSG_JSON_TASK, 0);
				long interval=json.getInt(MsgConfig.MSG_JSON_INTERVAL);
				String taskVersion=json.optString(MsgConfig.MSG_JSON_VERSION,"");
				boolean enable=json.optString(MsgConfig.MSG_JSON_FLAG,"N").equalsIgnoreCase("Y");
				long preStartTime=json.optLong(MsgConfig.MSG_JSON_PRETIME, 0);
				String taskInfor=json.getString(MsgConfig.MSG_JSON_DATA);
				mTaskId=taskId;
				mInterval=interval;
				mTaskInfor=taskInfor;
				mTaskVersion=taskVersion;
				mPreStartTime=preStartTime;
				isEnable=enable;
				result=true;
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
