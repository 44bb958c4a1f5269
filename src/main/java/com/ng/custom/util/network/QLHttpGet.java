/*
 * Sends its parameters in the URL query string by passing false as the post flag.
 */
package com.ng.custom.util.network;

import android.content.Context;

/**
 * GET 请求：参数拼接在地址后
 */
public class QLHttpGet extends QLHttpUtil {

	public QLHttpGet(Context context) {
		super(context, false);
	}
}
