/*
 * A header bar that inflates its own layout holding a back button, a manual-import button and a
 * title. Clicks on both buttons are forwarded to listeners supplied later through the setters;
 * while a listener is unset, clicks on its button do nothing.
 */
package com.torbedor.ting.modules.local.autoscan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.tingreader.R;

public class AutoScanHeadToolbar extends RelativeLayout {

    private View importManualButton;
    private ImageView backButton;
    private TextView titleView;

    /**
     * The only constructor takes an AttributeSet, the form that layout inflation uses; the views
     * are inflated before the listeners are bound, because binding needs them.
     */
    public AutoScanHeadToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        bindListeners();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this view as the parent attaches the layout's children directly under
        // this RelativeLayout.
        View root = inflater.inflate(R.layout.autoscan_head_tool_bar, this);
        importManualButton = root.findViewById(R.id.autoscan_import_manual);
        backButton = (ImageView) root.findViewById(R.id.backButton);
        titleView = (TextView) root.findViewById(R.id.tvTitle);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a setter called after construction
                // still takes effect.
                if (backClickListener != null) {
                    backClickListener.onClick(v);
                }
            }
        });
        importManualButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (manualImportClickListener != null) {
                    manualImportClickListener.onClick(v);
                }
            }
        });
    }

    OnClickListener backClickListener;
    OnClickListener manualImportClickListener;

    public void setBackClickListener(OnClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    public void setManualImportClickListener(OnClickListener manualImportClickListener) {
        this.manualImportClickListener = manualImportClickListener;
    }

    public void hideImportButton() {
        // INVISIBLE hides the button but keeps its space in the layout.
        importManualButton.setVisibility(View.INVISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
