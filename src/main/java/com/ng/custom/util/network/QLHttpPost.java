/*
 * Sends its parameters as a form-encoded request body by passing true as the post flag.
 */
package com.ng.custom.util.network;

import android.content.Context;

/**
 * POST 请求：参数以表单提交
 */
public class QLHttpPost extends QLHttpUtil {

	public QLHttpPost(Context context) {
		super(context, true);
	}
}
