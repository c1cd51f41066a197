/*
 * Button bar for shelf edit mode with select-all, unselect-all, delete and shortcut buttons. The
 * buttons are looked up in onFinishInflate, so the panel must be inflated from a layout with those
 * ids before any setter is used. Select-all and unselect-all swap their own visibility and then
 * forward the click to listeners stored here. Delete and shortcut listeners are set straight onto
 * their buttons. setCount and reset post their updates through ThreadService.runOnUiThread.
 */
package com.torbedor.ting.modules.shelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torbedor.ting.modules.ThreadService;
import com.torbedor.tingreader.R;

public class ShelfEditPanel extends LinearLayout {

	private Button mSelectAll;
	private Button mUnSelectAll;
	private Button mDeleteAll;
	private Button mShortcut;
	/**
	 * Kept here rather than set on the buttons, because the buttons' own handlers swap visibility
	 * first and then call these.
	 */
	private View.OnClickListener mOnSelectAllClickListener;
	private View.OnClickListener mOnUnSelectAllClickListener;

	public ShelfEditPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		mSelectAll = (Button)findViewById(R.id.btnSelectAll);
		mUnSelectAll = (Button)findViewById(R.id.btnUnSelectAll);
		mDeleteAll = (Button)findViewById(R.id.btnDeleteAll);

		// Delete starts disabled until setCount reports a nonzero selection.
		mDeleteAll.setEnabled(false);
		mShortcut = (Button)findViewById(R.id.shortcut);
		mSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mSelectAll.setVisibility(GONE);
				mUnSelectAll.setVisibility(VISIBLE);
				// Null-checked because a caller may never register this listener.
				if (mOnSelectAllClickListener != null) {
					mOnSelectAllClickListener.onClick(mSelectAll);
				}
			}
		});
		mUnSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mSelectAll.setVisibility(VISIBLE);
				mUnSelectAll.setVisibility(GONE);
				if (mOnUnSelectAllClickListener != null) {
					mOnUnSelectAllClickListener.onClick(mUnSelectAll);
				}
			}
		});
	}

	public void setCount(final int count,final int totalcount) {//已选数量等于总数时隐藏全选按钮，否则显示
		ThreadService.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With nothing selected, both actions are disabled and select-all is offered.
				if (count == 0) {
					mDeleteAll.setEnabled(false);
					mShortcut.setEnabled(false);
					mSelectAll.setVisibility(VISIBLE);
					mUnSelectAll.setVisibility(GONE);
					mDeleteAll.setText("删除(" + count + ")");
					mShortcut.setText("添加到桌面(" + count + ")");
				} else {
					// When every item is selected, unselect-all is offered; with 3 of 5 selected,
					// select-all stays. A totalcount of 0 never gets here, because count 0 took
					// the branch above.
					if (count==totalcount) {
						mSelectAll.setVisibility(GONE);
						mUnSelectAll.setVisibility(VISIBLE);
					}else {
						mSelectAll.setVisibility(VISIBLE);
						mUnSelectAll.setVisibility(GONE);
					}
					
					mDeleteAll.setEnabled(true);
					mShortcut.setEnabled(true);
					mDeleteAll.setText("删除(" + count + ")");
					mShortcut.setText("添加到桌面(" + count + ")");
				}
			}
		});
	}

	/**
	 * Returns the panel to its empty state: actions disabled, select-all shown, counters at zero.
	 */
	public void reset() {
		ThreadService.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDeleteAll.setEnabled(false);
				mShortcut.setEnabled(false);
				mSelectAll.setVisibility(VISIBLE);
				mUnSelectAll.setVisibility(GONE);
				mDeleteAll.setText("删除(0)");
				mShortcut.setText("创建快捷方式(0)");
			}
		});
	}
	
	public void setDeleteText(String text) {
		// Runs on the calling thread, unlike setCount and reset.
		mDeleteAll.setText(text);
	}

	public void setOnShortcutClickListener(View.OnClickListener listener) {
		// Must be called after inflation, since the button fields stay null until onFinishInflate.
		mShortcut.setOnClickListener(listener);
	}

	public void setOnDeleteClickListener(View.OnClickListener listener) {
		mDeleteAll.setOnClickListener(listener);
	}

	public void setOnSelectAllClickListener(View.OnClickListener listener) {
		mOnSelectAllClickListener = listener;
	}

	public void setOnUnSelectAllClickListener(View.OnClickListener listener) {
		mOnUnSelectAllClickListener = listener;
	}
}
