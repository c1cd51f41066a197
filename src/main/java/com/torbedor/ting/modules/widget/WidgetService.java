/*
 * Started service that carries out the widget's button presses. It makes sure the application is
 * initialised, then maps the intent action to a MediaService call: play/pause toggling, next, or
 * previous. It does not support binding.
 */
package com.torbedor.ting.modules.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.CONSTANTS;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.media.EnumPlayerState;
import com.torbedor.ting.modules.setting.PlayerBehavior;

public class WidgetService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 应用未初始化时先初始化
		if (!AppModule.hasApplicationInitialized()) {
			Context appCtx = AppModule.getContext();
			AppModule.startupOnce(appCtx);
		}
		try {
			tryParseIntentActions(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void tryParseIntentActions(Intent intent) {
		String action = intent.getAction();
		MediaService service = MediaService.getInstance();
		// Without a last-played book, a toast is shown instead. When the status equals 3 the
		// player is paused, and a loading state is stopped. Otherwise the last book and chapter
		// are resumed.
		if (CONSTANTS.Widget_PlayOrPause_Action.equals(action)) {
			if (service.getLastPlayBook() == null) {
				AppModule.showToast("没有播放作品");
			} else if (service.getPlayerStatus() == 3) {
				service.pause();
			} else if (EnumPlayerState.isLoadingState(service.getPlayerStatus())) {
				service.stop();
			} else {
				Book book = service.getLastPlayBook();
				Chapter chapter = service.getLastPlayChapter();
				if (book != null && chapter != null) {
					// Example: duration 600000 and current 599500 differ by 500, which is below
					// 900. With auto-next on, the next chapter starts instead of replaying the end
					// of this one.
					if (Math.abs(chapter.getCurrentDuration() - chapter.getDuration()) < 900	// 距章节结尾不足 900 毫秒
							&& PlayerBehavior.isAutoPlayNextChapter()) {
						MediaService.getInstance().playNext();
					} else {
						service.play(book, chapter, true);
					}
				}
			}

		} else if (CONSTANTS.Widget_Next_Action.equals(action)) {
			service.playNext();
		} else if (CONSTANTS.Widget_Previous_Action.equals(action)) {
			service.playPrevious();
		}
	}
}
