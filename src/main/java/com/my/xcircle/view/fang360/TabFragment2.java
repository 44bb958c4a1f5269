/*
 * Fragment that shows a ListView of three fixed RecommandInfo comments through MyListviewAdapter2.
 * newInstance stores a title in the arguments bundle, and onCreate reads it back before filling
 * the data. onCreateView then binds the list.
 */
package com.my.xcircle.view.fang360;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.my.xcircle.R;
import com.my.xcircle.data.RecommandInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 热聊的一页（最新/最热）：评论列表
 */
public class TabFragment2 extends Fragment {

	public static final String TITLE = "title";
	private String mTitle = "Defaut Value";
	private ListView mListView;
	private MyListviewAdapter2 listAdapter;
	private List<RecommandInfo> mDatas = new ArrayList<RecommandInfo>();

	/**
	 * The title goes into the arguments bundle rather than a field, because the framework keeps
	 * arguments when it recreates the fragment.
	 */
	public static TabFragment2 newInstance(String title) {
		TabFragment2 fragment = new TabFragment2();
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are null when the fragment is built with the plain constructor. In that case
		// mTitle keeps its default.
		if (getArguments() != null) {
			mTitle = getArguments().getString(TITLE);
		}
		// The three entries are added in onCreate, so they exist before onCreateView builds the
		// adapter.
		mDatas.add(new RecommandInfo("阿明", "这个视频太精彩了"));
		mDatas.add(new RecommandInfo("小红", "顶一个，期待下一期"));
		mDatas.add(new RecommandInfo("大伟", "沙发！"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab2, container, false);
		mListView = (ListView) view.findViewById(R.id.tab2_lv);
		// Each new view gets a new adapter over the same mDatas list, so the rows stay the same.
		listAdapter = new MyListviewAdapter2(getActivity(), mDatas);
		mListView.setAdapter(listAdapter);
		return view;
	}
}
