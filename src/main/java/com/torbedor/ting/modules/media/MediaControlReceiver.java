/*
 * Turns media-control broadcasts, such as notification and widget button presses, into player
 * actions, and pushes player data back to the widget as a broadcast. When the app module is not
 * yet initialized, onReceive runs AppModule.startupOnce and forwards only the action to
 * TingServiceHost as a service start. Otherwise internalOnReceive dispatches on the action string.
 * The state, percent and all-data notifiers call notifyWidget, which reads the last played book
 * and chapter and passes them to sendBroadcast as Widget_UPDATE extras.
 */
package com.torbedor.ting.modules.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.CONSTANTS;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.TingServiceHost;
import com.torbedor.ting.modules.notification.NotificationDownload;

public class MediaControlReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception while handling an action is logged and swallowed, so a failing action
		// never escapes onReceive.
		try
		{
			String action = intent.getAction();
			LogRoot.debug("tr", "MediaControlReceiver..." + action);
			// knownAction rejects only null or empty actions, so any non-empty action gets past
			// this check, including ones internalOnReceive then ignores.
			if (knownAction(action)) {
				if (!AppModule.hasApplicationInitialized()) {
					
					// small app...we just deliver intent to TingServiceHost::onStartCommand
					// handler...
					
					Context appCtx = context.getApplicationContext();
					AppModule.startupOnce(appCtx);
					Intent srvIntent = new Intent(appCtx, TingServiceHost.class);
					srvIntent.setAction(action);					
					// Only the action is copied to the service intent; extras on the incoming
					// intent are dropped.
					context.getApplicationContext().startService(srvIntent);
				} else {
					internalOnReceive(context, intent);
				}
			}
		}
		catch (Exception ex)
		{
			LogRoot.error("tr", ex);
		}
	}
	
	private static boolean knownAction(String action) {
		return !TextUtils.isEmpty(action);
	}
	
	/**
	 * Rechecks the action and initialization because this method is public and can be called
	 * outside onReceive; in either failing case it returns without doing anything.
	 */
	public static void internalOnReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();	
			if (!knownAction(action)) {
				return;
			}
			
			if (AppModule.hasApplicationInitialized() == false) {
				return;
			}
			TingPlayerController playController = AppModule.getPlayController();
			MediaBackgroundDirector mediaDirector = MediaBackgroundDirector.getInstance();
			// This check is not part of the else-if chains below, so a widget-init action falls
			// through them without matching any.
			if(CONSTANTS.Widget_Initialize_REQUEST.equals(action)){ // provide media info to start
				notifyWidgetAllViewData(context);
			}
			// Pause falls through to the next/previous/stop checks below, while play returns
			// early; both log the same event key.
			if (CONSTANTS.Notification_Pause_Action.equals(action)) {
				BEvent.event("no_bepa");
				playController.pause(); // 通知栏之暂停
			} else if (CONSTANTS.Notification_Play_Action.equals(action)) { //通知的恢复或播放最近一本书
				mediaDirector.resumeOrPlayLast();
				BEvent.event("no_bepa");
				return;
			}
			if(CONSTANTS.Notification_Next_Action.equals(action)){ //通知的播放下一集
				MediaService.getInstance().playNext();
				BEvent.event("no_next");
			} else if (CONSTANTS.Notification_Backward_Action.equals(action)) { //通知的播放上一集
				MediaService.getInstance().playPrevious();
			}  else if (CONSTANTS.Notification_StopAndDismiss.equals(action)){
				BEvent.event("no_off");
				MediaService.getInstance().stop();
				// The download notifications are cancelled and the app exits 100 ms later through
				// the dispatcher handler, after stop() has already returned.
				AppModule.runOnDispatcherViaHandler(new Runnable(){
					@Override
					public void run() {
						NotificationDownload.getInstance().cancelAll();
						AppModule.exitApp();
					}}, 100);
			}
		}
	}
	
	public static void notifyWidgetPlayStateChanged(Context ctx, int newState) {
		notifyWidget();		
	}
	public static void notifyWidgetPlayPercentChanged(Context ctx, int percent) {
		notifyWidget();		
	}
	public static void notifyWidgetBufferingProgressChanged(Context ctx) {
	}
	
	public static void notifyWidgetAllViewData(Context ctx) {
		notifyWidget();		
	}
	
	/**
	 * widget初始化（第一次用的时候更新）、播放状态、进度改变的时候更新带数据的广播，
	 * 其余播放信息如buffer进度通知栏不需要更新
	 */
	public static void notifyWidget() {
		// Both book and chapter must be non-null; otherwise a placeholder is sent with empty id
		// and cover, the default title, position 0, duration 1, status 0, buffer 0 and not online.
		Book book = MediaService.getInstance().getLastPlayBook();
		Chapter chapter = MediaService.getInstance().getLastPlayChapter();
		if (book != null && chapter != null) {
			// The media id sent to the widget is the chapter's getBookId() value.
			String chapId = chapter.getBookId();
			String title = chapter.getChapterTitle();
			long mediaPos = chapter.getCurrentDuration();
			long mediaDura = chapter.getDuration();
			int buffer = AppModule.getPlayController().getLastBufferingPercent();
			int status = AppModule.getPlayController().getPlayerStatus();
			String coverUrl = book.getCoverUrl();
			// fromOnline is true only when the book source is BookFrom.ONLINE.
			boolean fromOnline = book.getFrom() == Book.BookFrom.ONLINE ? true : false;
			sendBroadcast(chapId, title, mediaPos, mediaDura, status, buffer, coverUrl, fromOnline);
		}else{
			sendBroadcast("", "有声读物",0, 1, 0, 0, "", false);
		}
	}
	
	public static void sendBroadcast(String chapId, String title, long mediaPos, long mediaDura, int status, int buffer, String coverUrl, boolean  fromOnline) {
		// The widget side must read these exact key strings, spelled as written here.
		Intent intent = new Intent(CONSTANTS.Widget_UPDATE);
		intent.putExtra("Widget_DATAFILL_MEDIA_ID", chapId);
		intent.putExtra("Widget_DATAFILL_MEDIA_TITLE", title);
		intent.putExtra("Widget_DATAFILL_MEDIA_POSITION", mediaPos);
		intent.putExtra("Widget_DATAFILL_MEDIA_DUTATION", mediaDura);
		intent.putExtra("Widget_DATAFILL_MEDIA_STATUS", status);
		intent.putExtra("Widget_DATAFILL_MEDIA_BUFFER_PERCENT", buffer);
		intent.putExtra("Widget_DATAFILL_MEDIA_COVER_URL", coverUrl);
		intent.putExtra("Widget_DATAFILL_MEDIA_ISFROMONLINE", fromOnline);
		// Sent through the application context as an implicit broadcast with no target package
		// set.
		AppModule.getAppContext().sendBroadcast(intent);
	}
}
