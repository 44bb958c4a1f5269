/*
 * Receives the reply for one startConnection call; on failure its message is null.
 */
package com.ng.custom.util.network;

/**
 * 请求结果回调，在主线程执行
 */
public interface QLHttpResult {

	void reply(QLHttpReply reply);
}
