/*
 * Extends the support FragmentTabHost so that one tab id acts as an action instead of a page, and
 * so that callers can fetch a tab's fragment. The constructors look up reflection handles to the
 * parent's private tab list and to each entry's fragment field, and getFragment reads through
 * them. A tab id registered with setEmptyTab makes onTabChanged call the listener and skip the
 * parent's tab switch.
 */
package com.ng.custom.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 分栏工具类 获取Fragment
 */
public class CustomFragmentTabHost extends FragmentTabHost {

	/**
	 * Reflected handle to the parent's private tab list; it stays null if the lookup in init
	 * fails.
	 */
	private Field mTabs;

	private Field fragment;
	
	private OnEmptyTabSelectedListener onEmptyTabSelectedListener;
	
	private String emptyTab;

	public CustomFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomFragmentTabHost(Context context) {
		super(context);
		init();
	}

	private void init() {
		try {
			mTabs = Class.forName("android.support.v4.app.FragmentTabHost").getDeclaredField("mTabs");
			mTabs.setAccessible(true);
			fragment = Class.forName("android.support.v4.app.FragmentTabHost$TabInfo").getDeclaredField("fragment");
			fragment.setAccessible(true);
		} catch (Exception e) {
			Log.i("信息", Log.getStackTraceString(e));
		}
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// Calling equals on tabId lets emptyTab be null, so with no empty tab set every change
		// reaches the parent.
		if (tabId.equals(this.emptyTab)) {
			if (this.onEmptyTabSelectedListener != null) {
				this.onEmptyTabSelectedListener.onSelected();
			}
		} else {
			super.onTabChanged(tabId);
		}
	}
	
	/** 获取指定索引的Fragment
	 * 
	 * @param index
	 * @return 
	 */
	public Fragment getFragment(int index) {
		Fragment f = null;
		try {
			@SuppressWarnings("rawtypes")
			ArrayList mt = (ArrayList) mTabs.get(this);
			// Any failure, such as a null handle, a missing field or an out-of-range index, is
			// swallowed and null is returned.
			f = (Fragment) fragment.get(mt.get(index));
		} catch (Exception e) {
		}
		return f;
	}
	
	/**
	 * 设置空分栏标识
	 * @param tagId
	 * @param listener
	 */
	public void setEmptyTab(String tagId, OnEmptyTabSelectedListener listener) {
		this.emptyTab = tagId;
		this.onEmptyTabSelectedListener = listener;
	}
	
	public interface OnEmptyTabSelectedListener {
		void onSelected();
	}
}
