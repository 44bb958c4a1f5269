/*
 * Supplies a ViewPager's pages from a list of SectionInfo entries. Positions 1 and 2 are always
 * ContentFragments bound to fixed service paths, and every other position becomes a
 * SubscriptionFragment or a SectionFragment, depending on that section's show mode. A single
 * ListVideoPlayer, built in the constructor, is shared by both content fragments. setDatas copies
 * new sections in and raises a rebirth flag, so the refresh it triggers makes the pager discard
 * and recreate every page.
 */
package smc.ng.activity.main.mediaself;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ng.custom.view.gesture.GestureViewPager;

import java.util.ArrayList;
import java.util.List;

import smc.ng.activity.main.mediaself.section.ContentFragment;
import smc.ng.activity.main.mediaself.section.SectionFragment;
import smc.ng.activity.main.mediaself.subscription.SubscriptionFragment;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.player.concise.ListVideoPlayer;

public class MediaSelfPagerAdapter extends FragmentStatePagerAdapter{

	/**
	 * Show-mode value that turns a section's page into the subscription page.
	 */
	private final int SHOW_MODE_SUBSCRIBE = 15;
	private List<SectionInfo> infos;
	/**
	 * True only from setDatas until the end of the notifyDataSetChanged it triggers; while set,
	 * getItemPosition reports POSITION_NONE for every page.
	 */
	private boolean rebirth;
	private GestureViewPager viewPager;
	private ListVideoPlayer listVideoPlayer;

	public MediaSelfPagerAdapter(FragmentActivity activity,GestureViewPager viewPager) {
		super(activity.getSupportFragmentManager());
		this.viewPager = viewPager;
		this.infos = new ArrayList<SectionInfo>();
		this.listVideoPlayer = new ListVideoPlayer(activity, viewPager);
	}
	
	/**
	 * Swaps the list reference without telling the pager, whereas setDatas copies into the current
	 * list and forces a rebuild.
	 */
	public void setInfos(List<SectionInfo> infos){
		this.infos = infos;
	}
	
	@Override
	public int getCount() {
		return infos.size();
	}
	
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Positions 1 and 2 ignore their SectionInfo's show mode and id, but their titles still
		// come from infos.
		switch (position) {
		case 1:
			fragment = new ContentFragment("/topic-service/original/getNewBest.to",listVideoPlayer);
			break;
		case 2:
			fragment = new ContentFragment("/topic-service/original/getImgAndText.to",listVideoPlayer);
			break;
		default:
			switch (infos.get(position).getShowmode()) {
			case SHOW_MODE_SUBSCRIBE:
				fragment = new SubscriptionFragment();
				break;
			default:
				// The boolean is false only for the first page.
				fragment = new SectionFragment(position>0,infos.get(position).getId(),viewPager);
				break;
			}
			break;
		}
		
		return fragment;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return infos.get(position).getSectionname();
	}
	
	@Override
	public int getItemPosition(Object object) { 
        // POSITION_NONE makes FragmentStatePagerAdapter destroy the page and ask getItem for a new
        // one.
        return rebirth ? POSITION_NONE : super.getItemPosition(object); 
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The super call queries getItemPosition while rebirth is still true, so the flag must be
		// cleared only after it returns.
		super.notifyDataSetChanged();
		if(rebirth)
			rebirth = false;
	}
	
	public boolean setDatas(List<SectionInfo> infos){
		boolean flag = true;
		// List.equals compares element by element, so an equal list returns false and leaves the
		// pages untouched.
		if(!this.infos.equals(infos)){
			if(!this.infos.isEmpty())
				this.infos.clear();
			this.infos.addAll(infos);
			rebirth = true;
			notifyDataSetChanged();
		}else{
			flag = false;
		}
		return flag;
	}
	
}
