/*
 * Supplies the pages of a tab pager: the page count and titles come from one title list, position
 * 0 gets an XCricleActivity, and every other position gets an empty NullFragment.
 */
package smc.ng.activity.main.circle;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.my.xcircle.XCricleActivity;
import com.ng.custom.view.gesture.GestureViewPager;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter extends FragmentStatePagerAdapter {
	private List<String> titles;
	private GestureViewPager pager;

	public HomePagerAdapter(FragmentActivity activity, GestureViewPager fPager) {
		super(activity.getSupportFragmentManager());
		this.pager = fPager;
		titles = new ArrayList<String>();
	}

	public void setTitles(List<String> mTitles) {
		// Stores the caller's list itself without notifying the pager, so titles need to be set
		// before the adapter is attached, as CircleFragment does.
		this.titles = mTitles;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new XCricleActivity();
		}else {
			return new NullFragment();
		}
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
