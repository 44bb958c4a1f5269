/*
 * Fragment that shows a paging banner of three drawable images above a list of six circle entries.
 * onCreate fills both lists once, and onCreateView then hands them to a ViewPagerAdapter and a
 * MyListviewAdapter when it builds the views.
 */
package com.my.xcircle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.my.xcircle.data.CircleInfo;
import com.my.xcircle.view.banner.AdvInfo;
import com.my.xcircle.view.banner.ViewPagerAdapter;
import com.my.xcircle.view.fang360.MyListviewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子首页：顶部轮播图，下方圈子列表
 */
public class XCricleActivity extends Fragment {

	private ViewPager banner;
	private ListView listView;
	private List<AdvInfo> advList = new ArrayList<AdvInfo>();
	private List<CircleInfo> circleList = new ArrayList<CircleInfo>();

	public XCricleActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		advList.add(new AdvInfo(R.drawable.circle_banner1));
		advList.add(new AdvInfo(R.drawable.circle_banner2));
		advList.add(new AdvInfo(R.drawable.circle_banner3));
		// Six default-constructed CircleInfo objects are the list's entries.
		for (int i = 0; i < 6; i++) {
			circleList.add(new CircleInfo());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.activity_xcricle, container, false);
		banner = (ViewPager) view.findViewById(R.id.circle_banner);
		// The adapter reads advList, so the three entries added in onCreate must already be
		// present here.
		banner.setAdapter(new ViewPagerAdapter(advList, getActivity()));
		// 从中间开始，可以向两边无限滑动
		banner.setCurrentItem(advList.size() * 1000);
		listView = (ListView) view.findViewById(R.id.circle_lv);
		listView.setAdapter(new MyListviewAdapter(getActivity(), circleList));
		return view;
	}
}
