package com.torbedor.ting.modules.shelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.torbedor.tingreader.R;

/**
 * The "+" tile after the last book of the shelf grid; its owner sets the click listener.
 */
public class ShelfGirdItemPlus extends RelativeLayout {

	public ShelfGirdItemPlus(Context context) {
		super(context);
		LayoutInflater.from(getContext()).inflate(R.layout.shelfgrid_item_plus, this);
	}
}
