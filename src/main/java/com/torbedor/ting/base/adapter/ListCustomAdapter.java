/*
 * Shows a list of ListItemData rows through ListItemView, giving each row the shared item listener
 * and the current edit flag, and can gather the rows whose checked flag is set. bindData must run
 * before the list asks for a count, since mItems starts null.
 */
package com.torbedor.ting.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbedor.ting.base.data.model.ListItemData;
import com.torbedor.ting.controls.ListItemView;

import java.util.ArrayList;
import java.util.List;

public class ListCustomAdapter<T> extends BaseAdapter {

    private List<ListItemData<T>> mItems;
    private ListItemView.ListItemViewListener<T> mListener;
    private boolean mIsEdit;

    public void bindData(List<ListItemData<T>> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView<T> itemView = null;
        // A recycled convertView is cast to ListItemView, which holds because this adapter returns
        // only that view type.
        if (convertView == null) {
            itemView = new ListItemView<T>(parent.getContext());
        } else {
            itemView = (ListItemView<T>) convertView;
        }
        itemView.setOnItemListener(mListener);
        itemView.bindData(mItems.get(position), mIsEdit);
        return itemView;
    }

    public void setOnItemListener(ListItemView.ListItemViewListener<T> listener) {
        mListener = listener;
    }
    
    public List<ListItemData<T>> getCheckedItems() {
        List<ListItemData<T>> select = new ArrayList<ListItemData<T>>();
        if (mItems != null) {
            for (ListItemData<T> data : mItems) {
                if (data.isChecked()) {
                    select.add(data);
                }
            }
        }
        return select;
    }

    /**
     * The new flag reaches rows only as getView rebinds them; this method does not refresh the
     * list itself.
     */
    public void setEdit(boolean isEdit) {
        this.mIsEdit = isEdit;
    }

}
