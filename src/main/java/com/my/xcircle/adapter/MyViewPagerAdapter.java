/*
 * Gives a ViewPager one Fragment1 page per integer in mData. Each page is built from the shared
 * context and the integer at its position. FragmentPagerAdapter calls getItem only when it holds
 * no fragment for that position yet.
 */
package com.my.xcircle.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.my.xcircle.fragment.Fragment1;

import java.util.List;

public class MyViewPagerAdapter extends FragmentPagerAdapter {
    private Context context;
	/**
	 * This holds the fragment most recently built by getItem. That is not necessarily the page
	 * currently on screen.
	 */
	private Fragment currentFragment;
	private List<Integer> mData;
	public MyViewPagerAdapter(FragmentManager fm, List<Integer> mData,Context context) {
		super(fm);
		this.mData = mData;
		this.context = context;
	}
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Fragment getItem(int position) {
		currentFragment = new Fragment1(context,mData.get(position));
		return currentFragment;
	}
}
