/*
 * Feeds ScanFileItemView rows from a list of ScanFileItemData and an edit flag shared by all rows.
 * Checked state lives in the data items, not in the views, so recycled rows show the right check.
 * setData must be called before the list asks for a count.
 */
package com.torbedor.ting.modules.local;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ScanFileAdapter extends BaseAdapter {
	private List<ScanFileItemData> mDatas;
	private Context mContext;
	private ScanFileItemView.OnScanFileItemViewListener mOnScanFileItemViewListener;
	private boolean mIsEdit;

	public ScanFileAdapter(Context context) {
		mContext = context;
	}
	
	public void setData(List<ScanFileItemData> datas){
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift after a removal.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScanFileItemData data = null;
		ScanFileItemView view = (ScanFileItemView) convertView;

		if (view == null) {
			view = new ScanFileItemView(mContext);
		}

		data = mDatas.get(position);

		// The edit flag is applied before bindData so the checkbox and delete button match the
		// current mode when the data is shown.
		view.setOnScanFileItemViewListener(mOnScanFileItemViewListener);
		view.setEdit(mIsEdit);
		view.bindData(data);
		return view;
	}

	public void setEdit(boolean isEdit) {
		mIsEdit = isEdit;
		// Leaving edit mode clears every check, so the next selection starts empty.
		if(!isEdit){
			for(ScanFileItemData data:mDatas){
				data.setChecked(false);
			}
		}
	}

	public boolean isEdit() {
		return mIsEdit;
	}

	public void setOnScanFileItemViewListener(
			ScanFileItemView.OnScanFileItemViewListener listener) {
		mOnScanFileItemViewListener = listener;
	}

	public List<ScanFileItemData> getSelectItem() {
		List<ScanFileItemData> items = new ArrayList<ScanFileItemData>();
		
		for(ScanFileItemData item:mDatas){
			if(item.isChecked()){
				items.add(item);
			}
		}

		return items;
	}

	public void selectAllItem() {
		for(ScanFileItemData data:mDatas){
			data.setChecked(true);
		}
		
		notifyDataSetChanged();
	}

	public void unseleteAllItem() {
		for(ScanFileItemData data:mDatas){
			data.setChecked(false);
		}
		
		notifyDataSetChanged();
	}

	public void remove(ScanFileItemData data) {
		// Neither removal notifies the list; callers must refresh it themselves.
		mDatas.remove(data);
	}

	public void removeAll(List<ScanFileItemData> datas) {
		mDatas.removeAll(datas);
	}
}
