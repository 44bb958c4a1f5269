/*
 * Shows a row of tabs over a swipeable pager whose pages come from the subsections of section
 * 4914. onCreateView inflates the layout once and wires a GestureViewPager, a LivePagerAdapter and
 * a TabPageIndicator together. It then fetches the subsection list, and the reply fills the
 * adapter and refreshes the indicator. The root view is kept in a field and reused whenever the
 * fragment's view is recreated.
 */
package smc.ng.activity.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.viewpager.indicator.TabPageIndicator;

import java.util.HashMap;
import java.util.List;

import smc.ng.activity.main.live.LivePagerAdapter;
import smc.ng.data.Public;
import smc.ng.data.pojo.live.SectionInfo;
import smc.ng.fristvideo.R;

/**
 * 精选Fragment
 */
public class LiveFragment extends Fragment {

	/**
	 * Root view inflated once and kept across onCreateView calls, so the pages and tabs already
	 * loaded survive view recreation.
	 */
	private View view;
	private GestureViewPager viewPager;
	private TabPageIndicator indicator;
	private LivePagerAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Only the first call inflates and starts the request; later calls return the cached view.
		if (view == null) {
			view = View.inflate(getActivity(), R.layout.fragment_live, null);
			initView();
			getSectionSubsectionList(4914);
		}

		// A view can have only one parent, so the cached view is detached from its old container
		// before the framework attaches it again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	private void initView() {
		viewPager = (GestureViewPager) view.findViewById(R.id.pager);
		// Keeps two pages alive on each side of the current one.
		viewPager.setOffscreenPageLimit(2);
		adapter = new LivePagerAdapter(getActivity().getSupportFragmentManager(), viewPager);
		viewPager.setAdapter(adapter);

		indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		indicator.setTextConfig(Public.textSize_30pt, true);
		indicator.setViewPager(viewPager);
		// Tab bar height is 7.74% of screen height, e.g. 1920 px gives 148.6, truncated to 148.
		indicator.getLayoutParams().height = (int) (Public.getScreenHeightPixels(getContext()) * 0.0774);
		indicator.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取二级栏目
	 */
	private void getSectionSubsectionList(int parentId) {

		QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
		httpUtil.setUrl(Public.getUrl("/pms-service/section/subsection_list"));
		HashMap<String, Object> entity_ = new HashMap<String, Object>();
		entity_.put("start", 0);
		// Asks for entries from offset 0 with a limit of 10000 in one call.
		entity_.put("limit", 10000);
		entity_.put("id", parentId);

		httpUtil.setEntity(entity_);
		httpUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null) {
					// The reply text is parsed as a JSON array of SectionInfo; a null or empty
					// list leaves the adapter untouched.
					List<SectionInfo> sectionInfos = Public.getGson().fromJson(reply.getReplyMsg().toString(), new TypeToken<List<SectionInfo>>() {
					}.getType());
					if (sectionInfos != null && sectionInfos.size() > 0) {
						adapter.setSectionInfos(sectionInfos);
						adapter.notifyDataSetChanged();
						viewPager.setCurrentItem(0, true);
						// The indicator is refreshed after the adapter so its tabs match the new
						// pages.
						indicator.notifyDataSetChanged();
					}
				}
			}
		});
	}

}
