/*
 * Builds two configurations from chained calls on the imported library classes. config passes
 * R.drawable.wall three times, along with RGB_565 decoding and a fresh BitmapFactory.Options. init
 * sets sizes and a cache directory under imageloader/Cache for the given context. Neither method
 * keeps state, so each call builds a new object.
 */
package com.my.xcircle.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.a.a.b.a.a_2;
import com.a.a.b.c.b;
import com.a.a.b.c.c;
import com.a.a.b.c_2;
import com.a.a.b.d.a;
import com.a.a.b.e_2;
import com.a.a.b.g;
import com.a.a.b.i;
import com.a.a.c.d;
import com.my.xcircle.R;

import java.io.File;

public class ImageLoadUtils {
	public final static String PREFIX = "http://file.bmob.cn/";

	public static c_2 config() {
		return new e_2()
				.a(R.drawable.wall)
				.b(R.drawable.wall)
				.c(R.drawable.wall).b(true)
				.c(true).e(true)
				// 设置图片缩放方式
				.a(a_2.EXACTLY_STRETCHED)
				// 设置图片的解码类型
				.a(Bitmap.Config.RGB_565).a(new BitmapFactory.Options()).a(true)
				.a(new c(20)).a(new b(2000)).a();
	}
	public static g init(Context context) {
		// 框架的初始化，是否需要这里进行初始化，需要根据自己的实际业务情况进行具体实现
		File cacheDir = d.a(context, "imageloader/Cache");
		// The sizes are 2 * 1024 * 1024 = 2097152 and 50 * 1024 * 1024 = 52428800. The last call
		// receives the context together with 5 * 1000 = 5000 and 30 * 1000 = 30000.
		g config = new i(context).a(480, 800)
				.a(3).b(3).a()
				.a(new com.a.a.a.b.a.c(2 * 1024 * 1024))
				.c(2 * 1024 * 1024)
				.d(50 * 1024 * 1024)
				.a(new com.a.a.a.a.b.c())
				.a(com.a.a.b.a.b.LIFO)
				.f(100) 
				.a(new com.a.a.a.a.a.b(cacheDir))
				.a(c_2.a())
				.a(new a(context, 5 * 1000, 30 * 1000))
				.b().c();
		return config;
	}
}
