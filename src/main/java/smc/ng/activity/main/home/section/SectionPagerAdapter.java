/*
 * Supplies one SectionFragment per SectionInfo to a ViewPager and uses section names as tab
 * titles; the activity fills it through setDatas or addData and then notifies it.
 */
package smc.ng.activity.main.home.section;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import smc.ng.data.pojo.SectionInfo;

/**
 * @description:频道内容ViewPager适配器
 */
public class SectionPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Starts as an empty list so addData can append before any setDatas.
	 */
	private List<SectionInfo> datas = new ArrayList<SectionInfo>();

	public SectionPagerAdapter(FragmentManager manger) {
		super(manger);
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Fragment getItem(int index) {
		// A new fragment is built each time the pager asks for a page.
		return new SectionFragment(datas.get(index));
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return datas.get(position).getSectionname();
	}

	public List<SectionInfo> getDatas() {
		return datas;
	}

	/**
	 * Replaces the list reference instead of copying it.
	 */
	public void setDatas(List<SectionInfo> datas) {
		this.datas = datas;
	}

	public void addData(SectionInfo info) {
		this.datas.add(info);
	}
}
