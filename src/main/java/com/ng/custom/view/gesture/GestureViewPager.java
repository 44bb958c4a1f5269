/*
 * A ViewPager that leaves touches on registered child views alone and reads fragments out of its
 * adapter through reflection. onInterceptTouchEvent returns false when the raw touch point falls
 * inside any registered view's screen rectangle, and otherwise defers to ViewPager. Both fragment
 * getters read private fields declared on the support FragmentStatePagerAdapter, so they work only
 * when the adapter is that class or a subclass of it. In any other case the exception is printed
 * and null is returned.
 */
package com.ng.custom.view.gesture;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 手势滑动ViewPager 滑动过程中过滤指定的子视图
 */
public class GestureViewPager extends ViewPager {
	
	private ArrayList<View> views = new ArrayList<View>();
	
	public GestureViewPager(Context context) {
		super(context);
	}
	
	public GestureViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 添加手势触摸对象
	 * @param view
	 */
	public void addGesturesView(View view) {
		if (!this.views.contains(view)) {
			this.views.add(view);
		}
	}
	
	/**
	 * 移除手势触摸对象
	 * @param view
	 */
	public void removeGesturesView(View view) {
		this.views.remove(view);
	}
	
	/**
	 * 获取当前显示的Fragment
	 * @return
	 */
	public Fragment getCurrentFragment() {
		Fragment fragment = null;
		Field field;
		try {
			// The field is looked up on FragmentStatePagerAdapter itself because getDeclaredField
			// does not find private fields inherited from a superclass.
			field = Class.forName("android.support.v4.app.FragmentStatePagerAdapter").getDeclaredField("mCurrentPrimaryItem");
			field.setAccessible(true);
			fragment = (Fragment) field.get(this.getAdapter());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fragment;
	}
	
	/**
	 * 获取指定索引的Fragment
	 * @param index
	 * @return
	 */
	public Fragment getFragmentByIndex(int index) {
		try {
			Field field = Class.forName("android.support.v4.app.FragmentStatePagerAdapter").getDeclaredField("mFragments");
			field.setAccessible(true);
			ArrayList<?> list = (ArrayList<?>) field.get(this.getAdapter());
			// A negative index makes get throw, and the exception is caught, so both out-of-range
			// cases give null.
			if (index < list.size()) {
				return (Fragment) list.get(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		int x = 0;
		int y = 0;
		int[] location = new int[2];
		
		boolean result = false;
		
		for (View view : views) {
			
			view.getLocationOnScreen(location);
			
			x = location[0];
			y = location[1];
			
			// A view at screen (100, 400) sized 300x200 claims raw points with x from 100 to 399
			// and y from 400 to 599.
			Rect rect = new Rect(x, y, x + view.getWidth(), y + view.getHeight());
			if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return result;
			}
		}
		
		result = super.onInterceptTouchEvent(ev);
		
		return result;
	}
}
