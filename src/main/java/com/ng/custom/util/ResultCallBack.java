package com.ng.custom.util;

/**
 * 结果回调
 */
public interface ResultCallBack<A, B> {

	void onCallBack(A a, B b);
}
