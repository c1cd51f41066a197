package com.torbedor.ting.modules.slidemenu;

/**
 * One slide-menu entry sent by the server: its label, icon address and the page it opens.
 */
public class SlideMenuItemData {
    public final String title;
    public final String icon;
    public final String url;

    public SlideMenuItemData(String title, String icon, String url) {
        this.title = title;
        this.icon = icon;
        this.url = url;
    }
}
