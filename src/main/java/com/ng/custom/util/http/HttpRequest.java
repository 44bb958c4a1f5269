/*
 * Base class that holds a request's address, caching flag and parameters. On each send it asks the
 * subclass for a QLHttpUtil, copies the settings into it and starts the connection with the
 * callback.
 */
package com.ng.custom.util.http;

import android.content.Context;

import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;

import java.util.Map;

/**
 * 请求封装：地址、参数、缓存，发送后结果在主线程回调
 */
public abstract class HttpRequest {

	protected Context context;
	private String url;
	/**
	 * Caching is on unless setCache(false) is called before send.
	 */
	private boolean cache = true;
	private Map<String, Object> params;

	public HttpRequest(Context context) {
		this.context = context;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCache(boolean cache) {
		this.cache = cache;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	/**
	 * 创建实际执行请求的对象
	 */
	protected abstract QLHttpUtil createHttp(Context context);

	public void send(QLHttpResult callback) {
		// Each send gets a fresh object from the subclass, and the settings are read when send is
		// called.
		QLHttpUtil http = createHttp(context);
		http.setUrl(url);
		http.setUseCache(cache);
		http.setEntity(params);
		// The subclass's simple name is used, for example "ApiRequest".
		http.setName(getClass().getSimpleName());
		http.startConnection(callback);
	}
}
