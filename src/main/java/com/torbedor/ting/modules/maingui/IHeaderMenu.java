/*
 * Open, close, toggle and visibility query for a header menu.
 */
package com.torbedor.ting.modules.maingui;

/**
 * header menu接口
 *
 */
public interface IHeaderMenu {
    void toggle();

    void close();

    boolean isMenuShowing();

    void open();
}
