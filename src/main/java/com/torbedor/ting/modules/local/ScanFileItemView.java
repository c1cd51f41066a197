/*
 * Shows one file row, built on ScanListItemView with its add button hidden. Outside edit mode a
 * tap asks the listener to play and the delete button shows. In edit mode the checkbox shows
 * instead, and a tap toggles the check on both the box and the data. The listener and bindData
 * must be set before the first click.
 */
package com.torbedor.ting.modules.local;

import android.content.Context;
import android.view.View;

public class ScanFileItemView extends ScanListItemView {
	private ScanFileItemData mData;
	private OnScanFileItemViewListener mOnScanFileItemViewListener;
	private boolean mIsEdit;

	public ScanFileItemView(Context context) {
		super(context);

		initViews();
		initListeners();
	}

	private void initViews() {
		mAdd.setVisibility(View.GONE);
	}

	private void initListeners() {
		mLayoutRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsEdit) {
					boolean checked = !mCheckBox.isChecked();
					mCheckBox.setChecked(checked);
					mData.setChecked(checked);
					mOnScanFileItemViewListener.onCheck(mData);
				} else {
					mOnScanFileItemViewListener.onClick(mData);
				}
			}
		});

		mLayoutRoot.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (!mIsEdit) {
					// Checks the row, then asks for edit mode, then reports the check, so the
					// count includes this row.
					mData.setChecked(true);
					mOnScanFileItemViewListener.onLongClick(mData);
					mOnScanFileItemViewListener.onCheck(mData);
					return true;
				}
				// The press is not consumed in edit mode, so it ends as a normal tap that toggles
				// the check.
				return false;
			}
		});

		mDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnScanFileItemViewListener.onDelete(mData);
			}
		});
	}

	@Override
	protected void bindData(IFile file) {
		super.bindData(file);

		mData = (ScanFileItemData) file;
		// Syncs the box from the data because this view may be recycled from another row.
		mCheckBox.setChecked(mData.isChecked());
	}

	public void setEdit(boolean isEdit) {
		mIsEdit = isEdit;
		mDelete.setVisibility(isEdit ? View.GONE : View.VISIBLE);
		mCheckBox.setVisibility(isEdit ? View.VISIBLE : View.GONE);
	}

	public void setOnScanFileItemViewListener(OnScanFileItemViewListener listener) {
		mOnScanFileItemViewListener = listener;
	}

	public interface OnScanFileItemViewListener {
		public void onClick(ScanFileItemData data);

		public void onCheck(ScanFileItemData data);

		public void onLongClick(ScanFileItemData data);

		public void onDelete(ScanFileItemData data);
	}
}
