/*
 * A FrameLayout with no content or behaviour beyond its constructor.
 */
package com.torbedor.ting.modules.search;

import android.content.Context;
import android.widget.FrameLayout;

public class SearchItemView extends FrameLayout {

    public SearchItemView(Context context) {
        super(context);
    }

}
