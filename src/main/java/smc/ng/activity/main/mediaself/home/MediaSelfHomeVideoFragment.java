/*
 * Shows a paged list of one user's videos, with optional "latest" and "hottest" sort tabs, and
 * loads pages from a remote API. The constructor stores the settings and copies type, user id and
 * the tab flag into the arguments bundle. When no player was given, onCreateView restores those
 * values from the bundle, builds the views and starts a refresh. RefreshListener, TabClickListener
 * and VideoCallback each receive this fragment. The float button is shown by getSelectedTitle and
 * hidden by getAnchorPoint.
 */
package smc.ng.activity.main.mediaself.home;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.http.ApiRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.image.AsyncImageLoader;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.listview.QLXListView;

import java.util.HashMap;

import smc.ng.R;
import smc.ng.data.AppConfig;
import smc.ng.data.manager.UserManager;
import smc.ng.player.concise.ListVideoPlayer;

public class MediaSelfHomeVideoFragment extends Fragment {
	/**
	 * Fixed at 8 by the constructor and never changed afterwards.
	 */
	private final int pageSize;
	int pageIndex;

	int type;
	String orderBy;
	private int userId;
	private boolean showSortTabs;
	private ListVideoPlayer player;

	TextView latestTab;
	TextView hotTab;

	QLXListView listView;
	VideoListAdapter videoAdapter;
	private View floatButton;
	private AsyncImageLoader imageLoader;
	private View.OnClickListener tabClickListener = new TabClickListener(this);

	/**
	 * The framework recreates fragments through this constructor; the null player sends
	 * onCreateView down its restore path.
	 */
	public MediaSelfHomeVideoFragment() {
		this(0, 0, false, null);
	}

	public MediaSelfHomeVideoFragment(int type, int uId, boolean showSortTabs, ListVideoPlayer player) {
		this.pageSize = 8;
		this.type = type;
		this.userId = uId;
		this.showSortTabs = showSortTabs;
		this.player = player;
		orderBy = "createTime desc";
		// Only type, userId and showSortTabs survive recreation. The player and orderBy do not, so
		// orderBy falls back to "createTime desc".
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putInt("userId", uId);
		args.putBoolean("showSortTabs", showSortTabs);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The container is cast to GestureViewPager, so this fragment must be hosted in one on
		// this path.
		if (player == null) {// 系统重建时从参数恢复
			player = new ListVideoPlayer(getActivity(), (GestureViewPager) container);
			type = getArguments().getInt("type");
			userId = getArguments().getInt("userId");
			showSortTabs = getArguments().getBoolean("showSortTabs");
		}
		imageLoader = new AsyncImageLoader(getActivity());
		View view = View.inflate(getActivity(), R.layout.concise_fragment_list_layout, null);
		if (showSortTabs) {
			latestTab = (TextView) view.findViewById(R.id.concise_sort_latest_tab);
			latestTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.tabTextSize);
			latestTab.setText("最新");
			latestTab.setOnClickListener(tabClickListener);
			hotTab = (TextView) view.findViewById(R.id.concise_sort_hot_tab);
			hotTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.tabTextSize);
			hotTab.setText("最热");
			hotTab.setOnClickListener(tabClickListener);
		} else {
			// With the tabs hidden, latestTab and hotTab stay null.
			view.findViewById(R.id.concise_sort_tabs).setVisibility(View.GONE);
		}

		videoAdapter = new VideoListAdapter(getActivity(), imageLoader, type, showSortTabs, player);
		listView = (QLXListView) view.findViewById(R.id.concise_view_list);
		listView.setAdapter(videoAdapter);
		listView.setXListViewListener(new RefreshListener(this));
		// Refreshes as soon as the view exists, so the list fills without any user action.
		listView.startRefresh();
		floatButton = view.findViewById(R.id.float_btn);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) floatButton.findViewById(R.id.float_btn_ic)
				.getLayoutParams();
		// Makes the icon a square one fifth of the screen width, e.g. 1080 px gives 216 by 216.
		params.width = AppConfig.getScreenWidth(getActivity()) / 5;
		params.height = params.width;
		return view;
	}

	/**
	 * The parameters shadow the fields of the same name, so these values win over the stored ones.
	 * The order used is also passed to the callback.
	 */
	final void loadVideos(final int pageIndex, final int pageSize, final String orderBy) {
		HttpRequest request = new ApiRequest(getActivity());
		request.setUrl(AppConfig.getApiUrl("/topic-service/original/getVideoInfoList.to"));
		request.setCache(false);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("type", type);
		map.put("start", pageIndex);
		map.put("limit", pageSize);
		map.put("orderBy", orderBy);
		// myId is sent only in the no-tabs mode.
		if (!showSortTabs) {
			map.put("myId", UserManager.getInstance().getUserId());
		}
		request.setParams(map);
		request.send(new VideoCallback(this, orderBy));
	}

	public String getSelectedTitle() {
		String title = videoAdapter.getSelectedTitle();
		// A null or empty title leaves the button as it was.
		if (!TextUtils.isEmpty(title))
			floatButton.setVisibility(View.VISIBLE);
		return title;
	}

	public void setEditMode(boolean isEdit) {
		videoAdapter.setEditMode(isEdit);
	}

	public Point getAnchorPoint() {
		floatButton.setVisibility(View.INVISIBLE);
		return videoAdapter.getAnchorPoint();
	}

	public int getType() {
		return type;
	}

	public void refreshList() {
		listView.startRefresh();
	}

	@Override
	public void onDestroyView() {
		// The loader is released before the view is torn down; onCreateView makes a new one each
		// time.
		imageLoader.release();
		super.onDestroyView();
	}
}
