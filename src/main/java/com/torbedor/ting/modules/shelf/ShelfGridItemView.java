/*
 * A grid cell view that inflates its layout, binds one ShelfGridItemData and forwards taps to an
 * OnShelfItemViewListener. Both setOnShelfItemViewListener and bindData must be called before the
 * user touches the cell, since the handlers use both. In edit mode a tap toggles the check box and
 * the data's checked flag together; outside it, a tap opens the book and a press briefly shows the
 * mask. Online covers load asynchronously and are applied only if the view is still bound to the
 * same book.
 */
package com.torbedor.ting.modules.shelf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.fetchers.ImageFetcher;
import com.torbedor.tingreader.R;

public class ShelfGridItemView extends RelativeLayout {

	// View
	private ImageView mCoverView;
	private TextView mTitle;

	private View mLayoutRoot;

	private View mMask;
	private CheckBox mCheckBox;
	private View mListening;
	private View mNew;

	private OnShelfItemViewListener mOnShelfItemViewListener;

	// Data
	private ShelfGridItemData mShelfGridItemData;

	private boolean mIsEdit;

	public ShelfGridItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
		initListeners();
	}

	public ShelfGridItemView(Context context) {
		super(context);
		initViews();
		initListeners();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.shelfgrid_item_view, this);

		mCoverView = (ImageView) findViewById(R.id.coverView);
		mTitle = (TextView) findViewById(R.id.tvTitle);
		mLayoutRoot = findViewById(R.id.rootLayout);

		mMask = findViewById(R.id.mask);
		mCheckBox = (CheckBox) findViewById(R.id.checkBox);
		mListening = findViewById(R.id.ivListening);
		mNew = findViewById(R.id.ivNew);
	}

	private void initListeners() {

		mLayoutRoot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In edit mode the tap flips the check state, keeping the data flag and the check
				// box in step, then reports the new state.
				if (mIsEdit) {
					boolean check = !mCheckBox.isChecked();
					mShelfGridItemData.setChecked(check);
					mCheckBox.setChecked(check);
					mOnShelfItemViewListener.onCheck(mShelfGridItemData, check);
				} else {
					mOnShelfItemViewListener.onClick(mShelfGridItemData);
				}
			}
		});
		mLayoutRoot.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The data is marked checked before the listener runs; the check box itself
				// changes only when bindData runs again.
				mShelfGridItemData.setChecked(true);
				mOnShelfItemViewListener.onLongClick(mShelfGridItemData);
				// Returning true consumes the long press so the click handler does not also fire
				// for it.
				return true;
			}
		});

		mLayoutRoot.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Outside edit mode the mask acts as a press highlight, shown on down and hidden
				// on up or cancel; in edit mode setEdit keeps it visible, so touches leave it
				// alone.
				if (!mIsEdit) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mMask.setVisibility(View.VISIBLE);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						mMask.setVisibility(View.GONE);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						mMask.setVisibility(View.GONE);
					}
				}

				// Returning false lets the click and long-click listeners still receive the event.
				return false;
			}
		});
	}
	
	public void bindData(ShelfGridItemData shelfGridItemData) {
		this.mShelfGridItemData = shelfGridItemData;
		// Because cells can be rebound, every visible state (check, title, cover, listening
		// marker, badge) is set again here from the new data.
		mCheckBox.setChecked(shelfGridItemData.isChecked());

		final Book book = shelfGridItemData.getData();
		mTitle.setText(book.getTitle());
		mTitle.setVisibility(View.VISIBLE);
		if (book.getFrom() == Book.BookFrom.ONLINE) {
			// Online books show a placeholder until the cover fetch calls back; local books only
			// ever get the local placeholder.
			mCoverView.setImageResource(R.drawable.shelf_deufult_cover_online);
			ImageFetcher.getInstance().fetchCoverAsync(book,new FetchCoverLinstener(book));

		} else {
			mCoverView.setImageResource(R.drawable.shelf_deufult_cover_local);
		}
		
		// Only the book MediaService last played gets the listening marker.
		Book lastPlayBook = MediaService.getInstance().getLastPlayBook();
		if (book.equals(lastPlayBook)) {
			setListening(true);
		} else {
			setListening(false);
		}
		
		if (mShelfGridItemData.isShowNew()) {
			mNew.setVisibility(View.VISIBLE);
		} else {
			mNew.setVisibility(View.GONE);
		}

	}

	public void setListening(boolean isShow) {
		if (isShow) {
			mListening.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the marker's space in the layout.
			mListening.setVisibility(View.INVISIBLE);
		}
	}

	public void setEdit(boolean isEdit) {
		this.mIsEdit = isEdit;
		if (isEdit) {
			mMask.setVisibility(View.VISIBLE);
			mCheckBox.setVisibility(View.VISIBLE);
		} else {
			mMask.setVisibility(View.GONE);
			mCheckBox.setVisibility(View.GONE);
		}
	}

	public void setOnShelfItemViewListener(OnShelfItemViewListener onShelfItemViewListener) {
		this.mOnShelfItemViewListener = onShelfItemViewListener;
	}

	public interface OnShelfItemViewListener {
		void onClick(ShelfGridItemData shelfItemData);

		void onLongClick(ShelfGridItemData shelfItemData);

		void onCheck(ShelfGridItemData shelfItemData, boolean check);
	}
	
	/**
	 * Remembers which book a fetch was started for, so a late result can be checked against the
	 * view's current data.
	 */
	private final class FetchCoverLinstener implements Action<Bitmap>{
        private final Book mBook;

        FetchCoverLinstener(Book book) {
            mBook = book;
        }

        @Override
        public void execute(final Bitmap bitmap) {
         ((Activity) getContext()).runOnUiThread(new Runnable() {
         @Override
         public void run() {
         // If the view has since been rebound to another book or has no data, the result is
         // dropped.
         if (mShelfGridItemData == null || !mBook.equals(mShelfGridItemData.getData())) {
             return;
         }
         // With a bitmap the title is hidden behind the cover; with none the title and the online
         // placeholder are restored.
         if (bitmap != null) {
        	 mCoverView.setImageBitmap(bitmap);
             mTitle.setVisibility(View.INVISIBLE);
         }else{
             mTitle.setVisibility(View.VISIBLE);
             mCoverView.setImageResource(R.drawable.shelf_deufult_cover_online);
         }
         }
         });
        }
    }

}
