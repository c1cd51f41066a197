/*
 * Popup that closes when the Menu key is pressed while it is shown, and can be blocked from
 * showing. Any content view is wrapped in a private FrameLayout, which sees key events before the
 * content does.
 */
package com.torbedor.ting.controls.pop;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.ting.base.ScreenInfo;

/**
 * 支持菜单键关闭
 */
public class MenuPopupWindow extends TingPopupWindow {

	private boolean mAvailable = true;
	
	public MenuPopupWindow(Context context) {
		super(context);
	}

	/**
	 * 可否弹出，默认可以
	 * @param available
	 */
	public void setAvailable(boolean available) {
		this.mAvailable = available;
	}
	
	/**
	 * 由于PopupWindow不提供公共事件接口，故创建一个简单的ViewGroup类来监听弹出后的菜单键
	 * @param contentView
	 */
	@Override
	public void setContentView(View contentView) {
		InternalViewWrapper wrapper = new InternalViewWrapper(contentView.getContext());
		wrapper.addView(contentView);
		super.setContentView(wrapper);
		// The content must take focus, including in touch mode, for key events to pass through the
		// wrapper.
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
	}

	public void showAsDropDown(View v) {
		if (mAvailable) {
			// Offsets the popup a full screen width to the right of the anchor, and does nothing
			// while mAvailable is false.
			super.showAsDropDown(v, ScreenInfo.getScreenWidth(), 0);
		}
	}

	private class InternalViewWrapper extends FrameLayout {

		public InternalViewWrapper(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (isShown()) {
					dismiss();
				}
			}
			return super.dispatchKeyEvent(event);
		}

	}

}
