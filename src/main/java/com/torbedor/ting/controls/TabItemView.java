/*
 * A single tab inflated from tab_item_view, showing the bound item's title. It can also show a
 * red-hat marker and a count badge, and switches its title between the cursor colour and gray when
 * selected or deselected.
 */
package com.torbedor.ting.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.ting.base.CompatibleUtils;
import com.torbedor.tingreader.R;

public class TabItemView extends RelativeLayout {
	private TextView tvTabTitle;
	private TabItemData itemData;
	private ImageView mRedcat;
	private TextView mCount;
	private View mCountBg;
	
	public TabItemView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		View view = LayoutInflater.from(this.getContext()).inflate(R.layout.tab_item_view, this);
		tvTabTitle = (TextView) view
				.findViewById(R.id.tvTabTitle);
		mRedcat = (ImageView)findViewById(R.id.ivRedcat);
		mCountBg = findViewById(R.id.rlCountBg);
		mCount = (TextView) findViewById(R.id.tvCount);
	}
	
	public TabItemData getItemData() {
		return itemData;
	}

	public void bindData(TabItemData data) {
		itemData = data;
		tvTabTitle.setText(data.title);
	}
	
	public boolean isRedHatShow() {
		return mRedcat.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * GONE also removes the marker from layout, and isRedHatShow reads this same visibility back.
	 */
	public void setRedhat(boolean f) {
		mRedcat.setVisibility(f?View.VISIBLE:View.GONE);
	}
	
	public void setTextSizeInPx(int textSize){
		tvTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}
	
	public void setCount(int n) {
		// A count of zero clears both the badge background and its text.
		if(n == 0) {
			CompatibleUtils.setDynamicBackground(this.getContext(), mCountBg, null);
			mCount.setText("");
		} else {
			String text = n + "";
			// Counts above 99 are capped for display, so 150 shows "99+".
			if(n > 99) {
				text = "99+";
			}
			
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(Color.parseColor("#ffff7200"));
			// Draws an opaque orange filled circle on a 30 by 30 pixel bitmap, centred at 15,15
			// with radius 15, which becomes the badge background behind the number.
			int w = 30;
			float cx = w / 2.0f, cy = cx, radius = w / 2.0f;
			Bitmap bmp = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			c.drawCircle(cx, cy, radius, p);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			
			CompatibleUtils.setDynamicBackground(this.getContext(), mCountBg, bmp);
			mCount.setText(text);
		}
	}
	
	public void setSelectedStyle(boolean bfoucse) {
		if(bfoucse) {
			tvTabTitle.setTextColor(this.getContext().getResources().getColor(R.color.common_cursor));
			return;
		}
		
		tvTabTitle.setTextColor(this.getContext().getResources().getColor(R.color.common__gray));
	}
}
