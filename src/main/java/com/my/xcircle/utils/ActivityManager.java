/*
 * Process-wide singleton that keeps fragments in the order they were first registered, so other
 * code can fetch one by its position.
 */
package com.my.xcircle.utils;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录已打开的页面，供其他界面通知刷新
 */
public class ActivityManager {

	private static ActivityManager instance;

	private List<Fragment> fragments = new ArrayList<Fragment>();

	private ActivityManager() {
	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Fragment fragment) {
		// contains uses equals, so registering a fragment again keeps its first position.
		if (!fragments.contains(fragment)) {
			fragments.add(fragment);
		}
	}

	/** 取第index个页面，没有则返回null */
	public Fragment getFragment(int index) {
		// An index at or past the size gives null. A negative index still reaches get, which
		// throws IndexOutOfBoundsException.
		return index < fragments.size() ? fragments.get(index) : null;
	}
}
