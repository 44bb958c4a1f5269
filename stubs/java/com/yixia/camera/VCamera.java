// Stand-in for the YiXia VCamera SDK (com.yixia.camera.VCamera): the short-video camera/recorder library.
// Plain: it keeps the settings the app gives it (the cache path is where recordings go).
package com.yixia.camera;

import android.content.Context;

public class VCamera {

	private static String videoCachePath;

	public static void setVideoCachePath(String path) {
		videoCachePath = path;
	}

	public static String getVideoCachePath() {
		return videoCachePath;
	}

	public static void setDebugMode(boolean enable) {
	}

	public static void initialize(Context ctx, int flag) {
	}
}
