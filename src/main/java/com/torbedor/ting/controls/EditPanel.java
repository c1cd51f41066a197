/*
 * A bottom bar for list edit mode with select-all, unselect-all and delete buttons. Only one of
 * the two selection buttons is shown at a time. Taps are passed to an OnEditPanelListener, which
 * must be set before any button is pressed. The owner reports selection changes back through
 * setCount, which updates the buttons and the delete count.
 */
package com.torbedor.ting.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.torbedor.ting.modules.ThreadService;
import com.torbedor.tingreader.R;

public class EditPanel extends RelativeLayout{

	private Button mSelectAll;
	private Button mUnSelectAll;
	private Button mDeleteAll;
	private OnEditPanelListener mOnEditPanelListener;

	public EditPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
		initListeners();
	}

	private void initViews() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.ctl_edit_panel, this);
		mSelectAll = (Button) view.findViewById(R.id.btnSelectAll);
		mUnSelectAll = (Button) view.findViewById(R.id.btnUnSelectAll);
		mDeleteAll = (Button) view.findViewById(R.id.btnDeleteAll);
		// Delete starts disabled until setCount reports at least one selected item.
		mDeleteAll.setEnabled(false);
	}

	private void initListeners() {
		mSelectAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is told first, then the buttons swap; a later setCount from the
				// listener sets the final state.
				mOnEditPanelListener.onSelectAll();
				mSelectAll.setVisibility(View.GONE);
				mUnSelectAll.setVisibility(View.VISIBLE);
			}
		});
		mUnSelectAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnEditPanelListener.onUnSelectAll();
				mSelectAll.setVisibility(View.VISIBLE);
				mUnSelectAll.setVisibility(View.GONE);
			}
		});
		mDeleteAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				mOnEditPanelListener.onDelete();
			}
		});
	}

	public void setDeleteText(String text){
		mDeleteAll.setText(text);
	}
	public void setCount(int selectedCount, int total) {
		// Example: setCount(0, 5) disables delete and offers select-all; (2, 5) enables "删除(2)"
		// and still offers select-all; (5, 5) swaps in unselect-all.
		if (selectedCount == 0) {
			mDeleteAll.setEnabled(false);
			mSelectAll.setVisibility(View.VISIBLE);
			mUnSelectAll.setVisibility(View.GONE);
			// The count is written into the label here, so any text set through setDeleteText is
			// replaced on the next call.
			mDeleteAll.setText("删除(" + selectedCount + ")");
		} else {
			if (selectedCount == total) {
				mUnSelectAll.setVisibility(View.VISIBLE);
				mSelectAll.setVisibility(View.GONE);
			} else {
				mSelectAll.setVisibility(View.VISIBLE);
				mUnSelectAll.setVisibility(View.GONE);
			}
			mDeleteAll.setEnabled(true);
			mDeleteAll.setText("删除(" + selectedCount + ")");
		}
	}

	public void reset() {
		// Posted through ThreadService, so the panel can be reset from any thread.
		ThreadService.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDeleteAll.setEnabled(false);
				mSelectAll.setVisibility(View.VISIBLE);
				mUnSelectAll.setVisibility(View.GONE);
				mDeleteAll.setText("删除(0)");
			}
		});
	}
	
	public void setOnEditPanelListener(
			OnEditPanelListener onEditPanelListener) {
		mOnEditPanelListener = onEditPanelListener;
	}
	public static interface OnEditPanelListener
	{
		public void onSelectAll();
		public void onUnSelectAll();
		public void onDelete();
	}
}
