/*
 * Feeds the home pager with one fragment per section, choosing the fragment type from each
 * section's show mode. All list-video pages share one ListVideoPlayer created with the pager.
 * setDatas replaces the sections only when the new list differs, then sets the rebirth flag so the
 * pager rebuilds every page instead of keeping old fragments.
 */
package smc.ng.activity.main.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ng.custom.view.gesture.GestureViewPager;

import java.util.ArrayList;
import java.util.List;

import smc.ng.data.pojo.SectionInfo;
import smc.ng.player.concise.ListVideoPlayer;

@SuppressWarnings("deprecation")
public class HomePagerAdapter extends FragmentStatePagerAdapter {
	
	private List<SectionInfo> datas;
	private GestureViewPager viewPager;
	
	/**
	 * True only between a changing setDatas call and the end of the resulting
	 * notifyDataSetChanged; while set, every existing page is reported as gone.
	 */
	private boolean rebirth;
	
	private ListVideoPlayer listVideoPlayer;
	
	public HomePagerAdapter(FragmentActivity activity,GestureViewPager viewPager){
		super(activity.getSupportFragmentManager());
		this.viewPager = viewPager;
		datas = new ArrayList<SectionInfo>();
		listVideoPlayer = new ListVideoPlayer(activity,viewPager);
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Fragment getItem(int pos) {
		switch (datas.get(pos).getShowmode()) {
			case 12:
				// Show mode 12 gets a player page, show mode 13 gets the shared list player, and
				// any other mode gets a tab page.
				return new PlayerFragment(viewPager.getContext(),pos,viewPager,datas.get(pos));
			case ListVideoPlayerFragment.SECTION_SHOW_MODE:
				return new ListVideoPlayerFragment(pos,listVideoPlayer,datas.get(pos));
			default:
				// The last argument is true only for position 0 while the pager has no child views
				// yet, that is, for the very first page built.
				return new TabFragment(viewPager,datas.get(pos),(pos == 0&&viewPager.getChildCount() == 0));
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return datas.get(position).getSectionname();
	}
	
	@Override
	public int getItemPosition(Object object) {
		if(rebirth)return POSITION_NONE;
		
		return super.getItemPosition(object);
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();		
		// Cleared only after super has run, since that call is where the pager asks
		// getItemPosition about each page; later notifications keep pages unchanged.
		if(rebirth)rebirth = false;
	}
	
	public boolean setDatas(List<SectionInfo> datas){
		// List equality compares the sections element by element in order, so the same sections in
		// a new order still count as a change.
		boolean change = !this.datas.equals(datas);
		
		if(change){
			if(!this.datas.isEmpty())this.datas.clear();
			this.datas.addAll(datas);
			
			rebirth = true;
			notifyDataSetChanged();
		}
		return change;
	}
}
