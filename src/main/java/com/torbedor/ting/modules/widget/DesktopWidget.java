/*
 * Home-screen media-control widget provider. Each broadcast builds a fresh RemoteViews from
 * widget_media_control, fills it, and pushes it to every instance of this widget. On a system
 * update request it pushes only the button handlers and broadcasts an initialize request. On a
 * Widget_UPDATE broadcast it fills title, times, play/pause icon, progress and cover from the
 * intent extras. An online cover is fetched asynchronously and applied only if its RemoteViews is
 * still the latest one recorded in sLatestViews. The buttons route through PendingIntents to
 * WidgetService.
 */
package com.torbedor.ting.modules.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.seldato.util.TimeUtils;
import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.CONSTANTS;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.activity.SplashActivity;
import com.torbedor.ting.modules.fetchers.ImageFetcher;
import com.torbedor.ting.modules.media.EnumPlayerState;
import com.torbedor.tingreader.R;

public class DesktopWidget extends AppWidgetProvider {

	/** The views pushed last; a cover fetched for older views must not push those again. */
	private static volatile RemoteViews sLatestViews;

	/**
	 * Asks the AppWidgetManager for the ids bound to this provider and returns how many there are.
	 */
	public static int getWidgetCount(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] ids = manager.getAppWidgetIds(getThisWiget(context));
		return ids.length;
	}

	private static ComponentName getThisWiget(Context context) {
		return new ComponentName(context, DesktopWidget.class);
	}

	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		// With no widget placed on the home screen there is nothing to update, so the broadcast is
		// ignored.
		if (getWidgetCount(context) <= 0)
			return;

		String action = intent.getAction();

		LogRoot.debug("tr", "DesktopWidget   action:" + action);

		// Each broadcast gets new views, and the static reference marks them as current. A cover
		// fetch started for an earlier broadcast will then see a mismatch and drop its result.
		RemoteViews remoteViews = createRemoteViews(context);
		sLatestViews = remoteViews;

		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			initApperance(context, remoteViews);
		} else {
			// Any action other than Widget_UPDATE skips the data fill and only pushes the button
			// handlers on blank views.
			if (CONSTANTS.Widget_UPDATE.equalsIgnoreCase(action)) {
				String mediaId = intent.getStringExtra("Widget_DATAFILL_MEDIA_ID");
				String mediaTitle = intent.getStringExtra("Widget_DATAFILL_MEDIA_TITLE");
				String mediaCoverURL = intent.getStringExtra("Widget_DATAFILL_MEDIA_COVER_URL");
				boolean isFromOnline = intent.getBooleanExtra("Widget_DATAFILL_MEDIA_ISFROMONLINE", false);
				long mediaPosition = intent.getLongExtra("Widget_DATAFILL_MEDIA_POSITION", 0);
				// Duration defaults to 1 rather than 0 when the extra is missing.
				long mediaDutation = intent.getLongExtra("Widget_DATAFILL_MEDIA_DUTATION", 1);
				int mediaStatus = intent.getIntExtra("Widget_DATAFILL_MEDIA_STATUS", 0);
				int mediaBufferedPercent = intent.getIntExtra("Widget_DATAFILL_MEDIA_BUFFER_PERCENT", 0);
				
				if (TextUtils.isEmpty(mediaTitle)) {
					remoteViews.setTextViewText(R.id.tvTitle, "手机听书用掌阅");
				} else {
					remoteViews.setTextViewText(R.id.tvTitle, mediaTitle);
				}
				// While loading, the left time slot shows a loading label and the right one is
				// cleared instead of showing times.
				if (EnumPlayerState.isLoadingState(mediaStatus)) {
					remoteViews.setTextViewText(R.id.tvTimeLeft, "加载中");
					remoteViews.setTextViewText(R.id.tvTimeRight, "");
				} else {
					remoteViews.setTextViewText(R.id.tvTimeLeft, TimeUtils.timeToMediaString(mediaPosition));
					remoteViews.setTextViewText(R.id.tvTimeRight, TimeUtils.timeToMediaString(mediaDutation));
				}
				if (EnumPlayerState.isPreparingOrPlayingState(mediaStatus)) {
					remoteViews.setImageViewResource(R.id.widgetIvPlayOrPause, R.drawable.widget_pause);
				} else {
					remoteViews.setImageViewResource(R.id.widgetIvPlayOrPause, R.drawable.widget_start);
				}
				// The default cover goes in first, so the widget shows it until a fetched bitmap,
				// if any, replaces it.
				remoteViews.setImageViewResource(R.id.ivCover, R.drawable.widget_default_cover);
				if (isFromOnline && !TextUtils.isEmpty(mediaId) && !TextUtils.isEmpty(mediaCoverURL)) {
					// The listener writes the bitmap into this same RemoteViews object and pushes
					// it again, since the views may already have been pushed.
					ImageFetcher.getInstance().fetchCoverAsync(mediaId, mediaCoverURL, new FetchCoverLinstener(context.getApplicationContext(), remoteViews));
				}
				// a zero duration would divide by zero
				int progress = mediaDutation != 0 ? (int) (100 * mediaPosition / mediaDutation) : 0;
				// Progress is a percentage of duration. Position 30000 with duration 120000 gives
				// 100*30000/120000 = 25. The multiply is done in long, so large positions do not
				// overflow int first.
				remoteViews.setProgressBar(R.id.pbWidget, 100, progress, false);
				remoteViews.setProgressBar(R.id.pbWidgetSecondary, 100, mediaBufferedPercent, false);

				Intent coverIntent = new Intent(context, SplashActivity.class);
				coverIntent.setAction(Intent.ACTION_MAIN);
				coverIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				// FLAG_UPDATE_CURRENT reuses any matching PendingIntent, replacing its extras with
				// this intent's.
				PendingIntent openShelfItemPendingIntent = PendingIntent.getActivity(context, -1, coverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.ivCover, openShelfItemPendingIntent);
			}

			// Pushes even when the action was not Widget_UPDATE, so the buttons are always wired.
			refreshImmediately(context, remoteViews);
		}
	}
	
	/**
	 * Pushes the button handlers first, then broadcasts an initialize request so that a listener
	 * can answer with a Widget_UPDATE carrying the current media data.
	 */
	private void initApperance(Context context, RemoteViews remoteViews) {

		refreshImmediately(context, remoteViews);

		// Broadcast the widget initialize request
		Intent it = new Intent(CONSTANTS.Widget_Initialize_REQUEST);
		context.sendBroadcast(it);
	}
	
	private RemoteViews createRemoteViews(Context context) {
		return new RemoteViews(context.getPackageName(), R.layout.widget_media_control);
	}

	/**
	 * All three PendingIntents use request code 0 but different actions. Because the actions
	 * differ, the system keeps them as separate intents and each button triggers its own command
	 * in WidgetService.
	 */
	public void refreshImmediately(Context context, RemoteViews remoteViews) {
		// play/pause media button onclick
		PendingIntent startPendingIntent = PendingIntent.getService(context, 0, new Intent(CONSTANTS.Widget_PlayOrPause_Action, null, context, WidgetService.class), 0);
		remoteViews.setOnClickPendingIntent(R.id.widgetIvPlayOrPause, startPendingIntent);

		// play next media button onclick
		PendingIntent nextPendingIntent = PendingIntent.getService(context, 0, new Intent(CONSTANTS.Widget_Next_Action, null, context, WidgetService.class), 0);
		remoteViews.setOnClickPendingIntent(R.id.widgetIvNext, nextPendingIntent);

		// play previous media button onclick
		PendingIntent previousPendingIntent = PendingIntent.getService(context, 0, new Intent(CONSTANTS.Widget_Previous_Action, null, context, WidgetService.class), 0);
		remoteViews.setOnClickPendingIntent(R.id.widgetIvPrevious, previousPendingIntent);

		notifyUpdateWidget(context, remoteViews);
	}

	/**
	 * Pushes the same views to every widget id of this provider. Any failure is logged rather than
	 * thrown, so a broadcast never crashes on it.
	 */
	private void notifyUpdateWidget(Context context, RemoteViews remoteViews) {
		try {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			int[] widgetIds = manager.getAppWidgetIds(getThisWiget(context));
			manager.updateAppWidget(widgetIds, remoteViews);
		} catch (Exception er) {
			LogRoot.error("tr", er);
		}
	}
	
	/**
	 * Holds the application context and the RemoteViews it was created for, so the bitmap lands in
	 * those exact views.
	 */
	private final class FetchCoverLinstener implements Action<Bitmap> {
		Context context;
		RemoteViews remoteViews;
		
		public FetchCoverLinstener(Context context, RemoteViews remoteViews){
			this.context = context;
			this.remoteViews = remoteViews;
		}

		@Override
		public void execute(Bitmap value) {
			// Drops a failed fetch, and drops a late result whose views were replaced by a newer
			// broadcast. This stops an old cover from overwriting newer content.
			if (value == null || remoteViews != sLatestViews)
				return;
			remoteViews.setImageViewBitmap(R.id.ivCover, value);
			notifyUpdateWidget(context, remoteViews);
		}
	}
}
