package com.ng.custom.util.network;

import android.content.Context;

/**
 * 平台接口的 GET 请求
 */
public class SMCHttpGet extends QLHttpGet {

	/**
	 * Adds nothing to QLHttpGet, so behaviour is identical.
	 */
	public SMCHttpGet(Context context) {
		super(context);
	}
}
