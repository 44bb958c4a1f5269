/*
 * HttpRequest whose factory method supplies an SMCHttpGet, so send runs the request with that
 * object.
 */
package com.ng.custom.util.http;

import android.content.Context;

import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

/**
 * 平台接口请求（GET）
 */
public class ApiRequest extends HttpRequest {

	public ApiRequest(Context context) {
		super(context);
	}

	@Override
	protected QLHttpUtil createHttp(Context context) {
		// A new SMCHttpGet is made for each send.
		return new SMCHttpGet(context);
	}
}
