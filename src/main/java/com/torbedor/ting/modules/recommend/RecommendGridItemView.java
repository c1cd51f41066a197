/*
 * Grid cell that shows one recommended book's title and cover, with a check box and a mask overlay
 * marking selection. bindData shows the title, resets the cover to the layout's default drawable,
 * and starts an asynchronous cover fetch for online books. It then sets the check box and mask
 * from the item's checked flag. A tap on the root either toggles that flag in choose mode or
 * reports a click, through the listener the adapter sets. The cover callback posts to the UI
 * thread and drops results for a book that is no longer bound, since cells are reused.
 */
package com.torbedor.ting.modules.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.ListItemData;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.fetchers.ImageFetcher;
import com.torbedor.tingreader.R;

public class RecommendGridItemView extends RelativeLayout {
	private ViewGroup mRootLayout;
	private ImageView mRecommendCoverView;
	private CheckBox mCheckBox;
	private TextView mTitle;
	private View mMark;
	/**
	 * Drawable taken from the inflated layout, kept so a reused cell can drop the previous book's
	 * cover.
	 */
	private Drawable mDefaultCover;

	private OnRecommendGridItemViewListener mOnRecommendGridItemViewListener;

	private ListItemData<Book> mData;

	private boolean mCanChoose;

	public RecommendGridItemView(Context context) {
		super(context);
		initViews();
		initListener();
	}

	public RecommendGridItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
		initListener();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.guess_grid_item_view, this);
		mRootLayout = (ViewGroup) findViewById(R.id.rootLayout);
		mRecommendCoverView = (ImageView) findViewById(R.id.recommendCoverView);
		mDefaultCover = mRecommendCoverView.getDrawable();
		mCheckBox = (CheckBox) findViewById(R.id.checkBox);
		mTitle = (TextView) findViewById(R.id.title);
		mMark = findViewById(R.id.mask);
	}

	private void initListener() {
		mRootLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCanChoose) {
					// The current state is read from the mask's visibility, which bindData and
					// this handler keep matched to the item's flag. For example, a VISIBLE mask
					// becomes unchecked and INVISIBLE.
					boolean isChecked = mMark.getVisibility() == View.VISIBLE;
					isChecked = !isChecked;
					mData.setChecked(isChecked);
					mMark.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
					mCheckBox.setChecked(isChecked);
					// The listener must be set before any tap. The adapter sets it on each
					// getView.
					mOnRecommendGridItemViewListener.onCheck(mData, isChecked);
				} else {
					mOnRecommendGridItemViewListener.onClick(mData);
				}

			}
		});
	}

	public void setOnRecommendGridItemViewListener(OnRecommendGridItemViewListener listener) {
		mOnRecommendGridItemViewListener = listener;
	}

	public void bindData(ListItemData<Book> data) {
		mData = data;

		Book book = data.getData();
		mTitle.setText(book.getTitle());
		// Resetting first keeps a reused cell from showing the previous book's cover while the new
		// one loads. Books that are not online keep the default.
		mRecommendCoverView.setImageDrawable(mDefaultCover);

		// 在线书籍才获取封面
		if (book.getFrom() == Book.BookFrom.ONLINE) {
			ImageFetcher.getInstance().fetchCoverAsync(book, new FetchCoverLinstener(book));
		}

		int visible = data.isChecked() ? View.VISIBLE : View.INVISIBLE;
		mCheckBox.setChecked(data.isChecked());
		mMark.setVisibility(visible);
	}

	public void setCanChoose(boolean can) {
		mCanChoose = can;
	}

	private final class FetchCoverLinstener implements Action<Bitmap> {
		private final Book mBook;

		FetchCoverLinstener(Book book) {
			mBook = book;
		}

		@Override
		public void execute(final Bitmap bitmap) {
			ThreadService.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// This is a reference comparison: if the cell was rebound to another Book
					// before the fetch finished, the stale result is dropped.
					if (mData == null || mData.getData() != mBook) {
						return;
					}
					if (bitmap != null) {
						mRecommendCoverView.setImageBitmap(bitmap);
					} else {
						// A null bitmap shows the online placeholder drawable instead of keeping
						// the default cover.
						mRecommendCoverView.setImageResource(R.drawable.shelf_deufult_cover_online);
					}
				}
			});

		}
	}

	public interface OnRecommendGridItemViewListener {
		void onClick(ListItemData<Book> data);

		void onCheck(ListItemData<Book> data, boolean isCheck);
	}
}
