/*
 * Asks a remote configuration service which locally stored tasks need new settings, and turns its
 * answer into Tasker objects for AlarmChannelManager. execute builds the query in stages: init
 * lists stored task files, filters them with initTaskerVer and joins ids and versions with
 * getURLParams, then initParam appends the old-user value. An HttpChannel listener handles two
 * events. It parses the returned data array through parser, which skips tasks whose cached version
 * already matches. It also records the offset between the server's Date header and the device
 * clock.
 */
package com.torbedor.iReader.Platform.msg.channel;

import android.text.TextUtils;

import com.torbedor.ting.base.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HTTP;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.http.OnHttpEventListener;
import com.torbedor.ting.base.log.LogRoot;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*************************
 * 远程配置
 ***************************/
public class TaskerConfig extends Tasker {
	/**
	 * Appended as the oldUsr query value; a null here is appended as the text "null".
	 */
	private String mOldUser;
    private HttpChannel mChannel;
	
    public TaskerConfig(int taskerId, String oldUser) {
		super(taskerId);
		mOldUser=oldUser;
		// isEnable is inherited from Tasker; this task is created enabled.
		isEnable=true;
	}
    
    @Override
    public void execute() {
    	byte[] data=null;
    	try {
        String param=init();
 	    // An empty query means no stored task is due, so no channel is created and nothing is
 	    // sent.
 	    if(TextUtils.isEmpty(param)) return;
 	    param+=initParam();
 	    LogRoot.info("LOG", "Execute:"+param);
 	    
 	    mChannel=new HttpChannel();
 		// The listener is attached before the request is issued, so both the header and the body
 		// events reach it.
 		mChannel.setOnHttpEventListener(new OnHttpEventListener() {
 			@Override
 			public void onHttpEvent(HttpChannel httpClient, int eventType, Object param) {
 				switch (eventType) {
 				case HTTP.EVENT_ON_FINISH_BYTE_ARRAY:// 发送完成事件.
 					try{
		 				byte[] buffer = (byte[])param;
		 				String json = new String(buffer, "UTF-8");
		 				JSONObject jsonObject=new JSONObject(json);
		 				JSONArray array=jsonObject.optJSONArray("data");
		 				// A response without a data array yields zero iterations instead of a null
		 				// failure.
		 				int arrayLen=array==null?0:array.length();
		 				JSONObject jsobject;
		 				Tasker tasker;
		 				for (int i = 0; i <arrayLen ; i++) {
		 					// getJSONObject throws on a non-object entry, which ends the loop for
		 					// all later entries; parser catches its own errors.
		 					jsobject=array.getJSONObject(i);
		 					tasker=parser(jsobject);//解析
		 					if(tasker!=null){
		 						AlarmChannelManager.getInstance().submit(tasker);//添加到监听通道
		 					}
		 				}
	 				}catch(Exception ex){
	 					ex.printStackTrace();
	 				}
 				    break;
 				case HTTP.EVENT_ON_RESP_HEAD:// 响应头, 用于校准与服务器的时间差
 					Map<String,String> headerFields = (Map<String,String>)param;
 					if (headerFields != null && !headerFields.isEmpty()) {
 		               String valueStr = null;
 		               valueStr = headerFields.get("date");
 		               if(!TextUtils.isEmpty(valueStr)){
 		            	   	Date date = new Date(valueStr);
 		            	   	long timeGM=date.getTime();
 		                    // Offset is server time minus local time: a server at 10:00:05 against
 		                    // a device at 10:00:00 gives 5000 ms, which is also persisted under
 		                    // ServerDateLen.
 		                    HTTP.mRespServerDateLen = timeGM - System.currentTimeMillis();
 		                    SPHelper.getInstance().setLong("ServerDateLen", HTTP.mRespServerDateLen);
 		                    LogRoot.info("LOG", "time:"+timeGM);
 		               }
 		            }
 					break;
 				}
 			}
 		});
 	    data=param.getBytes("UTF-8");
 	    }catch(Exception ex){
 	    	ex.printStackTrace();
 	    }
 	    // data stays null when building the query threw, so no request is made.
 	    if(data==null || data.length==0) return;
 	    StringBuilder builder=new StringBuilder("https://sys.example/message/taskConfigure");
		String packName = APP.getAppContext().getPackageName();
		if (packName != null) {
			builder.append("?package=" + packName);
		} else {
			// A null package name still sends the key with an empty value.
			builder.append("?package=");
		}
 	    mChannel.getUrlByteArray(URL.appendURLParam(builder.toString()), data);
    }
    
