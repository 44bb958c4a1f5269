/*
 * Caches decoded bitmaps in memory at two levels held in static fields. An LruCache with a budget
 * of about 1 MiB of pixel bytes keeps strong references, and each bitmap it evicts, replaces or
 * has removed moves into an access-ordered map of up to 15 soft references. The constructor
 * creates both levels, so it must run before any static method, and each new instance replaces
 * both for every caller.
 */
package com.my.xcircle.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageMemoryCache {
	
	//软引用缓存容量
	private static final int SOFT_CACHE_SIZE = 15;		
	//这个缓存也好可以释放其中的bitmap对象,它含有很多bitmap对象
	static LinkedHashMap<String,SoftReference<Bitmap>> mSoftCache = null;
	
	private static LruCache<String,Bitmap> mLruCache;
	public ImageMemoryCache(Context context){
		
		// The budget is in bytes because sizeOf returns row bytes times height: a bitmap with 400
		// row bytes and 100 rows costs 40,000, so about 26 of them fit before the least recently
		// used one is evicted.
		mLruCache = new LruCache<String,Bitmap>(1024*1024){
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return (value!=null) ?value.getRowBytes()*value.getHeight():0;
			}
			
			//当hashmap中的一个成员被移除时，它将调用
			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				//当图片从内存中删除的时候，就用软引用存起来
				if(oldValue!=null){
					// This fires on explicit remove and on replacing a key as well as on eviction.
					mSoftCache.put(key, new SoftReference<Bitmap>(oldValue));
				}
			}
			
		};
		// Access order plus removeEldestEntry makes this level an LRU of its own: adding a 16th
		// entry drops the one read least recently.
		mSoftCache = new LinkedHashMap<String,SoftReference<Bitmap>>(SOFT_CACHE_SIZE,0.75f,true){
			private static final long serialVersionUID = 6040103833179403725L;
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
				if(size()> SOFT_CACHE_SIZE){
					return true;
				}
				return false;
			}
		};
	}
	
	public static void addBitmapToCache(String url,Bitmap bitmap){
		if(bitmap!=null){
			synchronized (mLruCache) {
				mLruCache.put(url, bitmap);
			}
		}
	}
	
	public static Bitmap getBitmapFromCache(String url){
		Bitmap bitmap;
		synchronized (mLruCache) {
			bitmap = mLruCache.get(url);
			if(bitmap!=null){
				// Removing and putting again refreshes recency, and the remove also runs
				// entryRemoved, which leaves a soft copy in mSoftCache.
				mLruCache.remove(url);
				mLruCache.put(url, bitmap);
				return bitmap;
			}
		}
		
		synchronized (mSoftCache) {
			SoftReference<Bitmap> bitmapReference = mSoftCache.get(url);
			if(bitmapReference!=null){
				// A cleared soft reference yields null, so a hit needs both a reference and a live
				// bitmap.
				bitmap = bitmapReference.get();
				if(bitmap!=null){
					//将图片保存到lruCache中
					mLruCache.put(url, bitmap);
					mSoftCache.remove(url);
					return bitmap;
				}else{
					//软引用已被回收，将其从软引用缓存中删除
					mSoftCache.remove(url);
				}
			}
		}
		return null;
	}
	
	/**
	 * 获取总内存大小
	 * @param context
	 * @return
	 */
	public static long getTotalMemorySize(Context context){
		long size=0;
		try{
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader beReader  = new BufferedReader(fileReader,2048);
			String str = beReader.readLine();
			// The first line of /proc/meminfo must be the MemTotal line. For example, "MemTotal:
			// 2048000 kB" strips to 2048000, and times 1024 gives bytes.
			int start = str.indexOf("MemTotal:");
			str = str.substring(start);
			beReader.close();
			size = Integer.parseInt(str.replaceAll("\\D+", "")) * 1024L;
		}catch(IOException e){
			e.printStackTrace();
			size = 0;
		}
		return size;
	}
	
	/**
	 * Only the soft level is cleared, so bitmaps in the LRU level stay cached.
	 */
	public void clearCache(){
		mSoftCache.clear();
	}
}
