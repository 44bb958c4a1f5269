/*
 * Single-method callback that receives the loaded bitmap with the address it was requested for, so
 * one listener can tell loads apart.
 */
package com.ng.custom.util.image;

import android.graphics.Bitmap;

/**
 * 图片加载完成回调，在主线程执行
 */
public interface ImageLoadListener {

	void imageLoaded(Bitmap bitmap, String imageUrl);
}
