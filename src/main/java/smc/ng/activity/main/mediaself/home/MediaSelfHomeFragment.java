/*
 * Shows one user's self-media content as a paged list, fetching ten items per request over HTTP
 * and feeding them to MediaSelfHomeAdapter. Pull-to-refresh sets page to 1 and load-more
 * increments it; both release any active VideoPlayer before calling getMediaSelfContent. Its reply
 * callback fills in author details, then replaces or appends the adapter data and stops the list
 * indicators. Constructor values are also stored in the argument Bundle so that onCreateView can
 * restore them after the system recreates the fragment through the no-argument constructor.
 */
package smc.ng.activity.main.mediaself.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.listview.QLXListView;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.data.pojo.MediaSelfInfo;
import smc.ng.fristvideo.R;
import smc.ng.player.VideoPlayer;
import smc.ng.player.concise.ListVideoPlayer;

public class MediaSelfHomeFragment extends Fragment {

	/**
	 * Current page number, written by the list listeners and read again inside the HTTP reply
	 * callback.
	 */
	private int page;
	private MediaSelfHomeAdapter videoAdapter;
	private QLXListView videoList;
	private QLAsyncImage asyncImage;

	private int userId;
	private MediaSelfInfo mediaSelfInfo;
	private int contentType;
	private boolean visitor;
	private ListVideoPlayer listVideoPlayer;

	/**
	 * listVideoPlayer is kept only in the field and not in the Bundle, so after recreation
	 * onCreateView builds a new one.
	 */
	public MediaSelfHomeFragment(int contentType, int userId,
			MediaSelfInfo mediaSelfInfo, boolean visitor,
			ListVideoPlayer listVideoPlayer) {
		this.contentType = contentType;
		this.userId = userId;
		this.mediaSelfInfo = mediaSelfInfo;
		this.visitor = visitor;
		this.listVideoPlayer = listVideoPlayer;
		Bundle args = new Bundle();
		args.putInt("contentType", contentType);
		args.putInt("userId", userId);
		args.putSerializable("mediaSelfInfo", mediaSelfInfo);
		args.putBoolean("visitor", visitor);
		setArguments(args);
	}

	public MediaSelfHomeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null player marks a fragment built by the no-argument constructor; this path requires
		// the container to be a GestureViewPager, or the cast throws.
		if (listVideoPlayer == null) {// 系统重建时从参数恢复
			listVideoPlayer = new ListVideoPlayer(getActivity(), (GestureViewPager) container);
			contentType = getArguments().getInt("contentType");
			userId = getArguments().getInt("userId");
			mediaSelfInfo = (MediaSelfInfo) getArguments().getSerializable("mediaSelfInfo");
			visitor = getArguments().getBoolean("visitor");
		}
		asyncImage = new QLAsyncImage(getActivity());

		View view = View.inflate(getActivity(), R.layout.pager_mediaself_home,
				null);

		videoAdapter = new MediaSelfHomeAdapter(getActivity(), visitor,
				asyncImage, listVideoPlayer);
		videoList = (QLXListView) view.findViewById(R.id.video_list);
		videoList.setAdapter(videoAdapter);
		videoList.setXListViewListener(new QLXListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if(!VideoPlayer.isRelease()){
					VideoPlayer.release();
				}
				page = 1;
				getMediaSelfContent(page);
			}

			@Override
			public void onLoadMore() {
				if(!VideoPlayer.isRelease()){
					VideoPlayer.release();
				}
				page++;
				getMediaSelfContent(page);
			}
		});
		videoList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// When scrolling stops, image loading is enabled and the list redrawn so visible
				// rows fetch their images; while scrolling it is only disabled, with no redraw.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					videoAdapter.setLoadableImg(true);
					videoAdapter.notifyDataSetChanged();
					break;
				default:
					videoAdapter.setLoadableImg(false);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		videoList.startRefresh();
		View header = new View(getActivity());
		header.setBackgroundColor(0XFFF3F3F3);
		header.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 20));
		videoList.addHeaderView(header);
		videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The spacer header occupies list position 0, so with one header a click at
				// position 1 maps to adapter index 0; header clicks give a negative index and are
				// ignored.
				int index = position - videoList.getHeaderViewsCount();
				if (index < 0 || index >= videoAdapter.getCount()) {
					return;
				}
				MediaSelfContent content = videoAdapter.getItem(index);
				// Items play only when their status is 1 or their type is 3; all others do nothing
				// on click.
				if (1 == content.getStatus() || 3 == content.getType()) {
					PlayerManager.play(getContext(), content.getType(), 0,
							content.getId());
				}
			}

		});
		return view;
	}

	@Override
	public void onDestroyView() {
		// Releases the loader created in onCreateView, keeping its lifetime tied to the view.
		asyncImage.release();
		super.onDestroyView();
	}

	public void alterData(MediaSelfContent data) {
		videoAdapter.alterData(data);
	}

	public void deleteData(MediaSelfContent data) {
		videoAdapter.deleteData(data);
	}

	@SuppressWarnings("unchecked")
	private void getMediaSelfContent(final int start) {
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("userId", userId);
		entity.put("type", contentType);
		entity.put("start", start);
		entity.put("limit", 10);
		// myId is sent only when the owner views their own page, not for visitors.
		if (!visitor) {
			entity.put("myId", UserManager.getInstance().getUserId());
		}
		QLHttpUtil httpUtil = new SMCHttpGet(getContext());
		httpUtil.setName("获取自媒体内容");
		httpUtil.setUrl(Public._getUrl("/topic-service/original/getVideoInfoList.to"));
		httpUtil.setUseCache(false);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply
							.getReplyMsg().toString());
					if (jsonObj != null) {
						// A missing "jsonObject" entry falls back to "[]", which yields an empty
						// list.
						String jsonStr = QLJsonUtil.doString(
								jsonObj.get("jsonObject"), "[]");
						List<MediaSelfContent> list = Public.getGson()
								.fromJson(jsonStr,
										new TypeToken<List<MediaSelfContent>>() {
										}.getType());
						// A full page of 10 suggests more data, so load-more stays enabled; a page
						// of 7 disables it. When exactly 10 items remain, the next load returns an
						// empty page.
						if (list.size() == 10) {
							videoList.setPullLoadEnable(true);
						} else {
							videoList.setPullLoadEnable(false);
						}
						// For content type 3, each item's type is also forced to 3, which lets the
						// click handler play it whatever its status.
						if (3 == contentType) {
							for (MediaSelfContent content : list) {
								content.setUserName(mediaSelfInfo.getName());
								content.setUserImg(mediaSelfInfo.getHeadImg());
								content.setAutoName(mediaSelfInfo.getAuthName());
								content.setType(3);
							}
						} else {
							for (MediaSelfContent content : list) {
								content.setUserName(mediaSelfInfo.getName());
								content.setUserImg(mediaSelfInfo.getHeadImg());
								content.setAutoName(mediaSelfInfo.getAuthName());
							}
						}
						// Checks the page field rather than the start argument, so page 1 replaces
						// the data and any later page appends to it.
						if (page == 1) {
							videoAdapter.setDatas(list);
						} else {
							videoAdapter.addDatas(list);
						}
						videoAdapter.notifyDataSetChanged();
					}
				}
				// Runs even when the reply is empty or unparsable, so the refresh and load-more
				// indicators always stop.
				videoList.stopRefresh();
				videoList.stopLoadMore();
			}
		});
	}

}
