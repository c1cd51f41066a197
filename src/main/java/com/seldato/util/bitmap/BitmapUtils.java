package com.seldato.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Text drawing helpers.
 */
public class BitmapUtils {

	/**
	 * The text wrapped to width and drawn on a transparent bitmap of that width and the height
	 * of its lines.
	 */
	public static Bitmap makeMulTextBitmap(String text, int width, TextPaint paint) {
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
		Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, layout.getHeight()), Bitmap.Config.ARGB_8888);
		layout.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * The baseline y that centres one line of the paint's text vertically in rect.
	 */
	public static int getBaseLine(Paint paint, Rect rect) {
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		return rect.top + (rect.height() - fm.bottom + fm.top) / 2 - fm.top;
	}
}
