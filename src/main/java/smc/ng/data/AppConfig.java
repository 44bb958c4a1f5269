/*
 * Holds the app's text sizes in sp, screen width and API URL helpers as static state. There are
 * three values, title, content and small, each copied into a group of alias fields. The static
 * block sets them from fixed Public sizes, and init recomputes them from the screen.
 */
package smc.ng.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * 界面配置：字号(sp)、屏幕宽度和接口地址，取自Public
 */
public class AppConfig {

	// 标题字号
	public static float titleTextSize;
	public static float TITLE_SIZE;
	public static float TEXT_SIZE_TITLE;
	public static float HEADER_SIZE;
	public static float mainTextSize;
	public static float largeTextSize;
	// 正文字号
	public static float contentTextSize;
	public static float textSize;
	public static float normalTextSize;
	public static float formTextSize;
	public static float editTextSize;
	public static float tabTextSize;
	public static float textSizeTab;
	public static float textSizeDefault;
	public static float BODY_SIZE;
	public static float TEXT_SIZE_NORMAL;
	// 小字号
	public static float smallTextSize;

	static {
		// Gives usable sizes before init(Context) is called.
		setTextSize(Public.textSize_30pt, Public.textSize_26pt, Public.textSize_24pt);
	}

	/**
	 * 按屏幕计算字号
	 */
	public static void init(Context context) {
		// Sizes are worked out from the screen through Public.getTextSize, with title largest and
		// small smallest.
		setTextSize(Public.getTextSize(context, 0.045f), Public.getTextSize(context, 0.038f), Public.getTextSize(context, 0.036f));
	}

	private static void setTextSize(float title, float content, float small) {
		// All aliases in a group get the same value; assigning one alias later does not change the
		// others.
		titleTextSize = TITLE_SIZE = TEXT_SIZE_TITLE = HEADER_SIZE = mainTextSize = largeTextSize = title;
		contentTextSize = textSize = normalTextSize = formTextSize = editTextSize = tabTextSize = textSizeTab = textSizeDefault = BODY_SIZE = TEXT_SIZE_NORMAL = content;
		smallTextSize = small;
	}

	public static int getScreenWidth(Context context) {
		return Public.getScreenWidthPixels(context);
	}

	public static String getApiUrl(String path) {
		return Public._getUrl(path);
	}

	/**
	 * 视频缩略图
	 */
	public static Bitmap loadThumbnail(String path) {
		// Makes a small video thumbnail; ThumbnailUtils returns null when no frame can be
		// extracted.
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}
}
