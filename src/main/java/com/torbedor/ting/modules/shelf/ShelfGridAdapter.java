/*
 * Inner adapter for the bookshelf grid. It turns a list of ShelfGridItemData into cell views and,
 * outside edit mode, adds one trailing plus cell. bindAdapter wraps it in a three-column
 * ListGridViewAdapter and attaches that to a ListView, and change notifications go to that wrapper
 * rather than to this adapter's own observers. bindData must run before any count, view or
 * selection call, since they all read the list. Selection is kept in each item's checked flag:
 * checkAll and uncheckAll write it, and getSelectList reads it.
 */
package com.torbedor.ting.modules.shelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShelfGridAdapter extends BaseAdapter{

	private Context mContext;
	private List<ShelfGridItemData> mItemDatas;
	private ShelfGridItemView.OnShelfItemViewListener mOnShelfItemViewListener;

	private View.OnClickListener mOnPlusClickListener;
	private boolean mIsEidt;//编辑状态
	private ListGridViewAdapter mGridAdapter;

	public ShelfGridAdapter(Context context) {
		mContext = context;
	}
	
	public void bindData(List<ShelfGridItemData> itemDatas) {
		mItemDatas = itemDatas;
	}
	
	@Override
	public int getCount() {
		// Edit mode drops the plus cell: 5 items give 5 cells in edit mode and 6 otherwise.
		return mIsEidt ? mItemDatas.size():mItemDatas.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Only positions below the list size have an item; the plus-cell index has none.
		return mItemDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The wrapper asks for indexes past the end to fill partial or padded rows, and null tells
		// it to hide that slot.
		if (position >= getCount() ) {
			return null;
		}
		if (!mIsEidt && position == mItemDatas.size()) {
			// The plus cell is built new on every call and is not recycled from convertView.
			ShelfGirdItemPlus shelfGirdItemPlus = new ShelfGirdItemPlus(mContext);
			shelfGirdItemPlus.setOnClickListener(mOnPlusClickListener);
			return shelfGirdItemPlus;
		}else {
			ShelfGridItemView shelfItemView;
			// Recycles convertView only if it is an item view, so a returned plus cell is never
			// reused as an item.
			if (convertView != null && convertView instanceof ShelfGridItemView) {
				shelfItemView = (ShelfGridItemView) convertView;
			} else {
				shelfItemView = new ShelfGridItemView(mContext);	
			}
			// Edit state, data and listener are set again on every call, because a recycled view
			// may still hold another item's values.
			shelfItemView.setEdit(mIsEidt);
			ShelfGridItemData shelfGridItemData = mItemDatas.get(position);
			shelfItemView.bindData(shelfGridItemData);
			shelfItemView.setOnShelfItemViewListener(mOnShelfItemViewListener);
			return shelfItemView;
		}
	}
	
	public void setOnShelfItemViewListener(ShelfGridItemView.OnShelfItemViewListener onShelfItemViewListener) {
		mOnShelfItemViewListener = onShelfItemViewListener;
	}

	public void setOnPlusClickListener(View.OnClickListener onPlusClickListener) {
		mOnPlusClickListener = onPlusClickListener;
	}
	
	public void setEdit(boolean isEdit) {
		// Switching mode changes getCount by one, so the wrapper is told to redraw.
		mIsEidt = isEdit;
		this.notifyDataSetChanged();
	}
	
	public boolean isEdit(){
		return mIsEidt;
	}
	
	public int getSelectCount() {
		return getSelectList().size();
	}
	
	public List<ShelfGridItemData> getSelectList() {
		List<ShelfGridItemData> selectList = new ArrayList<ShelfGridItemData>();
		// The result keeps the list's order.
		for (Iterator<ShelfGridItemData> iterator = mItemDatas.iterator(); iterator.hasNext();) {
			ShelfGridItemData shelfItemData = iterator.next();
			if(shelfItemData.isChecked()){
				selectList.add(shelfItemData);
			}
		}
		return selectList;
	}
	
	public void bindAdapter(ListView listView) {
		// Three columns in shelf mode, so at least four rows appear even for a short shelf.
		mGridAdapter = new ListGridViewAdapter(mContext, 3, this, true);
		mGridAdapter.bindGrid(listView);
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Before bindAdapter there is no wrapper, so the notification is dropped; BaseAdapter's
		// own observers are never told here.
		if (mGridAdapter != null) {
			mGridAdapter.notifyDataSetChanged();
		}
	}
	
	public void checkAll(){
		for (int i = 0; i < mItemDatas.size(); i++) {
			mItemDatas.get(i).setChecked(true);
		}
		// One notification after the whole loop instead of one per item.
		notifyDataSetChanged();
	}
	
	public void uncheckAll(){
		for (int i = 0; i < mItemDatas.size(); i++) {
			mItemDatas.get(i).setChecked(false);
		}
		notifyDataSetChanged();
	}
}
