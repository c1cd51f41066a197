/*
 * Lets the user share an item with a comment. onCreate loads the layout and views, sets the cancel
 * and submit listeners, then reads the ShareManager singleton to pick a share handler and fill the
 * preview. A share whose type is not 0 shows the book's cover, title, author and declaimer; type 0
 * shows a fixed icon and title instead. The book cover arrives later through CoverBitmapCallback,
 * which moves the view update onto the UI thread.
 */
package com.torbedor.ting.modules.sns.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.ting.base.Callback;
import com.torbedor.ting.base.TingActivityBase;
import com.torbedor.ting.modules.TaskRunner;
import com.torbedor.ting.modules.fetchers.CoverFetcher;
import com.torbedor.ting.modules.sns.api.ShareHandler;
import com.torbedor.ting.modules.sns.share.ShareInfo;
import com.torbedor.ting.modules.sns.share.ShareManager;
import com.torbedor.ting.modules.sns.sina.SinaShareHandler;
import com.torbedor.ting.modules.sns.tencent.TencentShareHandler;
import com.torbedor.tingreader.R;

public class WeiboUI extends TingActivityBase {

	private TextView titleBar;
	private Button cancelButton;
	private TextView submitButton;
	ImageView coverImage;
	private TextView titleText;
	private TextView authorText;
	private TextView declaimerText;
	EditText commentEdit;

	// logic
	ShareHandler shareHandler;

	// UI
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateDisplayMetrics();
		applyEnterAnim();
		applyExitAnim();
	}

	private void updateDisplayMetrics() {
		setContentView(R.layout.sina_weibo_ui);
		// Keeps the soft keyboard shown when the window opens, so the comment field can be typed
		// into at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		titleBar = (TextView) findViewById(R.id.tvTitle);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		submitButton = (Button) findViewById(R.id.btnSubmit);
		coverImage = (ImageView) findViewById(R.id.image_cover);
		titleText = (TextView) findViewById(R.id.title);
		authorText = (TextView) findViewById(R.id.author);
		declaimerText = (TextView) findViewById(R.id.declaimer);
		commentEdit = (EditText) findViewById(R.id.usercomment);
	}

	private void applyEnterAnim() {
		cancelButton.setOnClickListener(new CancelClickListener(this));
		submitButton.setOnClickListener(new SubmitClickListener(this));
	}

	private void applyExitAnim() {
		ShareInfo shareInfo = ShareManager.getInstance().shareInfo;
		String barTitle;
		// Platform 0 selects TencentShareHandler; every other value falls through to
		// SinaShareHandler.
		if (ShareManager.getInstance().platform == 0) {
			shareHandler = new TencentShareHandler();
			barTitle = "分享到腾讯微博";
		} else {
			shareHandler = new SinaShareHandler();
			barTitle = "分享到新浪微博";
		}
		titleBar.setText(barTitle);

		if (shareInfo.type != 0) {
			CoverFetcher.getInstance().fetchCover(shareInfo.book, new CoverBitmapCallback());
			titleText.setText(shareInfo.book.getTitle());
			String tmp = shareInfo.book.getAuthor();
			// An empty author falls back to the unknown label rather than a bare prefix, while a
			// non-empty name is appended after the prefix. The declaimer line below follows the
			// same rule.
			tmp = (tmp.length() == 0) ? "作者：未知" : "作者：" + tmp;
			authorText.setText(tmp);
			tmp = shareInfo.book.getDeclaimer();
			tmp = (tmp.length() == 0) ? "演播：未知" : "演播：" + tmp;
			declaimerText.setText(tmp);
		} else {
			coverImage.setImageResource(R.drawable.app_icon_weibo);
			titleText.setText("声海电台");
			// INVISIBLE rather than GONE keeps the space of these two lines in the layout.
			authorText.setVisibility(View.INVISIBLE);
			declaimerText.setVisibility(View.INVISIBLE);
		}
	}

	final class CoverBitmapCallback implements Callback<Bitmap> {
		private CoverBitmapCallback() {
		}

		@Override
		public void onResult(final Bitmap bitmap) {
			// The bitmap is wrapped in a ShowCoverRunnable and posted through
			// TaskRunner.runOnUiThread, so the view is touched on the UI thread whatever thread
			// delivered the result.
			TaskRunner.runOnUiThread(new ShowCoverRunnable(this, bitmap));
		}
	}

}
