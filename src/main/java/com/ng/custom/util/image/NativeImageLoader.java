/*
 * Decodes local image files into downsampled bitmaps on the shared QLHttpUtil pool and returns
 * them on the main thread, keeping them in a memory cache. On a miss the file is decoded twice:
 * first for its bounds only, then for real at the sample size QLAsyncImage.sampleSize picks for
 * the given width and height.
 */
package com.ng.custom.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.ng.custom.util.Listener;
import com.ng.custom.util.network.QLHttpUtil;

/**
 * 本地图片缩略图加载：内存缓存，结果在主线程回调
 */
public class NativeImageLoader {

	private LruCache<String, Bitmap> cache;

	public NativeImageLoader() {
		// Capacity is one eighth of the heap limit in bytes, and sizeOf charges each bitmap its
		// byte count, so eviction is by memory use, not by entry count.
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/**
	 * 加载本地图片
	 *
	 * @return true 为异步加载（完成后回调）；false 为缓存命中，已同步回调
	 */
	public boolean loadImage(final String path, final int width, final int height, final Listener<String, Bitmap> listener) {
		// The key is the path alone, so a hit returns the bitmap at whatever size that path was
		// first decoded.
		Bitmap bitmap = cache.get(path);
		if (bitmap != null) {
			listener.onCallBack(path, bitmap);
			return false;
		}
		final Bitmap[] loaded = new Bitmap[1];
		QLHttpUtil.execute(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inSampleSize = QLAsyncImage.sampleSize(options, width, height);
				options.inJustDecodeBounds = false;
				loaded[0] = BitmapFactory.decodeFile(path, options);
			}
		}, new Runnable() {
			@Override
			public void run() {
				// A failed decode is not cached, so a later call tries again, but the listener
				// still receives null.
				if (loaded[0] != null) {
					cache.put(path, loaded[0]);
				}
				listener.onCallBack(path, loaded[0]);
			}
		});
		return true;
	}

	/**
	 * 清空缓存
	 */
	public void recycle() {
		cache.evictAll();
	}
}
