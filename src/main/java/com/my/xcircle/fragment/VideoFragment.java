/*
 * Builds the uploaded-video screen. GetInfoUtils.loadData returns videos grouped by year and then
 * by month. sortYear walks the years in ascending order, and sortMonth turns each year's sorted
 * months into VideoList entries. addToLayout inflates a dated header plus a ListViewAdapter2 grid
 * per month into ll, so initView has to locate ll before getData runs.
 */
package com.my.xcircle.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.xcircle.R;
import com.my.xcircle.upload.GetInfoUtils;
import com.my.xcircle.upload.ListViewAdapter2;
import com.my.xcircle.upload.Video;
import com.my.xcircle.upload.VideoList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import smc.ng.data.AppConfig;

public class VideoFragment extends Fragment {
	/**
	 * 总体数据
	 */
	private HashMap<Integer, HashMap<Integer, List<Video>>> yearList;

	/**
	 * Comes from the Context constructor, or from onCreateView when no context was passed; every
	 * row is inflated with it.
	 */
	private LayoutInflater inflater;
	private Context ctx;
	private TextView dataTextview;
	private List<Video> result;

	private GridView girdiew;

	private ListViewAdapter2 adapter;

	private LinearLayout ll;

	public VideoFragment() {
	}

	public VideoFragment(Context ctx) {
		this.ctx = ctx;
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void addToLayout(List<VideoList> list) {
		// Index loop over the month entries; each entry yields at most one row.
		for (int i = 0; i < list.size(); i++) {
			VideoList thisYear = list.get(i);
			View view = inflater.inflate(R.layout.upload_video_fragment_item,
					null);
			girdiew = (GridView) view.findViewById(R.id.gvShowcase);
			dataTextview = (TextView) view.findViewById(R.id.upload_video_time);
			dataTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSize);
			int year = 0, month = 0;
			if (thisYear != null) {
				year = thisYear.getYear();
				month = thisYear.getMonth();
				// Entries dated before 2010 are dropped, so year 2008, month 12 produces nothing.
				if (year < 2010) {
					continue;
				}
			}
			// For example, year 2016, month 7 shows 2016年7月.
			dataTextview.setText(year + "年" + month + "月");
			adapter = new ListViewAdapter2(ctx, thisYear.getDataList());
			girdiew.setAdapter(adapter);
			ll.addView(view);
		}
	}

	/**
	 * 获得数据之后，进行分类整理
	 */
	private void getData() {
		// Failures are printed and swallowed; the screen keeps whichever rows were added before
		// the exception.
		try {
			yearList = GetInfoUtils.loadData(ctx);
			sortList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView(View view) {
		ll = (LinearLayout) view.findViewById(R.id.upload_video_ll);
	}

	private void sortList() {
		Set<Integer> yearkeys = yearList.keySet();
		sortYear(yearkeys);
	}

	private void sortMonth(Set<Integer> monthkeys,
			HashMap<Integer, List<Video>> list, int thisyear) {
		List<VideoList> videoLists = new ArrayList<VideoList>();
		Object[] monthkeysArr = monthkeys.toArray();
		// Month keys sort ascending by natural Integer order; for example, {12, 1, 6} becomes 1,
		// 6, 12.
		Arrays.sort(monthkeysArr);
		for (int i = 0; i < monthkeysArr.length; i++) {
			List<Video> help = list.get(monthkeysArr[i]);
			System.out.println(help);
			// Turns the boxed Object key back into an int through its string form.
			int currentMonth = Integer.parseInt(String.valueOf(monthkeysArr[i]));
			VideoList listEntity = new VideoList(thisyear, currentMonth, help);
			videoLists.add(listEntity);
		}
		addToLayout(videoLists);
	}

	private void sortYear(Set<Integer> yearkeys) {
		Object[] yearkeysArr = yearkeys.toArray();
		Arrays.sort(yearkeysArr);
		for (int i = 0; i < yearkeysArr.length; i++) {
			HashMap<Integer, List<Video>> currentList = yearList
					.get(yearkeysArr[i]);
			System.out.println(currentList);
			int currentYear = Integer.parseInt(String.valueOf(yearkeysArr[i]));
			sortMonth(currentList.keySet(), currentList, currentYear);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A non-null ctx means the Context constructor ran and already set inflater, so the
		// parameter inflates only the fragment layout.
		if (ctx == null) {
			ctx = getActivity();
			this.inflater = inflater;
		}
		View view = inflater.inflate(R.layout.upload_video_fragment, null);
		initView(view);
		getData();
		return view;
	}
}
