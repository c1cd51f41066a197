package com.torbedor.ting.modules.maingui;

/**
 * header menu controller接口
 *
 */
public interface IHeaderToolBarController {
    /**
     * Checked on every menu key press. Returning false leaves the key consumed with no menu shown.
     */
    boolean allowShowMenu();
}
