/*
 * Builds the splash screen by inflating the splash layout and filling its image during
 * construction. If the splash fetcher returns a splash object, the image is decoded from that
 * object's file path, and the object's link type and value are copied into the public fields.
 * Otherwise a bundled background drawable is shown, and both fields stay null.
 */
package com.torbedor.ting.modules.maingui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torbedor.ting.modules.fetchers.SplashFetcher;
import com.torbedor.ting.modules.splash.SplashObject;
import com.torbedor.tingreader.R;

import java.io.IOException;
import java.io.InputStream;

public class SplashView extends RelativeLayout{

	private ImageView mImageView;
	public String type;
	public String value;

	public SplashView(Context context) {
		super(context);
		
		initViews();
		initListeners();
		
		bindData();
	}
	
	private void initListeners()
	{

		
	}
	
	private void initViews()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.splash, this);
		mImageView = (ImageView) this.findViewById(R.id.imageView);
	}
	
	private void bindData()
	{
		// Any failure while loading is only printed, so construction still completes, possibly
		// with an empty image.
		try
		{
			SplashObject obj = SplashFetcher.getInstance().getSplashObject();
			if(obj!=null){
				Bitmap bm = BitmapFactory.decodeFile(SplashFetcher.getInstance().getPath(obj));
				this.mImageView.setImageBitmap(bm);
				type = obj.link_type;
				value = obj.link_value;
			}else{
				Bitmap bm = readBitMap(getContext(), R.drawable.splash_background);
				this.mImageView.setImageBitmap(bm);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves the
		// memory for the full-screen background but drops the alpha channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
