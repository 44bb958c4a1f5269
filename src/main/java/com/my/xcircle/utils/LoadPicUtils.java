/*
 * Decodes an image file shrunk to about screen size. A bounds-only decode reads the file's
 * dimensions, the larger whole-number ratio of image to screen becomes inSampleSize, and a second
 * decode returns the bitmap.
 */
package com.my.xcircle.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.WindowManager;

public class LoadPicUtils {

	public static Bitmap loadPic(Context context,String path){
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int screenHeight = wm.getDefaultDisplay().getHeight();
		int screenWidth = wm.getDefaultDisplay().getWidth();
		
		BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int bitmapHeight = options.outHeight;
		int bitmapWidth = options.outWidth;
		
		int widthRatio = bitmapWidth/screenWidth;
		int heightRatio = bitmapHeight/screenHeight;
		
		// For example, a 4000x3000 image on a 1080x1920 screen gives ratios 3 and 1, so both
		// become 3, while an image smaller than the screen gets 1.
		if(widthRatio>heightRatio&&widthRatio>=1){
			heightRatio = widthRatio;
		}else if(heightRatio>=widthRatio&&heightRatio>=1){
			widthRatio = heightRatio;
		}else{
			widthRatio = 1;
			heightRatio = 1;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = widthRatio;
		return BitmapFactory.decodeFile(path, options);
	}
	
	
}
