/*
 * Shows one recommended book as a list row. bindData keeps the item, starts an asynchronous cover
 * download through ImageFetcher and fills the title, narrator, author and introduction texts at
 * once. The callback built by newFetchCover moves to the UI thread of the hosting Activity and
 * sets the cover only if the row still holds that same item object, so a reused row never shows an
 * older book's cover. A tap on the root layout reports the bound book's id to the listener given
 * to setListener.
 */
package com.torbedor.ting.modules.playlist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.ListItemData;
import com.torbedor.ting.modules.fetchers.ImageFetcher;
import com.torbedor.tingreader.R;

/**
 * 相关推荐列表项
 */
public class PlaylistCorrelationItemView extends FrameLayout{
	private ImageView mCover;
	private TextView mTitle, mDeclaimer, mAuthor, mIntroduction;
	private View mLayoutRoot;

	private ListItemData<Book> mData;
	private OnPlaylistCorrelationItemViewListener mListener;

	/**
	 * Captures the item this fetch was started for, so the callback can compare it by reference
	 * with mData when the bitmap arrives.
	 */
	private Action<Bitmap> newFetchCover(final ListItemData<Book> bound) {
		return new Action<Bitmap>() {

		@Override
		public void execute(final Bitmap bitmap) {
			// The cast requires the view to have been created with an Activity context. The image
			// is applied through runOnUiThread, so the callback itself may run on any thread.
			Activity activity = (Activity) getContext();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A late cover of a book this reused row no longer shows is dropped.
					if (bitmap != null && mData == bound) {
						mCover.setImageBitmap(bitmap);
					}
				}
			});
		}
	};
	}

	public PlaylistCorrelationItemView(Context context) {
		super(context);
		initViews();
		initListeners();
	}

	private void initViews() {
		// Passing this as the root attaches the inflated layout directly under this FrameLayout,
		// so the findViewById calls below search the row itself.
		LayoutInflater.from(getContext()).inflate(R.layout.playlist_correlation_item_view, this);
		
		mCover = (ImageView) findViewById(R.id.imageView1);
		mTitle = (TextView) findViewById(R.id.tvTitle);
		mDeclaimer = (TextView) findViewById(R.id.tvDeclaimer);
		mAuthor = (TextView) findViewById(R.id.tvAuthor);
		mIntroduction = (TextView) findViewById(R.id.introduction);
		
		mLayoutRoot = findViewById(R.id.layoutRoot);
	}
	
	private void initListeners() {
		mLayoutRoot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the item bound last, so bindData and setListener must both have run before
				// the row can be tapped.
				mListener.onClick(mData.getData().getBookId());
			}
		});
	}

	/**
	 * Starts the asynchronous cover fetch first, then sets the texts right away. The cover appears
	 * later through newFetchCover.
	 */
	public void bindData(ListItemData<Book> data) {
		mData = data;
		
		
		//赋值
		ImageFetcher.getInstance().fetchCoverAsync(
				mData.getData().getBookId(),
				mData.getData().getCoverUrl(),
				newFetchCover(mData));

		mTitle.setText(mData.getData().getTitle());
		mDeclaimer.setText("演播：" +mData.getData().getDeclaimer());
		mAuthor.setText("作者：" +mData.getData().getAuthor());
		mIntroduction.setText(mData.getData().getIntroduce());
		
		
	}
	
	public void setListener(OnPlaylistCorrelationItemViewListener listener) {
		mListener = listener;
	}
	
	public interface OnPlaylistCorrelationItemViewListener {
		public void onMore(String url);
		public void onClick(String bookId);
	}
}
