/*
 * Shows one segment of a path as a text label inflated into this layout. Both constructors inflate
 * it, so the label exists before any setter is called.
 */
package com.torbedor.ting.modules.local;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.torbedor.ting.controls.RelativeLayoutEx;
import com.torbedor.tingreader.R;

public class PathSegmentItem extends RelativeLayoutEx {
    private TextView label;

    public PathSegmentItem(Context context) {
        super(context);
        initView();
    }

    public PathSegmentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setSegmentText(String text) {
        label.setText(text);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.ctl_pathsegment_item, this);
        label = (TextView) findViewById(R.id.tvSegment);
    }

    /**
     * Enables or disables only the label, not this container.
     */
    public void setItemEnabled(boolean enabled) {
        label.setEnabled(enabled);
    }
}
