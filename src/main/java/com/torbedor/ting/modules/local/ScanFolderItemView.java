/*
 * A scan-list row for a folder that forwards taps to a listener: the add icon reports onAdd and
 * the whole row reports onClick, each with the data last bound through bindData.
 */
package com.torbedor.ting.modules.local;

import android.content.Context;
import android.view.View;

public class ScanFolderItemView extends ScanListItemView {
    private ScanFolderItemData mData;

    public ScanFolderItemView(Context context) {
        super(context);
        // Runs after the superclass constructor has inflated the layout, so mAdd and mLayoutRoot
        // are already set here.
        initListeners();
    }

    private void initListeners() {
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnScanFolderItemViewListener != null) {
                    // Passes whatever mData holds at tap time; before the first bindData call that
                    // is null.
                    mOnScanFolderItemViewListener.onAdd(mData);
                }
            }
        });
        mLayoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnScanFolderItemViewListener != null) {
                    mOnScanFolderItemViewListener.onClick(mData);
                }
            }
        });
    }

    @Override
    protected void bindData(IFile data) {
        super.bindData(data);
        // The cast requires a ScanFolderItemData; any other IFile throws ClassCastException.
        mData = (ScanFolderItemData) data;
        // Folders already on the shelf get a disabled add icon, so taps on it do not reach onAdd.
        mAdd.setEnabled(!mData.isAddedToShelf());
    }

    private OnScanFolderItemViewListener mOnScanFolderItemViewListener;

    public void setOnScanFolderItemViewListener(OnScanFolderItemViewListener listener) {
        mOnScanFolderItemViewListener = listener;
    }

    public interface OnScanFolderItemViewListener {
        void onAdd(ScanFolderItemData data);

        void onClick(ScanFolderItemData data);
    }
}
