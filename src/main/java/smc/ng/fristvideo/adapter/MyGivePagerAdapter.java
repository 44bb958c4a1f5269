/*
 * Supplies the two pages of the tip-record pager: the page at MyGiveAcrivity.PAGE_TWO gets a
 * GetFragment, and each other position gets a SendFragment.
 */
package smc.ng.fristvideo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import smc.ng.fristvideo.activity.MyGiveAcrivity;
import smc.ng.fristvideo.fragment.GetFragment;
import smc.ng.fristvideo.fragment.SendFragment;

/**
 * 我的打赏: 送出 / 收到 两页
 */
public class MyGivePagerAdapter extends FragmentPagerAdapter {

	public MyGivePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than PAGE_TWO falls through to SendFragment.
		if (position == MyGiveAcrivity.PAGE_TWO) {
			return new GetFragment();
		}
		return new SendFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
