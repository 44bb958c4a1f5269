/*
 * Feeds the live section pager. For each section info it creates a LiveContentFragment that gets
 * the shared GestureViewPager and its own index, and index 0 is the page with the banner header.
 */
package smc.ng.activity.main.live;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ng.custom.view.gesture.GestureViewPager;

import java.util.List;

import smc.ng.data.pojo.live.SectionInfo;

public class LivePagerAdapter extends FragmentStatePagerAdapter{
	
	private List<SectionInfo> sectionInfos;
	private GestureViewPager viewPager;
	
	public LivePagerAdapter(FragmentManager fm, GestureViewPager viewPager){
		super(fm);
		this.viewPager = viewPager;
	}

	@Override
	public int getCount() {
		return sectionInfos == null ? 0 : sectionInfos.size();
	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment is built each time the pager has no saved fragment for this position.
		return new LiveContentFragment(viewPager, sectionInfos.get(position), position);
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return sectionInfos.get(position).getSectionName();
	}
	
	/**
	 * Replaces the list without notifying; the pager sees the change only after
	 * notifyDataSetChanged.
	 */
	public void setSectionInfos(List<SectionInfo> sectionInfos){
		this.sectionInfos = sectionInfos;
	}

}
