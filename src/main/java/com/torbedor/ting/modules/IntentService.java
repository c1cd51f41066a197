/*
 * Turns incoming intents into app actions: it stores the given view frame, refreshes the widget,
 * then routes by extras. A LaunchParam JSON authorizes a book and opens the shelf; an
 * intent_useage value picks a screen to open (player, shelf, store, download manager, book detail,
 * playlist), a notice to show, a URL from a splash or push payload, or a topic lookup over HTTP.
 * mViewFrame is state shared between calls and is cast to MainFrameView by several branches, so
 * receiveIntent must be given that frame. Exceptions during dispatch are logged rather than
 * thrown.
 */
package com.torbedor.ting.modules;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.componments.account.TingMergeService;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.activity.AnimationActivity;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.base.net.http.TingHttpUtils;
import com.torbedor.ting.modules.bookdetail.BookDetailActivity;
import com.torbedor.ting.modules.config.URL;
import com.torbedor.ting.modules.download.DownloadFrameActivity;
import com.torbedor.ting.modules.maingui.MainFrameView;
import com.torbedor.ting.modules.media.MediaControlReceiver;
import com.torbedor.ting.modules.notice.NoticeView;
import com.torbedor.ting.modules.play.PlayFrameActivity;
import com.torbedor.ting.modules.playlist.PlayListFrameActivity;
import com.torbedor.ting.modules.push.PushManager;
import com.torbedor.ting.modules.push.PushObject;
import com.torbedor.ting.modules.shelf.ShelfViewsFrame;
import com.torbedor.ting.modules.shelf.ShelfViewsFrameService;

import org.json.JSONObject;

/**
 * 意图接收服务<br>
 * 包含{@link #receiveLaunchParam(Intent)}和{@link #receiveNotify(Intent)}接口<br>
 */
public class IntentService {
	private static IntentService mInstance = new IntentService();
	/**
	 * Holds the frame from the most recent receiveIntent call and keeps it until the next one.
	 */
	private View mViewFrame;
	private IntentService() {

	}

	public static IntentService getInstance() {
		return mInstance;
	}
	
	/**
	 * 接收意图<br>
	 * 若含有带"LaunchParam"参数则接收LaunchParam<br>
	 * 若带"intent_useage"参数则接收Notice
	 * @param intent
	 * @param viewFrame 主要用来存储当前页面所属的ViewsFrame的句柄
	 */
	public void receiveIntent(Intent intent, View viewFrame) {
		// Any exception thrown while dispatching, such as a failed cast of the frame, is logged
		// under "tr" and not rethrown.
		try
		{
			mViewFrame = viewFrame;
			tryParseIntentActions(intent);
		}
		catch(Exception e)
		{
			LogRoot.error("tr", e);
		}
	}
	
