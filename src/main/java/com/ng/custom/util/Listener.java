package com.ng.custom.util;

/**
 * 通用回调
 *
 * @param <A> 第一个回调参数类型
 * @param <B> 第二个回调参数类型
 */
public abstract class Listener<A, B> {

	public abstract void onCallBack(A a, B b);

	/**
	 * 是否已取消，取消后不再回调
	 */
	public boolean isCancel() {
		// By default a listener is never cancelled. Subclasses override this to stop further
		// callbacks.
		return false;
	}
}
