/*
 * Base row view for lists. It keeps the bound data, an edit-mode flag and a listener for click,
 * check and long-click events, which subclasses can use when they draw and handle input.
 */
package com.torbedor.ting.controls;

import android.content.Context;
import android.widget.FrameLayout;

import com.torbedor.ting.base.data.model.ListItemData;

public class ListItemView <T> extends FrameLayout {
	protected ListItemViewListener<T> mListener;
	protected boolean mIsEdit;

	public ListItemView(Context context) {
		super(context);
	}
	protected ListItemData<T> mData;
	public void bindData(ListItemData<T> data, boolean isEdit) {
		// Only stores the values; subclasses override this to update their views.
		mData = data;
		mIsEdit = isEdit;
	}
	public void setOnItemListener(ListItemViewListener<T> l) {
		mListener = l;
	}
	
	public static interface ListItemViewListener<T>{
		public void onClick(ListItemData<T> data);
		public void onCheck(ListItemData<T> data);
		public void onLongClick(ListItemData<T> data);
	}
}