	private void tryParseIntentActions(Intent intent)
	{
		// 更新widget
		MediaControlReceiver.notifyWidget();
		
		// LaunchParam takes precedence: an intent carrying both extras is handled only as a launch
		// parameter.
		if(intent.hasExtra("LaunchParam"))
		{
			receiveLaunchParam(intent);
		}
		else if(intent.hasExtra("intent_useage"))
		{
			receiveNotify(intent);
		}
	}
	
	
	/**
	 * 接收LaunchParam<br>
	 * 1、从参数中解析书籍id<br>
	 * 2、根据书籍id进行授权<br>
	 * 3、进入我的书架<br>
	 * 解析失败时提示并返回
	 * @param intent
	 */
	private void receiveLaunchParam(Intent intent)
	{
		String data = intent.getStringExtra("LaunchParam");
		try
		{
			// Expects a JSON object with a string field "bookid", e.g. {"bookid":"123"}; a missing
			// extra or field throws and lands in the catch.
			JSONObject json = new JSONObject(data);
			String bookId = json.getString("bookid");
			
			TingMergeService acts = new TingMergeService();
			acts.authorize(bookId);
		}
		catch(Exception e)
		{
			LogRoot.error("tr", e);
			AppModule.showToast("解析书id失败");
			return;
		}
		// Reached only when parsing and authorize both finished without an exception.
		goToShelf();
	}

	
	/**
	 * 接收通知<br>
	 * 根据"intent_useage"来找到指定的动作<br>
	 * <p>
	 * 	1、"openshelfmedia"、"current_playing"：发送统计并打开当前播放<br>
	 * 	2、"shortcut"：退出书架编辑状态并打开对应书籍<br>
	 * 	3、"notice"：显示通知内容<br>  
	 * 	4、"booksupdate"：打开书架<br>
	 * 	5、"download_mgr"：打开下载管理<br>
	 * 	6、"go_to_bookstore"：打开书城<br>
	 * 	7、"go_to_bookshelf"：打开书架<br>
	 * 	8、"play_error"：播放失败<br>
	 * 	9、"splash"：闪屏图片<br>
	 * 	10、"push"：push通知<br>
	 * </p>
	 * @param intent
	 */
	private void receiveNotify(Intent intent)
	{
		String useage = intent.getStringExtra("intent_useage");
		LogRoot.debug("tr", "useage..." + useage);
		// This chain only records statistics; the chain below handles navigation, so these two
		// usages pass through both.
		if ("openshelfmedia".equals(useage))
		{
			BEvent.event("wi_enter");
		} 
		else if ("current_playing".equals(useage))
		{
			BEvent.event("no_list");
		} 
		

		if ("shortcut".equals(useage) )
		{
			// Needs mViewFrame to be a MainFrameView; edit mode is left before the book is opened.
			ShelfViewsFrame shelfView = ((MainFrameView)mViewFrame).getViewPagerFrame().getShelfViewsFrame();
			if(shelfView != null && shelfView.isShelfEditMode()) {
				shelfView.setShelfEdit(false);
			}
			
			String bookId = intent.getStringExtra("book_id");
			int from = intent.getIntExtra("from", Book.BookFrom.LOCATION);
			// A book id not found in the database opens nothing.
			if (BookDataService.getInstance().exist(bookId))
			{
				Book book = BookDataService.getInstance().queryFromDatabase(bookId);
				ShelfViewsFrameService.getInstance().click(book);
			}

		} 
		else if("current_playing".equals(useage) || "openshelfmedia".equals(useage))
		{
			Book book = MediaService.getInstance().getLastPlayBook();
			// With no last-played book nothing happens.
			if (book != null)
			{
				LogRoot.debug("tr", "IntentService 当前播放");
				Intent newIntent = new Intent(AppModule.getCurrentActivity(),
						PlayFrameActivity.class);
				newIntent.putExtra("book_id", book.getBookId());
				newIntent.putExtra("from", book.getFrom());
				AppModule.navigateToActivity(newIntent, AnimationActivity.NAV_ANIM_EMPTY);

				LogRoot.debug("tr", "IntentService 当前播放 end");
			}
		} 
		else if ("notice".equals(useage))
		{
			String title = intent.getStringExtra("notice_title");
			String content = intent.getStringExtra("notice_content");
			// The notice type defaults to 0 when the extra is missing.
			int type = intent.getIntExtra("type", 0);
			NoticeView nofice = new NoticeView(AppModule.getContext(), title,content, type);
			nofice.show();

		}
		else if ("booksupdate".equals(useage)) 
		{
			((MainFrameView)mViewFrame).goToShelf();
			
		}
		else if("download_mgr".equals(useage))
		{
			AppModule.navigateToActivity(DownloadFrameActivity.class, AnimationActivity.NAV_ANIM_EMPTY);
		}
		else if("go_to_bookstore".equals(useage))
		{
			goToBookStore();
		}
		else if ("go_to_bookshelf".equals(useage)) 
		{
			goToShelf();
		} 
		else if ("play_error".equals(useage)) 
		{
			// Reuses the incoming intent, adding book extras and switching its target to
			// PlayListFrameActivity, so its other extras are carried along.
			Book book = MediaService.getInstance().getLastPlayBook();
			intent.putExtra("book_id", book.getBookId());
			intent.putExtra("from", book.getFrom());
			intent.setClass(AppModule.getContext(), PlayListFrameActivity.class);
			AppModule.navigateToActivity(intent, AnimationActivity.NAV_ANIM_EMPTY);
		}
		else if("splash".equals(useage))
		{
			final String type = intent.getStringExtra("type");
			final String value = intent.getStringExtra("value");

			// A missing or empty type does nothing; types are compared ignoring case, "http"
			// treats value as a URL and "bookDetail" as a book id.
			if(!TextUtils.isEmpty(type)){
				if("http".equalsIgnoreCase(type)){
					AppModule.navigateToActivity(value);
				}else if("bookDetail".equalsIgnoreCase(type)){
					Intent intent2 = new Intent(AppModule.getCurrentActivity(), BookDetailActivity.class);
					intent2.putExtra("book_id",value);
					AppModule.navigateToActivity(intent2);
				}
			}
		}else if("push".equals(useage)){
			String json = intent.getStringExtra("data");
			PushObject o = PushManager.parse(json);
			// push_data is comma-separated and only its first element is used, e.g. "42,7" gives
			// "42" as the book id for type 2 or the topic id for type 3.
			final String[] push_data = o.push_data.split(",");
			// push_type 1 with act_type 2 opens act_url through AppModule; act_type 3 hands it to
			// ACTION_VIEW so another app can handle it.
			if(1 == o.push_type && o.act_type == 2){
				AppModule.navigateToActivity(o.act_url);
			}else if(1 == o.push_type && o.act_type == 3){
				Uri mUri = Uri.parse(o.act_url);
				AppModule.navigateToActivity(new Intent(Intent.ACTION_VIEW, mUri));
			}else if(2 == o.push_type){
				Intent newintent = new Intent(AppModule.getCurrentActivity(), BookDetailActivity.class);
				newintent.putExtra("book_id",push_data[0]);
				AppModule.navigateToActivity(newintent);
			}else if(3 == o.push_type){
				// The topic lookup does network I/O, so it runs off the calling thread; a non-zero
				// code shows the server's msg, code 0 opens body.detail_url.
				ThreadService.runOnAnyThread(new Runnable() {
					@Override
					public void run() {
						String url = "http://listen.example/app/app.php?ca=Client_Topic.Detail";
						url += "&id="+push_data[0];
						url = URL.appendURLParam(url);
						try {
							byte[] raw = TingHttpUtils.getDataWithCache(url, true);  
							// new String(raw) decodes with the platform default charset.
							String json = new String(raw);
							JSONObject jsonObj = new JSONObject(json);
							int code = jsonObj.getInt("code");
							if(code!=0){
								AppModule.showToast(jsonObj.getString("msg"));
							}else{
								JSONObject body = jsonObj.getJSONObject("body");
								String detail_url = body.getString("detail_url");
								AppModule.navigateToActivity(detail_url);
							}
						} catch (Exception e) {
							// Network or JSON failures are only printed; the user sees nothing.
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	
	/**
	 * 跳到书架frame
	 */
	private void goToShelf()
	{
		((MainFrameView)mViewFrame).goToShelf();
	}
	
	/**
	 * 跳到书城
	 */
	private void goToBookStore()
	{
		((MainFrameView)mViewFrame).goToBookStore();
	}
}
