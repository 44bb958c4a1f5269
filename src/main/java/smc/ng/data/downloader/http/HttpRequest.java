/*
 * Holds one HTTP request's settings: the URL, a uuid stored alongside it, a method that starts as
 * GET, optional POST bytes, and headers kept in a mutable map that the accessors read and write.
 */
package smc.ng.data.downloader.http;

import java.util.HashMap;

/**
 * HTTP请求参数：地址、唯一标志、请求方式、请求头和POST数据
 * 
 */
public class HttpRequest {

	/** 请求地址 **/
	private String url;

	/** 连接唯一标志 **/
	private String uuid;

	/** 请求方式，默认GET **/
	private String method = "GET";

	/** POST数据 **/
	private byte[] data;

	/** 请求头 **/
	private HashMap<String, String> headers = new HashMap<String, String>();

	public HttpRequest(String url, String uuid) {
		this.url = url;
		this.uuid = uuid;
	}

	public String getUrl() {
		return url;
	}

	public String getUUID() {
		return uuid;
	}

	public String getMethod() {
		return method;
	}

	public byte[] getData() {
		return data;
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(HashMap<String, String> headers) {
		// Copies into a new map so later changes to the caller's map do not reach this request; a
		// null argument leaves an empty header map.
		this.headers = new HashMap<String, String>();
		if (headers != null)
			this.headers.putAll(headers);
	}

	public String getHeader(String key) {
		return headers.get(key);
	}

	public void setHeader(String key, String value) {
		// Replaces any earlier value for the same key, because HashMap keys are unique.
		headers.put(key, value);
	}
}
