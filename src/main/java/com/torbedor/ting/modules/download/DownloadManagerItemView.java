/*
 * Shows one downloaded book as a list row: title, status text, a cover loaded asynchronously, and
 * either a delete button or a selection checkbox depending on edit mode. bindData attaches a
 * DownloadManagerItemData, and the click, long-click and delete handlers report that item to an
 * OnDownloadManagerItemViewListener. The row keeps the item's checked flag and its checkbox in
 * step.
 */
package com.torbedor.ting.modules.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.fetchers.ImageFetcher;
import com.torbedor.tingreader.R;

public class DownloadManagerItemView extends RelativeLayout {
	
	private View mLayoutRoot;
	private TextView mTitle;
	private TextView mDownloadStautsContent;
	private CheckBox mCheckBox;
	private View mDelete;
	/**
	 * The item from the last bindData; every handler and the cover callback read it, so bindData
	 * must run before the row can be clicked.
	 */
	private DownloadManagerItemData mDownloadManagerItemData;
	private ImageView mDownloadCover;
	
	private boolean mIsEdit;

	/**
	 * All handlers call this without a null check, so it must be set before the row is shown.
	 */
	private OnDownloadManagerItemViewListener mOnDownloadManagerItemViewListener;
	
	public DownloadManagerItemView(final Context context) {
		super(context);
		initViews();
		initListeners();
	}

	public DownloadManagerItemView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initViews();
		initListeners();
	}
	
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.download_manager_item_view, this);
		mLayoutRoot = findViewById(R.id.layoutRoot);
		mTitle = (TextView) findViewById(R.id.tv_download_item_title);
		mDownloadStautsContent = (TextView) findViewById(R.id.tvDownloadStatusContent);
		mCheckBox = (CheckBox) findViewById(R.id.downloadCheckBox);
		mDelete = findViewById(R.id.downloadDelete);
		mDownloadCover = (ImageView) findViewById(R.id.downloadCover);
	}
	
	private void initListeners() {
		mLayoutRoot.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// In edit mode a tap flips the checkbox and the item's flag together, then reports
				// onCheck so a selection count can be refreshed.
				if (mIsEdit) {
					final boolean newCheck = !mCheckBox.isChecked();
					mCheckBox.setChecked(newCheck);
					mDownloadManagerItemData.setChecked(newCheck);
					mOnDownloadManagerItemViewListener.onCheck(mDownloadManagerItemData);
				} else {
					mOnDownloadManagerItemViewListener.onClick(mDownloadManagerItemData);
				}
			}
			
		});
		mLayoutRoot.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(final View v) {
				// Outside edit mode a long press selects the item, asks the listener to enter edit
				// mode, reports the check and consumes the event; in edit mode it returns false.
				if (!mIsEdit) {
					mDownloadManagerItemData.setChecked(true);
					mOnDownloadManagerItemViewListener.onLongClick(mDownloadManagerItemData);
					mOnDownloadManagerItemViewListener.onCheck(mDownloadManagerItemData);
					return true;
				}
				return false;
			}
			
		});
		mDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				mOnDownloadManagerItemViewListener.onDelete(mDownloadManagerItemData);
			}
		});
	}
	
	/**
	 * Edit mode shows only the checkbox, normal mode only the delete button.
	 */
	public void setEdit(final boolean isEdit) {
		this.mIsEdit = isEdit;
		if (isEdit) {
			mDelete.setVisibility(View.GONE);
			mCheckBox.setVisibility(View.VISIBLE);
		} else {
			mDelete.setVisibility(View.VISIBLE);
			mCheckBox.setVisibility(View.GONE);
		}
	}
	
	public DownloadManagerItemData getDownloadManagerItemData() {
		return mDownloadManagerItemData;
	}

	/**
	 * Rows are reused for different items, so every shown value is rewritten here, including the
	 * checkbox taken from the item's flag.
	 */
	public void bindData(final DownloadManagerItemData itemData) {
		mDownloadManagerItemData = itemData;
		final Book book = itemData.getBook();
		mTitle.setText(book.getTitle());
		mCheckBox.setChecked(itemData.isChecked());
		ImageFetcher.getInstance().fetchCoverAsync(book, new FetchCoverLinstener(book));
		final String text = mDownloadManagerItemData.getDownloadStautsContent();
		mDownloadStautsContent.setText(text);
	}
	
	public void setOnDownloadManagerItemViewListener(final OnDownloadManagerItemViewListener onDownloadManagerItemViewListener) {
		this.mOnDownloadManagerItemViewListener = onDownloadManagerItemViewListener;
	}
	
	private final class FetchCoverLinstener implements Action<Bitmap> {
		private final Book mBook;

		FetchCoverLinstener(final Book book) {
			mBook = book;
		}

		@Override
        public void execute(final Bitmap bitmap) {
            ThreadService.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Compares book references: if the row was rebound to another book before this
                    // fetch finished, the stale bitmap is dropped.
                    if (mDownloadManagerItemData == null || mDownloadManagerItemData.getBook() != mBook) {
                        return;
                    }
                    // A null bitmap means no cover was obtained, so a bundled default cover is
                    // shown.
                    if (bitmap != null) {
                    	mDownloadCover.setImageBitmap(bitmap);
                    } else {
                    	mDownloadCover.setImageResource(R.drawable.notify_default_cover_local);
                    }
                }
            });
        }
	}
	
	/**
	 * Callbacks carrying the row's bound item; onCheck follows every change of the checked flag.
	 */
	public interface OnDownloadManagerItemViewListener {
		public void onClick(DownloadManagerItemData downloadManagerItemData);
		public void onLongClick(DownloadManagerItemData downloadManagerItemData);
		public void onCheck(DownloadManagerItemData downloadManagerItemData);
		public void onDelete(DownloadManagerItemData downloadManagerItemData);
	}
	
}
