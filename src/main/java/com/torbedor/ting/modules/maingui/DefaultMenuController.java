/*
 * Menu controller that always permits showing the menu and keeps the IHeaderMenu passed to its
 * constructor for later retrieval.
 */
package com.torbedor.ting.modules.maingui;

/**
 * 默认menu controller实现类
 */
public class DefaultMenuController implements IHeaderToolBarController {

    private IHeaderMenu headerMenu;

    public DefaultMenuController(IHeaderMenu headerMenu) {
        this.headerMenu = headerMenu;
    }

    @Override
    public boolean allowShowMenu() {
        return true;
    }

    public IHeaderMenu getHeaderMenu() {
        return headerMenu;
    }
}
