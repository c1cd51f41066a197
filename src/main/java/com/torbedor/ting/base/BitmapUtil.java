/*
 * Builds new ARGB_8888 bitmaps from a source and encodes bitmaps as PNG. The circle and
 * rounded-corner crops first draw a mask shape, then draw the source with SRC_IN, so only pixels
 * inside the mask keep the image and the rest stay transparent. The ring variant instead paints a
 * white disc and draws the source over it without any mask.
 */
package com.torbedor.ting.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * The centre square of the bitmap cut to a circle.
     */
    public static Bitmap getOvalBitmap(Bitmap bitmap) {
        // The square's side is the shorter edge, e.g. a 200x120 bitmap gives a 120 square.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, size, size), paint);
        // From here on the source is kept only where the oval already put pixels.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Offsets centre the square on the source: for 200x120, left is 40 and top is 0.
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * A round bitmap with a white ring of the given width drawn around it.
     */
    public static Bitmap getOvalBitmapWithCircle(Bitmap bitmap, int border) {
        if (border <= 0) {
            return bitmap;
        }
        // The output grows by the border on each side, e.g. a 100x100 source with border 4 gives
        // 108x108.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight()) + border * 2;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);
        canvas.drawOval(new RectF(0, 0, size, size), paint);
        // The source is drawn unmasked and unscaled at (border, border), covering the disc's
        // centre.
        canvas.drawBitmap(bitmap, border, border, null);
        return output;
    }

    /**
     * The bitmap as PNG bytes.
     */
    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * A copy of the bitmap with corners rounded by the given radius in pixels.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
        // Same size as the source; the pixels outside the rounded rectangle stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
