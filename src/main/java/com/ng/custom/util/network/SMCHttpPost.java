package com.ng.custom.util.network;

import android.content.Context;

/**
 * 平台接口的 POST 请求
 */
public class SMCHttpPost extends QLHttpPost {

	/**
	 * Adds nothing to QLHttpPost, so behaviour is identical.
	 */
	public SMCHttpPost(Context context) {
		super(context);
	}
}
