/*
 * Wraps a per-item adapter so that a ListView shows its items as rows of cells. Each outer row
 * asks the inner adapter for consecutive items, passing in the cell views already in the row for
 * reuse, and hides the slots where the inner adapter returns null. In shelf mode the row count is
 * padded to at least four. bindGrid goes through AppModule.runOnDispatcher, and
 * notifyDataSetInvalidated goes through the Activity's UI thread.
 */
package com.torbedor.ting.modules.shelf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.torbedor.ting.base.AppModule;

/**列表合并。增加填充View功能*/
public class ListGridViewAdapter extends BaseAdapter {

	private Context context;
	private int columnNum;
	private BaseAdapter dataAdapter;
	private boolean isShelf;

	public ListGridViewAdapter(Context context, int columnNum, BaseAdapter dataAdapter, boolean isShelf){
		this.context = context;
		this.columnNum = columnNum;
		this.dataAdapter = dataAdapter;
		this.isShelf=isShelf;
	}

	/**合并后的数量*/
	@Override
	public int getCount() {
		// Rows needed, rounded up: 7 items over 3 columns gives ceil(2.33) = 3. In shelf mode
		// every count from 0 to 12 items yields 4 rows.
		int count = (int) Math.ceil(dataAdapter.getCount() * 1.0f / columnNum);
		if (count < 4 && isShelf) {
			count = 4;
		}
		return count;
	}

	/**增加返回适配器真正列表个数*/
	public int getAdapterCount() {
		// Same rounding without the shelf padding, so this is the number of rows that really hold
		// items.
		int count = (int) Math.ceil(dataAdapter.getCount() * 1.0f / columnNum);
		return count;
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListGridLineItemView itemView;
		if (convertView != null && convertView instanceof ListGridLineItemView) {
			itemView = (ListGridLineItemView) convertView;
		} else {
			itemView = new ListGridLineItemView(context,isShelf);
		}
		for (int i = 0; i < 3; i++) {
			// Slot i of a row maps to inner item position*3+i, so row 2, slot 1 reads item 7.
			// Padded rows ask for indexes past the inner count, and the inner adapter must answer
			// those, for example with null.
			int dataPosition = position*3 + i;
			// Null when the row has fewer than i+1 children, as in a newly created row.
			View wrapViewCache = itemView.getWrappedViewAt(i);
			//处理原有逻辑，记得item重用
			View wrapView = dataAdapter.getView(dataPosition, wrapViewCache, null);
			
			//填充View操作，对于不存在的内容，显示透明图片
			if (wrapViewCache == null) {
				// A placeholder fills an empty slot so that index i exists for later replacement
				// and the next slot's insert at i+1 stays within the child count.
				wrapViewCache = new View(context);
				itemView.addGridItemView(wrapViewCache, i);
			}
			if (wrapView != null) {
				// A different view from the inner adapter replaces the cached one in the same
				// slot; if the view was reused, it only needs to be made visible again.
				if(wrapView!=wrapViewCache){
					itemView.removeWrappedView(wrapViewCache);
					itemView.addGridItemView(wrapView, i);
					wrapView.setVisibility(View.VISIBLE);
                }else{
                	wrapViewCache.setVisibility(View.VISIBLE);
                }
			}else {
				// INVISIBLE keeps the slot's width, so the remaining cells stay in their columns.
				wrapViewCache.setVisibility(View.INVISIBLE);
			}
			
		}
		return itemView;
	}
	
	/**绑定适配器*/
	public void bindGrid(final ListView listView){
		AppModule.runOnDispatcher(new Runnable() {
			@Override
			public void run() {
				listView.setAdapter(ListGridViewAdapter.this);
			}
		});
	}
	
	/**回到主线程通知数据失效*/
	@Override
	public void notifyDataSetInvalidated() {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs BaseAdapter's own version on the UI thread; context must be an Activity or
				// the cast above throws.
				ListGridViewAdapter.super.notifyDataSetInvalidated();
			}
		});
	}
	
}
