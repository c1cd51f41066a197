// Stand-in for the native library libJNI_ImageBlur (com.torbedor.iReader.widget.ImageBlur), whose
// code can't be had: the blur leaves the pixels as they are, so each call returns the image it is
// given. The static initializer keeps the class's own Java part (sample size 16 for decoding) and
// drops the library load.
package com.torbedor.shadows;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torbedor.iReader.widget.ImageBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ImageBlur.class, isInAndroidSdk = false)
public class ShadowImageBlur {

	@Implementation
	protected static void __staticInitializer__() {
		ImageBlur.mSampleSize = 16;
		ImageBlur.mOp = new BitmapFactory.Options();
		ImageBlur.mOp.inSampleSize = ImageBlur.mSampleSize;
	}

	@Implementation
	protected static void blurIntArray(int[] colors, int width, int height, int radius) {
	}

	@Implementation
	protected static void blurBitMap(Bitmap bitmap, int radius) {
	}
}
