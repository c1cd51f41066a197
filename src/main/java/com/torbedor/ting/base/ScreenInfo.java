package com.torbedor.ting.base;

import android.content.res.Resources;

/**
 * Screen size in pixels, set by the activities as they start; the display's own size until then.
 */
public class ScreenInfo {
    private static int screenWidth;
    private static int screenHeight;

    public static int getScreenWidth() {
        return screenWidth > 0 ? screenWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static void setScreenWidth(int width) {
        screenWidth = width;
    }

    public static int getScreenHeight() {
        return screenHeight > 0 ? screenHeight : Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static void setScreenHeight(int height) {
        screenHeight = height;
    }
}
