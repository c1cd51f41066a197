/*
 * Builds the folder list rows: each ScanFolderItemData gets a ScanFolderItemView, while a null
 * entry is drawn as a full-width divider image 40 pixels tall. setData must be called before the
 * list asks for a count.
 */
package com.torbedor.ting.modules.local;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torbedor.tingreader.R;

import java.util.List;

public class ScanFolderAdapter extends BaseAdapter {
	private List<ScanFolderItemData> mDatas;
	private Context mContext;
	private ScanFolderItemView.OnScanFolderItemViewListener mOnScanFolderItemViewListener;

	public ScanFolderAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<ScanFolderItemData> datas) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ScanFolderItemData data = mDatas.get(position);

		// Null entries mark divider positions, not folders.
		if (data == null) {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(R.drawable.dividingline);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, 40);
			imageView.setLayoutParams(params);
			view = imageView;
		} else {
			ScanFolderItemView itemView;
			// A recycled divider image cannot be cast to a folder row, so a new row is made in its
			// place; dividers themselves are never reused.
			if (convertView == null || convertView instanceof ImageView) {
				itemView = new ScanFolderItemView(mContext);
			} else {
				itemView = (ScanFolderItemView) convertView;
			}

			// The listener is set before bindData on every call, recycled rows included.
			itemView.setOnScanFolderItemViewListener(mOnScanFolderItemViewListener);
			itemView.bindData(data);
			view = itemView;
		}

		return view;
	}

	public void setOnScanFolderItemViewListener(ScanFolderItemView.OnScanFolderItemViewListener listener) {
		mOnScanFolderItemViewListener = listener;
	}
}
