/*
 * Shows a list of DownloadManagerItemData in a ListView, reusing DownloadManagerItemView rows.
 * Each getView call pushes the adapter's edit flag, the item data and the listener into the row.
 * bindData must run before the list asks for getCount, since mItemDatas starts out null.
 * getSelectItems reads the checked flags back out as books.
 */
package com.torbedor.ting.modules.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.torbedor.ting.base.data.model.Book;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagerAdapter extends BaseAdapter {
    private List<DownloadManagerItemData> mItemDatas;
    private Context mContext;
    private boolean isEdit;
    private DownloadManagerItemView.OnDownloadManagerItemViewListener mOnDownloadManagerItemViewListener;

	public DownloadManagerAdapter(Context context) {
		mContext = context;
	}

	public void bindData(List<DownloadManagerItemData> items) {
		mItemDatas = items;
	}

	@Override
	public int getCount() {
		return mItemDatas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mItemDatas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Ids are positions, so an item's id changes when items before it are removed.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// The cast relies on the list only ever handing back rows that this adapter created.
		DownloadManagerItemView result = (DownloadManagerItemView) convertView;
		if (result == null) {
			result = new DownloadManagerItemView(mContext);
		}

		DownloadManagerItemData itemData = mItemDatas.get(position);
		// The edit flag and listener are reapplied every time because a recycled row may have been
		// bound under a different mode or listener.
		result.setEdit(isEdit());
		result.bindData(itemData);
		result.setOnDownloadManagerItemViewListener(mOnDownloadManagerItemViewListener);
		return result;
	}


    /**
     * Returns the books of checked items in list order, or an empty list when nothing is checked.
     */
    public List<Book> getSelectItems(){
        List<Book> result = new ArrayList<Book>();
        for (DownloadManagerItemData item : mItemDatas) {
            if (item.isChecked()) {
                result.add(item.getBook());
            }
        }
        return result;
    }
	public void bindAdapter(ListView listView) {
		listView.setAdapter(this);
	}

	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * Only stores the flag; each row picks it up the next time getView runs for it.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	public void setOnDownloadManagerItemViewListener(DownloadManagerItemView.OnDownloadManagerItemViewListener l) {
		mOnDownloadManagerItemViewListener = l;
	}
}
