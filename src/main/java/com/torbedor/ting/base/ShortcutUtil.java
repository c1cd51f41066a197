/*
 * Builds a launcher home-screen shortcut icon from an optional cover bitmap, then sends an install
 * or uninstall broadcast carrying a label and a target intent. The output icon size always comes
 * from the icon_shortcut drawable, which is also the picture used when no cover is given.
 */
package com.torbedor.ting.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.torbedor.tingreader.R;

public class ShortcutUtil
{
    /**
     * 创建快捷方式
     * 
     * @param bitmap
     * @param name
     * @param target
     */
    public static void createShortCut(Context context, Bitmap bitmap, String name, Intent target) {

        // Mutable ARGB_8888 copy of the bundled shortcut icon. Its width and height set the output
        // size, and it is the fallback image when bitmap is null.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_shortcut).copy(Bitmap.Config.ARGB_8888, true);

        int w = icon.getWidth();
        int h = icon.getHeight();

        if (null == bitmap) {
            bitmap = BitmapUtil.toRoundCorner(icon, w / 5);
        } else {
            // Crops the top-left square of the cover. A 300x200 image gives a 200x200 square with
            // corner radius 200/5 = 40, which is then drawn stretched to fill the w by h canvas.
            int cw = Math.min(bitmap.getWidth(), bitmap.getHeight());// 取最小值
            
            Bitmap cover = BitmapUtil.toRoundCorner(Bitmap.createBitmap(bitmap, 0, 0, cw, cw ),cw/5);
                 
            //绘制小图
            Bitmap map = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(map);
            canvas.drawBitmap(cover, new Rect(0, 0, cover.getWidth(), cover.getHeight()),
                    new Rect(0, 0, w, h), null);
            bitmap = map;
        }

        // The extras give the label, the icon and the intent that the shortcut launches.
        // "duplicate" false asks the launcher not to add a second shortcut with the same name.
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        context.sendBroadcast(intent);
    }

    public static void deleteShortCut(Context context, String name, Intent target) {

        // Removal passes the same name and target intent used at creation, so the launcher can
        // match the shortcut to remove.
        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        context.sendBroadcast(intent);
    }
}
