/*
 * Base list row that inflates a shared layout into itself, caches its child views in protected
 * fields for subclasses to wire up, and fills title, path and icon from an IFile in bindData.
 */
package com.torbedor.ting.modules.local;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.tingreader.R;

public class ScanListItemView extends FrameLayout {
    protected TextView mTitle;
    protected TextView mPath;
    protected ImageView mAdd;
    protected View mDelete;
    protected CheckBox mCheckBox;
    protected ImageView mImage;
    protected View mLayoutRoot;

    public ScanListItemView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this as root attaches the layout's views as children, which the
        // findViewById calls below then look up.
        inflater.inflate(R.layout.scan_listview_item, this);
        mTitle = (TextView) findViewById(R.id.title);
        mPath = (TextView) findViewById(R.id.folder_path);
        mAdd = (ImageView) findViewById(R.id.addtoshelf);
        mDelete = findViewById(R.id.btnDelete);
        mCheckBox = (CheckBox) findViewById(R.id.cbFileItem);
        mImage = (ImageView) findViewById(R.id.folder_image);
        mLayoutRoot = findViewById(R.id.autoscan_list_item);
    }

    /**
     * Subclasses override this and call super first, so the common text and icon are set before
     * their own state.
     */
    protected void bindData(IFile data) {
        mTitle.setText(data.getName());
        mPath.setText(data.getPath());
        mImage.setImageResource(data.getIconResId());
    }
}
