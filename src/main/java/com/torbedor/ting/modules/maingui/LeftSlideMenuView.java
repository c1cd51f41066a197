/*
 * RelativeLayout subclass whose single constructor only runs the parent constructor.
 */
package com.torbedor.ting.modules.maingui;

import android.content.Context;
import android.widget.RelativeLayout;

public class LeftSlideMenuView extends RelativeLayout {

    public LeftSlideMenuView(Context context) {
        super(context);
    }
}
