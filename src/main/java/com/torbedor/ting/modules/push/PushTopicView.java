/*
 * Shows a dialog with a topic banner image. `bindDataAndShow` fetches the topic detail on a
 * background thread and stores its detail URL. It then loads the banner image asynchronously.
 * `mFetcher` sets the bitmap on the UI thread and then runs the caller's completion runnable,
 * which the caller uses to show the dialog. Tapping the button or the image dismisses the dialog
 * and navigates to the detail URL; a toast shows instead while that URL is unset.
 */
package com.torbedor.ting.modules.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.seldato.util.Action;
import com.seldato.util.ImageLoader;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.ScreenInfo;
import com.torbedor.ting.base.net.http.TingHttpUtils;
import com.torbedor.ting.controls.dialog.TingDialog;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.config.PATH;
import com.torbedor.ting.modules.config.URL;
import com.torbedor.tingreader.R;

import org.json.JSONObject;

public class PushTopicView extends TingDialog
{
	private Button		  mOk;
	private ImageView     mImageView;
	private String 	      mUrl;
	private Runnable      mCopmleted;
	/**
	 * The image loader calls this when the bitmap is ready; the work is posted to the UI thread
	 * before the view is touched.
	 */
	private Action<Bitmap> mFetcher = new Action<Bitmap>()
	{
		@Override
		public void execute(final Bitmap bm)
		{
			ThreadService.runOnUiThread(new Runnable() {

				@Override
				public void run()
				{
					mImageView.setImageBitmap(bm);
					// The completion runs only after the bitmap is set, so a caller that shows the
					// dialog here shows it with its image.
					if (mCopmleted != null)
					{
						mCopmleted.run();
					}
				}
			});
		}
	};

	public PushTopicView(Context context)
	{
		super(context);
		initViews();
		initListeners();
	}

	private void initViews()
	{
		setContentView(R.layout.push_topic_view);
		mOk = (Button) findViewById(R.id.btnOneOk);
		mImageView = (ImageView) findViewById(R.id.iv_topic);
		ViewGroup.LayoutParams params = mImageView.getLayoutParams();
		params.width = ScreenInfo.getScreenWidth();
		// Height is three eighths of the screen width: a 1080 wide screen gives 405.
		params.height = params.width * 3 / 8;
	}

	private void initListeners()
	{
		mOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// `mUrl` stays empty while the fetch is pending, or when it failed or returned a
				// non-zero code.
				if (TextUtils.isEmpty(mUrl))
				{
					AppModule.showToast("\u6b63\u5728\u83b7\u53d6\u4e13\u9898\u4fe1\u606f");
				} else
				{
					dismiss();
					AppModule.navigateToActivity(mUrl);
				}
			}
		});
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if (TextUtils.isEmpty(mUrl))
				{
					AppModule.showToast("\u6b63\u5728\u83b7\u53d6\u4e13\u9898\u4fe1\u606f");
				} else
				{
					dismiss();
					AppModule.navigateToActivity(mUrl);
				}
			}
		});
	}
	
	public void bindDataAndShow(Runnable runnable, final String... id)
	{
		mCopmleted = runnable;
		ThreadService.runOnAnyThread(new Runnable() {
			
			@Override
			public void run()
			{
				// Only the first id is used; any further ids are ignored.
				String url = "http://ting.app.example/app/app.php?ca=Client_Topic.Detail&id=" + id[0];
				url = URL.appendURLParam(url);
				try
				{
					byte[] data = TingHttpUtils.getDataWithCache(url, true);
					String result = new String(data);
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// On a non-zero code no image is loaded, so the completion runnable never
					// runs.
					if (code != 0)
					{
						String msg = jsonObject.getString("msg");
						AppModule.showToast(msg);
					} else
					{
						JSONObject jsonIn = jsonObject.getJSONObject("body");
						// Written on the background thread and read by the click handlers.
						mUrl = jsonIn.getString("detail_url");
						String pic_url = jsonIn.getString("pic_url");
						// The image is cached in a temp file derived from its URL.
						ImageLoader.getInstance().getRemoteImageOrCacheAsync(pic_url, PATH.getTempFile(pic_url), mFetcher);
					}
				} catch (Exception e)
				{
					// Any failure leaves `mUrl` unset and the completion runnable never called.
					e.printStackTrace();
				}
			}
		});
	}
}
