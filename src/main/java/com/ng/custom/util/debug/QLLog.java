/*
 * Thin static wrappers over android.util.Log that turn each message into text first, plus an error
 * method with a fixed tag.
 */
package com.ng.custom.util.debug;

import android.util.Log;

/**
 * 日志输出
 */
public class QLLog {

	private static final String TAG = "QLLog";

	public static void v(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * Uses the fixed tag for callers that do not supply one.
	 */
	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