    /****解析数据********************************/
    private Tasker parser(JSONObject jsonObject){
    	// Returns null both for a task whose version is unchanged and for an entry that fails to
    	// parse; only a new or changed version yields a Tasker.
    	Tasker tasker=null;
    	if(jsonObject==null) return tasker;
    	try{
	    		int taskId=jsonObject.optInt(MsgConfig.MSG_JSON_TASK, 0);
	    		// Read with optInt, so the interval is limited to int range before widening to
	    		// long.
	    		long interval=jsonObject.optInt(MsgConfig.MSG_JSON_INTERVAL, 0);
	    		String taskVersion=jsonObject.optString(MsgConfig.MSG_JSON_VERSION,"");
	    		boolean isEnable=jsonObject.optString(MsgConfig.MSG_JSON_FLAG,"N").equalsIgnoreCase("Y");
	    		long preStartTime=jsonObject.optLong(MsgConfig.MSG_JSON_PRETIME, 0);
	    		String taskInfor=jsonObject.optString(MsgConfig.MSG_JSON_DATA,"");

	    		String preStr=MsgData.getInstance().open(String.valueOf(taskId));
	    		if(!TextUtils.isEmpty(preStr)){
	    			JSONObject cached=new JSONObject(preStr);
	    			String cachedVersion=cached.optString(MsgConfig.MSG_JSON_VERSION, "");
	    			LogRoot.info("LOG", "TaskId:"+taskId+" Version:"+cachedVersion+" equalsIgnoreCase:"+cachedVersion.equalsIgnoreCase(taskVersion));
	    			// The version comparison ignores case, and two empty versions count as a
	    			// match; a match only refreshes the stored time and reports the version event.
	    			if(cachedVersion.equalsIgnoreCase(taskVersion)){
	    				MsgData.getInstance().updateTime(String.valueOf(taskId));
	    				AlarmChannelManager.getInstance().onEventVersion(taskId,taskVersion, MsgData.getInstance().getPath(String.valueOf(taskId)));
	   					return tasker;
	    			}
	    		}
	    		tasker=new Tasker(taskId);
	    		tasker.init(preStartTime, interval, isEnable, taskVersion, taskInfor);
    	}catch(Exception ex){
    		tasker=null;
    		ex.printStackTrace();
    	}
    	return tasker;
    }
    /*******构建参数*********************************/
    private String initParam(){
	    StringBuilder builder=new StringBuilder();
	    // Starts with & because it is appended directly after the tasks/versions query.
	    builder.append("&oldUsr=");
	    builder.append(mOldUser);
	    String param=builder.toString();
	    return param;
    }
   /*****构建Task URL请求参数**************************************/
   private String init(){
	   List<File> list=MsgData.getInstance().dbLists();
	   int len=list==null?0:list.size();
	   String param="";
	   // With no stored files, the default id list from MsgConfig is used unchanged.
	   if(len==0) 
		      param=MsgConfig.initTaskIds();
	     else{
	    	 StringBuilder tasksBuilder=new StringBuilder();
	    	 StringBuilder versionBuilder=new StringBuilder();
		     File file=null;
		     String[] tmpName=null;
		     String splitStr="_";
		     int splitLen=2;
		     String msg=null;
		     String[] taskVers=null;
		     String dataStr="0";
		     for (int i = 0; i < len; i++) {
				file=list.get(i);
				// For a file named a_12 the second piece, 12, is the key used to open its stored
				// record; names without an underscore are skipped.
				tmpName=file.getName().split(splitStr);
	    		if(tmpName==null || tmpName.length<splitLen)continue;
	    		msg=MsgData.getInstance().open(tmpName[1]);
	    		taskVers=initTaskerVer(msg);
	    		if(taskVers==null || taskVers.length<2) continue;
	    		tasksBuilder.append(taskVers[0]).append(",");
	    		// An empty version is sent as 0, so ids 12 and 15 with versions 3 and empty give
	    		// tasks=12,15&versions=3,0.
	    		dataStr=TextUtils.isEmpty(taskVers[1])?"0":taskVers[1];
				versionBuilder.append(dataStr).append(",");
			}
		    int taskLen=tasksBuilder.length();
		    int verLen=versionBuilder.length();
		    if(taskLen==0 ||verLen==0){
		    	param="";
		    }else{
		    	// Drops the trailing comma left by the loop.
		    	tasksBuilder.deleteCharAt(taskLen - 1);
			    versionBuilder.deleteCharAt(verLen - 1);
			    param=getURLParams(tasksBuilder.toString(),versionBuilder.toString());	
		    }
	    }
	    return param;
    }
 //解析数据
   private String[] initTaskerVer(String msg){
    	JSONObject job;
    	int taskerId;
    	String version;
    	long interval;
    	String isEnable;
    	String[] results=null;
    	try{
    		    job =new JSONObject(msg);
    		    taskerId=job.getInt(MsgConfig.MSG_JSON_TASK);
    		    version=job.getString(MsgConfig.MSG_JSON_VERSION);
    		    interval=job.getLong(MsgConfig.MSG_JSON_INTERVAL);
    		    // A missing start time defaults to now, so the elapsed time is about zero and the
    		    // task is not due.
    		    long preTime=job.optLong(MsgConfig.MSG_JSON_PRETIME, System.currentTimeMillis());
    		    isEnable=job.getString(MsgConfig.MSG_JSON_FLAG);
    		    long cTime=System.currentTimeMillis();
    		    // Due only when enabled and more than interval seconds have passed: interval 3600
    		    // with a start two hours ago gives 7200000 > 3600000 ms.
    		    if(interval>0 && (cTime-preTime)>(interval*1000) && isEnable.equalsIgnoreCase("y")){
    			    results=new String[] { String.valueOf(taskerId), version };
    			    LogRoot.info("LOG", "id:"+results[0]+" version:"+results[1]);
    		    }
    	}catch(Exception ex){
    		results=null;
    	}
    	return results;	
    }
   /********组装URL参数*********************************/
   private String getURLParams(String tasks,String versions){
    	// Either list being empty yields an empty query, which makes execute skip the request.
    	if(TextUtils.isEmpty(tasks) || TextUtils.isEmpty(versions)) return "";
    	StringBuilder builder=new StringBuilder();
    	builder.append("tasks=");
    	builder.append(tasks);
    	builder.append("&");
    	builder.append("versions=");
    	builder.append(versions);
    	return builder.toString();
   }
	
}
