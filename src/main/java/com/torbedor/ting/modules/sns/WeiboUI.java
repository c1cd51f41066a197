/*
 * Compose screen for a Weibo post. It shows the cover, title, author and narrator of the shared
 * book, or the app's own icon and name, and lets the user add a comment. It holds no share data of
 * its own. SocialFactory's singleton mData and WeiboType, set before this activity opens, decide
 * the header, the share handler and what is displayed. The submit button sends the comment text
 * together with mData through mWeiboShare.
 */
package com.torbedor.ting.modules.sns;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.fetchers.ImageFetcher;
import com.torbedor.tingreader.R;

public class WeiboUI extends TingActivityBase {
	private TextView mHeadTitle;
	private Button mCancel;
	private TextView mShare;
	private ImageView mCover;
	private TextView mTitle;
	private TextView mAuthor;
	private TextView mDeclaimer;
	private EditText mUserComment;
	private AbsWeiboShare mWeiboShare;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initListeners();
		// Order matters: bingData fills the views found by initViews and creates mWeiboShare,
		// which the submit handler uses.
		bingData();
	}

	private void initViews() {
		setContentView(R.layout.sina_weibo_ui);
		// Keeps the keyboard shown when the screen opens so the comment box is ready for typing.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mHeadTitle = (TextView) findViewById(R.id.tvTitle);
		mCancel = (Button) findViewById(R.id.btnCancel);
		mShare = (Button) findViewById(R.id.btnSubmit);
		mCover = (ImageView) findViewById(R.id.image_cover);
		mTitle = (TextView) findViewById(R.id.title);
		mAuthor = (TextView) findViewById(R.id.author);
		mDeclaimer = (TextView) findViewById(R.id.declaimer);
		mUserComment = (EditText) findViewById(R.id.usercomment);
	}

	private void initListeners() {
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mData is read from the singleton at click time rather than cached when the
				// screen opened.
				SocialData data = SocialFactory.getInstance().mData;
				String content = mUserComment.getText().toString();
				mWeiboShare.share(content, data);
			}
		});
	}

	private void bingData() {
		SocialData data = SocialFactory.getInstance().mData;
		int type = SocialFactory.getInstance().WeiboType;
		String title;
		// WeiboType 0 selects the first header and leaves mWeiboShare unset. Any other value
		// selects the second header and a SinaWeiboShare.
		if (type == 0) {
			title = "分享到腾讯微博";
		} else {
			title = "分享到新浪微博";
			mWeiboShare = new SinaWeiboShare();
		}
		mHeadTitle.setText(title);
		if (data.type == 0) {
			mCover.setImageResource(R.drawable.app_icon_weibo);
			mTitle.setText("有声书城");
			// INVISIBLE rather than GONE keeps the space of the hidden rows, so the layout does
			// not shift.
			mAuthor.setVisibility(View.INVISIBLE);
			mDeclaimer.setVisibility(View.INVISIBLE);
		} else {
			ImageFetcher.getInstance().fetchCoverAsync(data.book,
					new FetchCoverLinstener());
			mTitle.setText(data.book.getTitle());
			String author = data.book.getAuthor();
			// An empty author becomes the unknown label, so an empty string shows 作者：未知 and
			// anything else is prefixed with 作者：. The narrator line below follows the same rule.
			if (author.length() == 0)
				author = "作者：未知";
			else
				author = "作者：" + author;
			mAuthor.setText(author);
			String declaimer = data.book.getDeclaimer();
			if (declaimer.length() == 0)
				declaimer = "演播：未知";
			else
				declaimer = "演播：" + declaimer;
			mDeclaimer.setText(declaimer);
		}
	}

	private final class FetchCoverLinstener implements Action<Bitmap> {
		public void execute(final Bitmap bitmap) {
			// The view update is posted through ThreadService.runOnDownloadCover, and a null
			// bitmap falls back to the default cover image.
			ThreadService.runOnDownloadCover(new Runnable() {
				public void run() {
					if (bitmap == null) {
						mCover.setImageResource(R.drawable.default_cover_image);
					} else {
						mCover.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}
