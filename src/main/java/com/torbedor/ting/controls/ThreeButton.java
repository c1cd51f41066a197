/*
 * Bar of select-all, unselect-all, delete and cancel controls for a multi-select mode, with every
 * tap handed to one OnThreeButtonListener. Select-all and unselect-all take turns in the same
 * spot, and delete shows the current count and is enabled only when that count is non-zero. show,
 * hide and setCount make their changes through ThreadService.runOnUiThread. The listener must be
 * set before any button is tapped.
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

/*3个按钮*/
public class ThreeButton extends RelativeLayout {
	private Button mSelectAll;
	private Button mUnSelectAll;
	private Button mDeleteAll;
	private View mCancel;
	private OnThreeButtonListener mOnThreeButtonListener;
	
	public ThreeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private void initViews() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.ctl_three_button, this);
		mSelectAll = (Button) view.findViewById(R.id.btnSelectAll);
		mUnSelectAll = (Button) view.findViewById(R.id.btnUnSelectAll);
		mDeleteAll = (Button) view.findViewById(R.id.btnDeleteAll);
		// Delete starts disabled and stays that way until setCount reports a non-zero count.
		mDeleteAll.setEnabled(false);
		mCancel = view.findViewById(R.id.btnCancel);
		mSelectAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnThreeButtonListener.onSelectAll();
				// Swaps in the unselect button so the same spot now undoes the selection.
				mSelectAll.setVisibility(View.GONE);
				mUnSelectAll.setVisibility(View.VISIBLE);
			}
		});
		mUnSelectAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnThreeButtonListener.onUnSelectAll();
				mSelectAll.setVisibility(View.VISIBLE);
				mUnSelectAll.setVisibility(View.GONE);
			}
		});
		mDeleteAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnThreeButtonListener.onDelete();
			}
		});
		mCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnThreeButtonListener.onCancel();
			}
		});
	}
	
	public void setDeleteText(String str) {
		mDeleteAll.setText(str);
	}
	
	public void show() {
		ThreadService.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setVisibility(View.VISIBLE);
				mSelectAll.setVisibility(View.VISIBLE);
				mUnSelectAll.setVisibility(View.GONE);
				// Each show restarts from a zero count, with select-all offered and delete
				// disabled.
				mDeleteAll.setText("删除(0)");
				mDeleteAll.setEnabled(false);
			}
		});
	}
	
	public void hide() {
		ThreadService.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setVisibility(View.GONE);
			}
		});
	}
	
	public void setCount(final int count) {
		ThreadService.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDeleteAll.setText("删除(" + count + ")");
				// The label always reflects the count, and a count of 0 disables delete again.
				mDeleteAll.setEnabled(count != 0);
			}
		});
	}
	
	public void setOnThreeButtonListener(OnThreeButtonListener l) {
		mOnThreeButtonListener = l;
	}
	
	public interface OnThreeButtonListener {
		public void onSelectAll();
		public void onUnSelectAll();
		public void onDelete();
		public void onCancel();
	}
}
