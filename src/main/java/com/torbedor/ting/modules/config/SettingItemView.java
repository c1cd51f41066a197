/*
 * Compound settings row that inflates its own layout with a title, a description, a right-side
 * title, a switch image and a link arrow, and exposes setters for them. The checked state is kept
 * in a field and mirrored by swapping the switch drawable. Clicks are routed to the inflated root
 * rather than to this view.
 */
package com.torbedor.ting.modules.config;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.tingreader.R;

public class SettingItemView extends RelativeLayout {
	private View rootView;
	private TextView titleView;
	private TextView contentView;
	private ImageView switchButton;
	private boolean checked;
	private TextView rightTitleView;
	private View linkArrow;
	/**
	 * The two-argument constructor is the one called when a layout file inflates this view.
	 */
	public SettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Passing this as the root attaches the inflated children directly to this layout.
		View view = inflater.inflate(R.layout.setting_center_item_view, this);
		rootView = (View) findViewById(R.id.layoutRoot);
		titleView = (TextView) view.findViewById(R.id.tvTitle);
		contentView = (TextView) view.findViewById(R.id.tvContent);
		switchButton = (ImageView) view
				.findViewById(R.id.ivSwitchToggleButton);		
		rightTitleView = (TextView)findViewById(R.id.tvRightTitle);
		linkArrow = findViewById(R.id.iv_setting_item_link);
	}
    @Override
    public void setOnClickListener(android.view.View.OnClickListener l){
    	rootView.setOnClickListener(l);
    }
	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setContent(String content) {
		contentView.setText(content);
	}
	
	public void showLinkArrow(){
		switchButton.setVisibility(View.GONE);
		linkArrow.setVisibility(View.VISIBLE);
	}
	public void hideLinkArrow(){
		linkArrow.setVisibility(View.GONE);
	}
	
	public boolean isChecked(){
		return checked;
	}
	
	public void setRightTitle(String title){
		rightTitleView.setText(title);
	}
	
	
	/**
	 * Stores the flag first so isChecked reflects it, then picks the on or off drawable; no
	 * listener is notified.
	 */
	public void setChecked(boolean isChecked) {
		checked = isChecked;
		if(checked==true){
			switchButton.setImageResource(R.drawable.switch_on_2);
		}else{
			switchButton.setImageResource(R.drawable.switch_off_2);
		}	
	}
	

}
