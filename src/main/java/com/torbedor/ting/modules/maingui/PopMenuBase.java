/*
 * Popup-window header menu that opens below an anchor view only once marked available, and closes
 * by dismissing. Content passed to setContentView is wrapped in a frame that dismisses the popup
 * on a menu key press.
 */
package com.torbedor.ting.modules.maingui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.ting.base.ScreenInfo;
import com.torbedor.ting.controls.pop.TingPopupWindow;

public abstract class PopMenuBase extends TingPopupWindow implements IHeaderMenu {
    private View anchorView;
    private boolean available;

    public PopMenuBase(Context context) {
        super(context);
    }

    @Override
    public void toggle() {
        if (isMenuShowing()) {
            close();
        } else {
            open();
        }
    }

    @Override
    public void close() {
        dismiss();
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    @Override
    public boolean isMenuShowing() {
        return isShowing();
    }

    @Override
    public void open() {
        // available starts false, so open does nothing until setAvailable(true) is called.
        if (isAvailable()) {
            // Shows below anchorView, shifted right by the full screen width.
            showAsDropDown(anchorView, ScreenInfo.getScreenWidth(), 0);
        }
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    @Override
    public void setContentView(View contentView) {
        InternalViewWrapper viewWrapper = new InternalViewWrapper(contentView.getContext());
        viewWrapper.addView(contentView);
        super.setContentView(viewWrapper);
        // The content is made focusable, including in touch mode, so it can hold focus for key
        // events.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
    }

    private class InternalViewWrapper extends FrameLayout {
        public InternalViewWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU &&
                    event.getAction() == KeyEvent.ACTION_DOWN && isShown()) {
                // Dismisses on menu key down while shown, then still passes the event on to normal
                // dispatch.
                PopMenuBase.this.dismiss();
            }
            return super.dispatchKeyEvent(event);
        }
    }
}
