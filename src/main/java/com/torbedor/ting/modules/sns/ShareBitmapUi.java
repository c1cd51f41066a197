/*
 * Renders the share picture and writes it as a PNG to the path set beforehand. Callers set text,
 * type, path and, for type 1, the book, then call draw. draw measures the body and description
 * text, stacks a header, a nine-patch content panel, a book-info panel and a footer image from top
 * to bottom, and saves the result. The book-info panel shows the cover, title, author and reader,
 * or the app icon and name when no book is set.
 */
package com.torbedor.ting.modules.sns;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.seldato.util.bitmap.BitmapUtils;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.modules.config.PATH;
import com.torbedor.tingreader.R;

import java.io.FileOutputStream;

public class ShareBitmapUi
{

	private String text;
	private String path;

	private Context mContext;

	private Book mBook;

	private int type;

	public ShareBitmapUi(Context context)
	{
		mContext = context;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void setBook(Book book)
	{
		mBook = book;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	/**
	 * text must be non-null, and mBook must be non-null when type is 1, since both are
	 * dereferenced. Text wraps at 580 px (640 minus 60) whatever width is passed.
	 */
	public void draw(int width)
	{
		TextPaint textPanit = new TextPaint();
		textPanit.setTextSize(30);
		textPanit.setColor(Color.parseColor("#ff8e807f"));
		textPanit.setAntiAlias(true);
		// An empty text keeps this 580x1 placeholder, so the height sum below still works with a
		// one-pixel body.
		Bitmap textBitmap = Bitmap.createBitmap(640 - 60, 1, Bitmap.Config.ARGB_8888);
		if (text.length() != 0)
		{
			textBitmap = BitmapUtils.makeMulTextBitmap(text, 640 - 60, textPanit);
		}

		String text3;

		if(type == 1) {

			text3 = "#掌阅推荐#《" + mBook.getTitle() + "》开启听书之旅。手机听书用掌阅，海量正版图书，尽享奢华品质。";

		}else {
			text3 = "我正在使用掌阅听书，它不仅可以听小说，还可以听相声，还有智能推荐功能，更多功能等你来发现。赶快下载吧";
		}

		textPanit.setColor(Color.parseColor("#ffa89d96"));

		Bitmap bookdes = BitmapUtils.makeMulTextBitmap(text3, 640 - 60, textPanit);

		// Height example: a 100 px body and an 80 px description give content 100 + 120 + 80 =
		// 300, and a total of 80 + 300 + 270 + 158 = 808.
		int contentHeight = textBitmap.getHeight() + 40 * 3 + bookdes.getHeight();
		int bookInfoHeight = 270;
		int reminder = 158;
		int headerHeight = 80;
		int height = headerHeight + contentHeight + bookInfoHeight + reminder;

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.parseColor("#ffeee9e7"));

		Rect headerRect = new Rect(0, 0, width, headerHeight);
		drawHeader(canvas, headerRect);

		Rect contentRect = new Rect(0, headerRect.bottom, width, headerRect.bottom
				+ contentHeight);
		draw9Path(canvas, R.drawable.abc, contentRect);
		// With width 640 the 580 px text bitmap starts at 640/2 - 290 = 30. The description uses
		// the same x, taken from the body bitmap's width, and sits 20 px below the body.
		canvas.drawBitmap(textBitmap, width / 2 - textBitmap.getWidth() / 2,
				contentRect.top + 80, null);
		canvas.drawBitmap(bookdes, width / 2 - textBitmap.getWidth() / 2,
				contentRect.top + 80 + textBitmap.getHeight() + 20, null);
		// The info panel is inset 10 px on each side and filled with a flat colour before the
		// cover and text are drawn over it.
		Rect bookInfoRect = new Rect(10, contentRect.bottom, width - 10,
				contentRect.bottom + bookInfoHeight);
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#f6f3ee"));
		canvas.drawRect(bookInfoRect, paint);
		drawBookInfo(canvas, bookInfoRect);

		Rect bottomRect = new Rect(0, bookInfoRect.bottom, width, bookInfoRect.bottom
				+ reminder);
		Resources resources = mContext.getResources();
		Bitmap bitmap3 = BitmapFactory.decodeResource(resources, R.drawable.p5);
		canvas.drawBitmap(bitmap3, bottomRect.exactCenterX() - bitmap3.getWidth() / 2,
				bottomRect.top, null);
		saveBitmap(bitmap, path);
	}

	private void drawBookInfo(Canvas canvas, Rect bookInfoRect)
	{

		Bitmap bitmap;
		// A missing book, or a cover file that does not decode, falls back to the app icon.
		if (mBook == null)
		{
			Resources resources = AppModule.getResources();
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.app_icon_weibo);
		} else
		{
			bitmap = BitmapFactory.decodeFile(PATH.getCoverPath(mBook.getCoverUrl()));
			if(bitmap==null){
				Resources resources = AppModule.getResources();
				bitmap = BitmapFactory.decodeResource(resources, R.drawable.app_icon_weibo);
			}
		}
		// Every cover is stretched to 152x212 without filtering, so the text column starts at left
		// + 40 + 152, which is 202 for a panel at x 10.
		bitmap = Bitmap.createScaledBitmap(bitmap, 152, 212, false);
		canvas.drawBitmap(bitmap, bookInfoRect.left + 20, bookInfoRect.top + 20, null);

		TextPaint textPaint = new TextPaint();
		textPaint.setColor(Color.parseColor("#ffa89d96"));
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(30);
		// Each line advances by the text size plus 20, that is 50 px.
		int heightSpace = (int) (textPaint.getTextSize() + 20);
		Rect textRect = new Rect(bookInfoRect.left  + 40 + bitmap.getWidth(),
				bookInfoRect.top + 90, 200 ,
				bookInfoRect.top + heightSpace);

		int beginY = BitmapUtils.getBaseLine(textPaint, textRect);
		if (mBook == null)
		{
			canvas.drawText("掌阅听书", textRect.left, beginY, textPaint);
		} else
		{
			String bookName = mBook.getTitle();
			String autor = mBook.getAuthor();
			String player = mBook.getDeclaimer();
			// Titles wider than 380 px are split over two lines.
			if (textPaint.measureText(bookName) <= 380)
			{
				canvas.drawText(bookName, textRect.left, beginY, textPaint);
				beginY += heightSpace;
			} else
			{
				// 书名过长时拆成两行
				for (int i = 0; i <= bookName.length(); i++)
				{
					String text = bookName.substring(0, i);
					if (textPaint.measureText(text) > 380)
					{
						canvas.drawText(text, textRect.left, beginY, textPaint);
						beginY += heightSpace;
						canvas.drawText(bookName.substring(i, bookName.length()),
								textRect.left, beginY, textPaint);
						beginY += heightSpace;
						break;
					}
				}
			}
			canvas.drawText("作者：" + autor, textRect.left, beginY, textPaint);
			beginY += heightSpace;
			canvas.drawText("演播者：" + player, textRect.left, beginY, textPaint);
		}

	}

	private void drawHeader(Canvas canvas, Rect headerRect)
	{
		Paint paint = new Paint();
		paint.setTextSize(35);
		paint.setColor(Color.parseColor("#ffc79073"));
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		String text = "分享掌阅听书";
		canvas.drawText(text, headerRect.centerX(), headerRect.top + 70, paint);
	}

	private void draw9Path(Canvas canvas, int drawableId, Rect rect)
	{
		// The drawable must be a nine-patch, since its chunk tells NinePatch how to stretch it
		// across rect.
		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), drawableId);
		NinePatch np = new NinePatch(bmp, bmp.getNinePatchChunk(), null);
		np.draw(canvas, rect);
	}

	public static void saveBitmap(Bitmap bitmap, String imagePath)
	{
		try
		{
			// Overwrites any file at imagePath with the PNG encoding of the bitmap.
			FileOutputStream fos = new FileOutputStream(imagePath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e)
		{
		}
	}
}
