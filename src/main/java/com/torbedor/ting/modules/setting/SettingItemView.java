/*
 * A settings row inflated from a layout holding a title, a description, a switch image, a link
 * arrow and right-side text. The owner sets the texts, picks switch or link through hideSwitcher
 * and hideLink, and calls setChecked to draw the state; the row never flips its own state on tap.
 */
package com.torbedor.ting.modules.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.tingreader.R;

public class SettingItemView extends RelativeLayout {

    private View mLayoutRoot;

    private TextView mTitle;

    private TextView mContent;

    private ImageView mSwitchToggleButton;

    private View mLink;

    private TextView tvRightTitle;

    /**
     * Last value given to setChecked; it starts false and only setChecked changes it.
     */
    private boolean isChecked;

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.setting_center_item_view, this);

        mLayoutRoot = findViewById(R.id.layoutRoot);
        mTitle = (TextView) view.findViewById(R.id.tvTitle);
        mContent = (TextView) view.findViewById(R.id.tvContent);
        mSwitchToggleButton = (ImageView) view.findViewById(R.id.ivSwitchToggleButton);
        tvRightTitle = (TextView) findViewById(R.id.tvRightTitle);
        mLink = findViewById(R.id.iv_setting_item_link);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mLayoutRoot.setOnClickListener(l);
    }

    public void setTitle(String text) {
        mTitle.setText(text);
    }

    public void setContent(String text) {
        mContent.setText(text);
    }

    public void hideSwitcher() {
        mSwitchToggleButton.setVisibility(View.GONE);
        mLink.setVisibility(View.VISIBLE);
    }

    public void hideLink() {
        mLink.setVisibility(View.GONE);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setRightText(String s) {
        tvRightTitle.setText(s);
    }

    /**
     * Stores the state and swaps the switch image between its on and off drawables; the image is
     * updated even when the switch is hidden.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
        if (isChecked) {
            mSwitchToggleButton.setImageResource(R.drawable.switch_on_2);
        } else {
            mSwitchToggleButton.setImageResource(R.drawable.switch_off_2);
        }
    }
}
