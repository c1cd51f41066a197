/*
 * Inflates the scroll page layout into itself and gives the caller's click listener to the enter
 * button, so the owner receives that tap.
 */
package com.torbedor.ting.modules.maingui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.torbedor.tingreader.R;

public class ScrollViewFragment extends RelativeLayout {
    private View enterButton;

    public ScrollViewFragment(Context context, View.OnClickListener clickListener) {
        super(context);
        // Must run before the listener is set, because enterButton is only found once the layout
        // is inflated.
        initViews();
        enterButton.setOnClickListener(clickListener);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.page_newer_scrollview, this);
        enterButton = findViewById(R.id.btn_enter);
    }
}
