/*
 * Subclass of QLAsyncImage that adapts an ImageLoadListener into the base class's ImageCallback.
 * It returns whatever the base loadImage returns.
 */
package com.ng.custom.util.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 网络图片异步加载
 */
public class AsyncImageLoader extends QLAsyncImage {

	public AsyncImageLoader(Context context) {
		super(context);
	}

	public Bitmap loadImage(String imageUrl, final ImageLoadListener listener) {
		return loadImage(imageUrl, new ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				// A null listener is allowed, and the load still runs with its result dropped.
				if (listener != null) {
					listener.imageLoaded(bitmap, imageUrl);
				}
			}
		});
	}
}
