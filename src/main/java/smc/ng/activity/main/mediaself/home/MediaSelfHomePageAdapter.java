/*
 * Builds one MediaSelfHomeFragment per tab title added through addClassify, so the page count
 * equals the number of titles. All fragments share the user id, the visitor flag, one
 * ListVideoPlayer bound to the pager, and the MediaSelfInfo set beforehand.
 */
package smc.ng.activity.main.mediaself.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ng.custom.view.gesture.GestureViewPager;

import java.util.ArrayList;

import smc.ng.data.pojo.MediaSelfInfo;
import smc.ng.player.concise.ListVideoPlayer;

public class MediaSelfHomePageAdapter extends FragmentStatePagerAdapter {

	private ArrayList<String> classifys;
	private int userId;
	private boolean visitor;
	private ListVideoPlayer listVideoPlayer;

	private MediaSelfInfo mediaSelfInfo;

	public MediaSelfHomePageAdapter(FragmentActivity activity,
			GestureViewPager viewPager, int userId, boolean visitor) {
		super(activity.getSupportFragmentManager());
		this.visitor = visitor;
		this.userId = userId;
		listVideoPlayer = new ListVideoPlayer(activity, viewPager);
		classifys = new ArrayList<String>();
	}

	public void addClassify(String classify) {
		classifys.add(classify);
	}

	/**
	 * Replaces an existing title, so the index must already be in the list.
	 */
	public void setClassify(int index, String classify) {
		classifys.set(index, classify);
	}

	/**
	 * Each fragment reads this when it is created, so it must be set before the pager asks for
	 * pages.
	 */
	public void setMediaSelfInfo(MediaSelfInfo mediaSelfInfo) {
		this.mediaSelfInfo = mediaSelfInfo;
	}

	@Override
	public int getCount() {
		return classifys.size();
	}

	@Override
	public Fragment getItem(int position) {
		// map the tab position to the content type requested by the fragment
		switch (position) {
		// Tabs 0 and 1 use their position as the type unchanged; for example, tab 3 requests
		// content type 2 and tab 4 requests type 3.
		case 2:
			position = 4;
			break;
		case 3:
			position = 2;
			break;
		case 4:
			position = 3;
			break;
		}
		return new MediaSelfHomeFragment(position, userId, mediaSelfInfo,
				visitor, listVideoPlayer);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return classifys.get(position);
	}

}
