/*
 * Blurs bitmaps through two native methods loaded from the JNI_ImageBlur library, after shrinking
 * them first. File and resource images are decoded through one shared Options object that samples
 * down by mSampleSize, while an in-memory bitmap is scaled to 16x16.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageBlur {
    /**
     * Read only once, when the static block below copies it into mOp, so changing it later does
     * not alter decoding. With 16, a 1600x1200 image decodes at about 100x75.
     */
    public static int mSampleSize=16;  //图片压缩比例
    
    static{  
        System.loadLibrary("JNI_ImageBlur");  
    }  
   public static BitmapFactory.Options mOp = new BitmapFactory.Options();
   static{  //解码时按压缩比例采样
       mOp.inSampleSize=mSampleSize;
   }
    public native static void blurIntArray(int[] colors, int width, int height, int radius);  
    public native static void blurBitMap(Bitmap bitmap, int radius); 
    /**
     * 处理资源 id 图片
     * @param context
     * @param id
     * @param blurRadius
     * @return 半径小于1时返回 null
     */
    public static  Bitmap doBlurJniBitMap(Context context, int id, int blurRadius){  
        if(blurRadius < 1) 
            return null;  
        Bitmap sentBitmap=BitmapFactory.decodeResource(context.getResources(), id,mOp);  
        blurBitMap(sentBitmap, blurRadius);  

        return sentBitmap;  
    }  
    /**
     * 处理path 图片  
     * @param context
     * @param path
     * @param blurRadius
     * @return 半径小于1时返回 null
     */
    public static  Bitmap doBlurJniBitMapPath(Context context, String path, int blurRadius){  
        if(blurRadius < 1) 
            return null;  
        Bitmap sentBitmap=BitmapFactory.decodeFile(path,mOp);  
        blurBitMap(sentBitmap, blurRadius);  

        return sentBitmap;  
    }  

    /**
     * 将图片缩放为 16x16 后模糊处理
     */
    public static Bitmap doBlurJniBitMapPath(Context context,Bitmap bitmap, int blurRadius){
        // There is no radius check here and the context is not used. The filter flag false takes
        // the nearest pixel when scaling.
        Bitmap sentBitmap=Bitmap.createScaledBitmap(bitmap, 16, 16, false);
        blurBitMap(sentBitmap, blurRadius);

        return sentBitmap;
    }
    
}
