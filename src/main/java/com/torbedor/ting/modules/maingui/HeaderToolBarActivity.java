/*
 * Activity base that routes keys to an optional header menu: setupEnhancedMenu supplies the menu
 * and a controller, after which the menu key toggles it when the controller allows and back closes
 * it while it shows.
 */
package com.torbedor.ting.modules.maingui;

import android.view.KeyEvent;

import com.torbedor.ting.base.activity.TingActivityBase;

/**
 * 增强header toolbar中menu的支持
 */
public abstract class HeaderToolBarActivity extends TingActivityBase {
    private IHeaderMenu headerToolBar;
    private IHeaderToolBarController headerController;

    protected void setupEnhancedMenu(IHeaderMenu headerMenu, IHeaderToolBarController controller) {
        headerToolBar = headerMenu;
        headerController = controller;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts true, so the menu key is reported as handled even when no menu is set up or the
        // controller refuses.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (headerToolBar != null && headerController != null && headerController.allowShowMenu()) {
                headerToolBar.toggle();
            }
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && headerToolBar != null && headerToolBar.isMenuShowing()) {
            headerToolBar.close();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
