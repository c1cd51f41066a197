/*
 * Hosts the list of downloaded books and coordinates edit mode between the rows, their adapter and
 * an external EditPanel. Row events arrive through mListener: a tap opens the book's download
 * list, a long press enters edit mode, and each check updates the panel's selected-of-total count.
 * Panel events arrive through mEditPanelListener to select, unselect or delete checked items.
 * setParentViews must precede setEditPanelListener and any selection change, and
 * setOnEditChangeListener must precede setEdit, since those fields are used without null checks.
 */
package com.torbedor.ting.modules.download;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.ListViewHelper;
import com.torbedor.ting.controls.EditPanel;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.tingreader.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagerView extends FrameLayout {

	private ListView mListView;
	private View mNoMore;
	private EditPanel mEditPanel;
	
	private Action<Boolean> mOnEditChangeListener;
	private List<DownloadManagerItemData> mItemsData;
	private DownloadManagerAdapter mAdapter;
	
	/**
	 * Panel actions work on mItemsData, the list last bound, and call notifyDataSetChanged so rows
	 * redraw their checkboxes.
	 */
	private final EditPanel.OnEditPanelListener mEditPanelListener = new EditPanel.OnEditPanelListener() {

		@Override
		public void onUnSelectAll() {
			for (final DownloadManagerItemData itemData : mItemsData) {
				itemData.setChecked(false);
			}
			mEditPanel.reset();
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onSelectAll() {
			for (final DownloadManagerItemData itemData : mItemsData) {
				itemData.setChecked(true);
			}
			// Every item is now checked, so selected and total are both the list size, e.g. 5 of
			// 5.
			mEditPanel.setCount(mItemsData.size(), mItemsData.size());
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onDelete() {
			// Deletes only the checked items; the callback leaves edit mode once the service
			// finishes.
			DownloadFrameService.getInstance().delete(mAdapter.getSelectItems(), new Runnable() {
				@Override
				public void run() {
					setEdit(false);
				}
			});
		}
		
	};
	
	private DownloadManagerItemView.OnDownloadManagerItemViewListener mListener = new DownloadManagerItemView.OnDownloadManagerItemViewListener() {

		@Override
		public void onLongClick(final DownloadManagerItemData downloadManagerItemData) {
			// The guard keeps repeated long presses from re-running setEdit; the row has already
			// marked the item checked.
			if (!mAdapter.isEdit()) {
				setEdit(true);
			}
		}

		@Override
		public void onDelete(final DownloadManagerItemData downloadManagerItemData) {
			// Removes just this row's book, independent of any selection.
			DownloadFrameService.getInstance().delete(downloadManagerItemData.getBook());
		}

		@Override
		public void onClick(final DownloadManagerItemData downloadManagerItemData) {
			final Intent intent = new Intent(getContext(), DownloadListFrameActivity.class);
			intent.putExtra("book_id", downloadManagerItemData.getBook().getBookId());
			AppModule.navigateToActivity(intent);
		}

		@Override
		public void onCheck(final DownloadManagerItemData downloadManagerItemData) {
			// Recounts from the adapter on each check, e.g. 2 of 7 rows checked gives 2 and 7.
			mEditPanel.setCount(mAdapter.getSelectItems().size(), mAdapter.getCount());
		}
		
	};
	
	public DownloadManagerView(final Context context) {
		super(context);
		initViews();
	}
	
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.ting_list_view, this);
		mNoMore = findViewById(R.id.iv_no_more);
		mListView = (ListView) findViewById(R.id.listView);
		final View footer = new View(getContext());
		// An empty 60-pixel-high footer leaves blank space after the last row.
		final AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, 60);
		footer.setLayoutParams(params);
		mListView.addFooterView(footer);
		
		mItemsData = new ArrayList<DownloadManagerItemData>();
		mAdapter = new DownloadManagerAdapter(getContext());
		mAdapter.setOnDownloadManagerItemViewListener(mListener);
	}
	
	public void bindData(final List<DownloadManagerItemData> itemsData) {
		ListViewHelper.bindDataNoRefresh(mListView, new Runnable() {
			
			@Override
			public void run() {
				// The caller's list replaces the old one, so later panel actions iterate that same
				// list object.
				mItemsData = itemsData;
				mAdapter.bindData(mItemsData);
				mAdapter.bindAdapter(mListView);
				// An empty list shows the no-more indicator instead of rows.
				if (mItemsData.size() == 0) {
					mNoMore.setVisibility(View.VISIBLE);
				} else {
					mNoMore.setVisibility(View.GONE);
				}
			}
		});
	}

	public void setParentViews(final EditPanel editPanel) {
		this.mEditPanel = editPanel;
	}
	
	public void setEditPanelListener() {
		mEditPanel.setOnEditPanelListener(mEditPanelListener);
	}

	public void setOnEditChangeListener(final Action<Boolean> onEditChangeListener) {
		this.mOnEditChangeListener = onEditChangeListener;
	}

	public void setEdit(final boolean isEdit) {
		// Runs on the UI thread because it changes the adapter and notifies listeners that update
		// views.
		ThreadService.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Leaving edit mode clears every selection so re-entering starts with nothing
				// checked; entering keeps existing checks, such as the item selected by a long
				// press.
				if (!isEdit && mItemsData != null) {
					for (final DownloadManagerItemData itemData : mItemsData) {
						itemData.setChecked(false);
					}
				}
				mOnEditChangeListener.execute(isEdit);

				mAdapter.setEdit(isEdit);
				mAdapter.notifyDataSetChanged();
			}
			
		});
	}
	
	public DownloadManagerAdapter getAdapter() {
		return mAdapter;
	}
	
}
