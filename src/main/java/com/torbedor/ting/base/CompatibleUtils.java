package com.torbedor.ting.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class CompatibleUtils {
    /**
     * Shows the bitmap as the view's background; null clears it.
     */
    public static void setDynamicBackground(Context context, View view, Bitmap bitmap) {
        if (view == null) {
            return;
        }
        view.setBackground(bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap));
    }
}
