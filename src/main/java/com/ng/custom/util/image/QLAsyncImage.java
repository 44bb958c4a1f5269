/*
 * Downloads network images over HttpURLConnection on the shared QLHttpUtil pool, decodes them with
 * optional downsampling, and hands bitmaps to ImageCallback on the main thread through
 * QLHttpUtil.execute. download saves the raw bytes to the public Pictures directory instead of
 * decoding them. Decoded bitmaps sit in an LruCache sized to one eighth of the heap limit. Once
 * release has run, the flag stays set, so pending and later loads and downloads skip their
 * main-thread step.
 */
package com.ng.custom.util.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.LruCache;

import com.ng.custom.util.MD5;
import com.ng.custom.util.debug.QLLog;
import com.ng.custom.util.network.QLHttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片异步加载：内存缓存，结果在主线程回调
 */
public class QLAsyncImage {

	private static final String TAG = "QLAsyncImage";

	protected Context context;
	private LruCache<String, Bitmap> cache;
	private boolean released;

	public QLAsyncImage(Activity activity) {
		this((Context) activity);
	}

	protected QLAsyncImage(Context context) {
		this.context = context;
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/**
	 * 加载图片
	 *
	 * @return 缓存中有时返回图片（同时回调），否则返回 null，加载完成后在主线程回调
	 */
	public Bitmap loadImage(String imageUrl, ImageCallback callback) {
		return loadImage(imageUrl, 0, 0, callback);
	}

	public Bitmap load(String imageUrl, ImageCallback callback) {
		return loadImage(imageUrl, 0, 0, callback);
	}

	/**
	 * 加载图片，按宽高缩小采样（0 为不限）
	 */
	public Bitmap loadImage(final String imageUrl, final int width, final int height, final ImageCallback callback) {
		// Width and height are part of the key, so one URL at two sizes is cached twice; a url "x"
		// loaded at 200 by 0 uses the key "x#200x0".
		final String key = imageUrl + "#" + width + "x" + height;
		Bitmap bitmap = cache.get(key);
		if (bitmap != null) {
			if (callback != null) {
				callback.imageLoaded(bitmap, imageUrl);
			}
			return bitmap;
		}
		// This one-element array carries the bitmap from the background runnable to the main one,
		// which execute always runs second.
		final Bitmap[] loaded = new Bitmap[1];
		QLHttpUtil.execute(new Runnable() {
			@Override
			public void run() {
				byte[] data = fetch(imageUrl);
				if (data != null) {
					loaded[0] = decode(data, width, height);
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				// Returning here also keeps a late result out of the cache that release has just
				// emptied.
				if (released) {
					return;
				}
				// A null result is not cached, so the next call retries, but the callback still
				// receives null.
				if (loaded[0] != null) {
					cache.put(key, loaded[0]);
				}
				if (callback != null) {
					callback.imageLoaded(loaded[0], imageUrl);
				}
			}
		});
		return null;
	}

	/**
	 * 下载图片保存到相册目录，结果在主线程回调
	 */
	public void download(final String imageUrl, final ImageDownload callback) {
		// This stays false unless the file write completes, so a failed fetch or write reports
		// false.
		final boolean[] saved = new boolean[1];
		QLHttpUtil.execute(new Runnable() {
			@Override
			public void run() {
				byte[] data = fetch(imageUrl);
				if (data == null) {
					return;
				}
				try {
					File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					dir.mkdirs();
					// The name is the last path segment with any query removed, so a URL ending in
					// photo.png?v=2 saves as photo.png; a name with no dot falls back to the MD5
					// of the URL plus .jpg.
					String name = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
					int query = name.indexOf('?');
					if (query >= 0) {
						name = name.substring(0, query);
					}
					if (name.indexOf('.') < 0) {
						name = MD5.encode(imageUrl.getBytes("UTF-8")) + ".jpg";
					}
					FileOutputStream out = new FileOutputStream(new File(dir, name));
					out.write(data);
					out.close();
					saved[0] = true;
				} catch (Exception e) {
					QLLog.e(TAG, "save " + imageUrl + " " + e);
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				if (!released && callback != null) {
					callback.imageDownload(saved[0]);
				}
			}
		});
	}

	/**
	 * 释放缓存，未完成的加载不再回调
	 */
	public void release() {
		released = true;
		cache.evictAll();
	}

	/**
	 * Returns the whole body only for status 200; any other status or exception gives null. The
	 * connection is disconnected in every case, and both timeouts are 15 seconds.
	 */
	static byte[] fetch(String imageUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			QLLog.e(TAG, imageUrl + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static Bitmap decode(byte[] data, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds pass runs only when some limit is set, so sampleSize never sees both limits
		// at zero; with no limit the image decodes at full size.
		if (width > 0 || height > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = sampleSize(options, width, height);
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * 按目标宽高计算采样率（0 为不限，至少一边有限制）
	 */
	static int sampleSize(BitmapFactory.Options options, int width, int height) {
		// The sample doubles while one more halving still meets every positive limit. For a
		// 1000-wide image with width 200, halving gives 500 and then 250, both of which pass; 125
		// fails, so the result is 4.
		int sample = 1;
		while ((width <= 0 || options.outWidth / (sample * 2) >= width)
				&& (height <= 0 || options.outHeight / (sample * 2) >= height)) {
			sample *= 2;
		}
		return sample;
	}

	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	public interface ImageDownload {
		void imageDownload(boolean download);
	}
}
