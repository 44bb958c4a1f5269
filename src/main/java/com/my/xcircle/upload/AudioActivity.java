/*
 * Shows the device's audio files grouped by the year and month each file was last modified.
 * initView must run before getData, which asks AudioProvider for a year-to-month-to-list map.
 * sortYear walks the years in ascending order and sortMonth walks each year's months the same way.
 * addToLayout then appends one inflated row per month, with a caption and a grid backed by
 * ListViewAdapter3, to the LinearLayout.
 */
package com.my.xcircle.upload;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.xcircle.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AudioActivity extends Activity {

	private LayoutInflater inflater;
	// 这个表示一个月份的数据
	private List<Audio> list;
	// 表示总的数据，具体数据格式为：2017:4(月):data(数据) ；2017:3(月):data(数据)
	private HashMap<Integer, HashMap<Integer, List<Audio>>> allList;
	// 适配器
	private ListViewAdapter3 adapter;
	private LinearLayout ll;
	private GridView girdiew;
	private TextView dataTextview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio);
		initView();
		getData();
	}

	private void initView() {
		ll = (LinearLayout) findViewById(R.id.ll);
		inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	private void getData() {
		// Any exception from the query or from building the layout is only printed, so the screen
		// keeps whatever rows were added before it.
		try {
			allList = AudioProvider.getList(AudioActivity.this);
			sortList();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void sortList() {

		Set<Integer> set = allList.keySet();
		sortYear(set);

	}

	private void sortYear(Set<Integer> set) {
		// The keys are boxed Integers, so Arrays.sort on the Object array orders them numerically,
		// for example 2016 before 2017.
		Object[] items = set.toArray();
		// 对年份进行排序
		Arrays.sort(items);
		for (int i = 0; i < items.length; i++) {

			HashMap<Integer, List<Audio>> map = allList.get(items[i]);
			System.out.println(map);
			Set<Integer> set2 = map.keySet();
			// Converts the key to its string form and parses it back to get the int year.
			int year = Integer.parseInt(String.valueOf(items[i]));
			sortMonth(set2, map, year);

		}
	}

	private void sortMonth(Set<Integer> set2, HashMap<Integer, List<Audio>> map,
			int year) {
		// 设置同一月份post的信息
		List<AudioList> videoLists = new ArrayList<AudioList>();
		// Months sort the same way, so 3 comes before 11. Since addToLayout runs once per year,
		// rows appear year by year, with each year's months ascending.
		Object[] items2 = set2.toArray();
		Arrays.sort(items2);
		int month;
		for (int j = 0; j < items2.length; j++) {
			List<Audio> video = map.get(items2[j]);
			System.out.println(video);
			month = Integer.parseInt(String.valueOf(items2[j]));
			videoLists.add(new AudioList(year, month, video));
		}
		addToLayout(videoLists);
	}

	private void addToLayout(List<AudioList> videoLists) {
		for (AudioList videoList : videoLists) {
			View view = inflater.inflate(R.layout.list, null);
			girdiew = (GridView) view.findViewById(R.id.grid_view);
			dataTextview = (TextView) view.findViewById(R.id.tv);
			// Year and month stay 0 only for a null entry, and sortMonth never adds one.
			int year = 0;
			int month = 0;
			if (videoList != null) {
				year = videoList.getYear();
				month = videoList.getMonth();
			}
			// For year 2017 and month 4, the caption reads 2017年4月.
			dataTextview.setText(year + "年" + month + "月");
			adapter = new ListViewAdapter3(AudioActivity.this,
					videoList.getDataList());
			// girdiew, dataTextview and adapter are reassigned for each row, so after the loop
			// they refer only to the last row's objects.
			girdiew.setAdapter(adapter);
			ll.addView(view);
		}

	}
}
