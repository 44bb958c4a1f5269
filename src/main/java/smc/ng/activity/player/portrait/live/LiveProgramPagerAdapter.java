/*
 * Builds one ListView per weekday up front, seven in all, each fed by that day's adapter from the
 * player's live program data and sharing its item-click listener. The pager only attaches and
 * detaches these prebuilt views, and WEEKS supplies the page titles.
 */
package smc.ng.activity.player.portrait.live;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.data.LiveProgramsData;

/**
 * 节目单：一周七天，每天一页
 */
public class LiveProgramPagerAdapter extends PagerAdapter {

	private static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	private List<ListView> pages;

	public LiveProgramPagerAdapter(VideoPlayerActivity activity) {
		LiveProgramsData data = activity.getVideoInfo().getLiveProgramsData();
		pages = new ArrayList<ListView>();
		// The index runs 0 to 6 in WEEKS order, Sunday first, and the same index selects the day's
		// program adapter.
		for (int week = 0; week < WEEKS.length; week++) {
			ListView listView = new ListView(activity);
			listView.setAdapter(data.getLiveProgramAdapter(week));
			listView.setOnItemClickListener(data.onItemClickListener);
			pages.add(listView);
		}
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view itself is returned as the page key, which is why isViewFromObject can compare
		// by identity.
		container.addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return WEEKS[position];
	}
}
