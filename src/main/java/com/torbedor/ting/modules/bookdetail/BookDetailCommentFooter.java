/*
 * Footer under the hot-comment list. It shows the comment total or an empty-comment prompt, the
 * book's shelf and update times, and up to three related books. bindData stores the book and sets
 * the texts right away. It then fetches related books on a background thread and fills the slots
 * on the UI thread, and each slot's cover loads asynchronously through its own listener. Image
 * views, text views and listeners sit in parallel lists, so index i always addresses one slot.
 * Both comment click handlers read mBook, so they depend on bindData having run first.
 */
package com.torbedor.ting.modules.bookdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldato.util.Action;
import com.seldato.util.ImageLoader;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.comment.CommentListActivity;
import com.torbedor.ting.modules.config.PATH;
import com.torbedor.ting.modules.config.URL;
import com.torbedor.ting.modules.fetchers.MediaDataFetcher;
import com.torbedor.ting.modules.fetchers.ResultCustom;
import com.torbedor.tingreader.R;

import java.util.ArrayList;
import java.util.List;

public class BookDetailCommentFooter extends FrameLayout {

	private Button mMoreComment;
	private Book mBook;

	private ImageView mBookView1;
	private ImageView mBookView2;
	private ImageView mBookView3;

	/**
	 * Parallel lists, filled in initViews in slot order 1, 2, 3; bindDataAsync indexes all three
	 * with the same i.
	 */
	private List<ImageView> mImageViews = new ArrayList<ImageView>();
	private List<TextView> mTextViews = new ArrayList<TextView>();
	private List<Action<Bitmap>> mListeners = new ArrayList<Action<Bitmap>>();

	private TextView mText1;
	private TextView mText2;
	private TextView mText3;

	/**
	 * Image loader callback for slot 1. It may be called off the UI thread, so the bitmap is
	 * posted through runOnUiThread.
	 */
	private final Action<Bitmap> mListener1 = new Action<Bitmap>() {

		@Override
		public void execute(final Bitmap bitmap) {
			ThreadService.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mBookView1.setImageBitmap(bitmap);
				}
			});
		}
	};
	private final Action<Bitmap> mListener2 = new Action<Bitmap>() {

		@Override
		public void execute(final Bitmap bitmap) {
			ThreadService.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mBookView2.setImageBitmap(bitmap);
				}
			});
		}
	};
	private final Action<Bitmap> mListener3 = new Action<Bitmap>() {

		@Override
		public void execute(final Bitmap bitmap) {
			ThreadService.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mBookView3.setImageBitmap(bitmap);
				}
			});
		}
	};

	/**
	 * Shared by the three cover images. Each cover's tag holds its Book, set in bindDataAsync, and
	 * a click opens that book with the same "book_id" extra BookDetailActivity reads.
	 */
	private final OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Book book = (Book) v.getTag();

			Intent intent = new Intent(AppModule.getCurrentActivity(), BookDetailActivity.class);
			intent.putExtra("book_id", book.getBookId());
			AppModule.navigateToActivity(intent);
		}
	};
	private TextView mCreateTime;
	private TextView mUpdateTime;
	private View mEmptyComment;

	public BookDetailCommentFooter(Context context) {
		super(context);
		initViews();
		initListeners();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.bookdetail_comment_footer, this);

		mMoreComment = (Button) findViewById(R.id.btn_more_comment);
		mBookView1 = (ImageView) findViewById(R.id.iv_book_1);
		mBookView2 = (ImageView) findViewById(R.id.iv_book_2);
		mBookView3 = (ImageView) findViewById(R.id.iv_book_3);
		mImageViews.add(mBookView1);
		mImageViews.add(mBookView2);
		mImageViews.add(mBookView3);

		mText1 = (TextView) findViewById(R.id.tv_book_1);
		mText2 = (TextView) findViewById(R.id.tv_book_2);
		mText3 = (TextView) findViewById(R.id.tv_book_3);
		mTextViews.add(mText1);
		mTextViews.add(mText2);
		mTextViews.add(mText3);

		mListeners.add(mListener1);
		mListeners.add(mListener2);
		mListeners.add(mListener3);

		mEmptyComment = findViewById(R.id.layout_empty_comment);
		// Stays hidden until bindData receives a zero total.
		mEmptyComment.setVisibility(View.GONE);

		mCreateTime = (TextView) findViewById(R.id.tv_create_time);
		mUpdateTime = (TextView) findViewById(R.id.tv_update_time);
	}

	private void initListeners() {
		mMoreComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppModule.getCurrentActivity(), CommentListActivity.class);
				intent.putExtra("bookid", mBook.getBookId());
				AppModule.navigateToActivity(intent);
			}
		});
		
		// Opens the same screen as the more-comments button, with "showsend" also set to true.
		mEmptyComment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppModule.getCurrentActivity(), CommentListActivity.class);
				intent.putExtra("bookid", mBook.getBookId());
				intent.putExtra("showsend", true);
				AppModule.navigateToActivity(intent);
			}
		});
	}

	public void bindData(Book book, int total) {
		mBook = book;

		// A zero total swaps the button for the empty-comment view. For example, a total of 12
		// labels the button with 12 and hides the empty view.
		if (total != 0) {
			mMoreComment.setText("全部评论（" + total + "条）");
			mMoreComment.setVisibility(View.VISIBLE);
			mEmptyComment.setVisibility(View.GONE);
		} else {
			mMoreComment.setVisibility(View.GONE);
			mEmptyComment.setVisibility(View.VISIBLE);
		}
		mCreateTime.setText("上架时间：" + book.create_time);
		mUpdateTime.setText("更新时间：" + book.update_time);

		bindDataAsync();

	}

	private void bindDataAsync() {
		ThreadService.runOnAnyThread(new Runnable() {

			@Override
			public void run() {
				// page goes into the correlation URL; below, no more than three results are used.
				int page = 3;
				final ResultCustom result = MediaDataFetcher.getInstance().fetchCustom(URL.getCorrelationUrl(mBook.getBookId(), page));
				// A non-zero code shows the server message and leaves all three slots untouched.
				if (result.code != 0) {
					AppModule.showToast(result.msg);

					return;
				}

				int len = result.body.size();
				// Capped at three because there are three slots. Two results fill slots 1 and 2
				// and leave slot 3 as inflated.
				if(len > 3) 
					len = 3;
				
				final int count = len;
				ThreadService.runOnUiThread(new Runnable() {
					@Override
					public void run() {
				// Runs on the UI thread because it touches views. result and count are final so
				// this Runnable can capture them.
				for (int i = 0; i < count; i++) {
					final Book book = result.body.get(i);
					mTextViews.get(i).setText(book.getTitle());
					mImageViews.get(i).setVisibility(View.VISIBLE);
					mImageViews.get(i).setTag(book);
					mImageViews.get(i).setOnClickListener(mOnClickListener);
					ImageLoader.getInstance().getRemoteImageOrCacheAsync(book.getCoverUrl(), PATH.getTempFile(book.getCoverUrl()), mListeners.get(i));
				}
					}
				});
			}
		});
	}
}
