/*
 * Shows a paged list of media-self content loaded from the URL given at construction, with
 * pull-to-refresh and load-more both going through getMediaSelfContent. The page field is shared
 * state: refresh resets it to 1, load-more increments it, and the reply handler reads it to decide
 * whether to replace or append the adapter data. Any playing VideoPlayer is released before a new
 * page is requested, and image loading is paused while the user drags the list. Tapping a row
 * passes that item's type and id to PlayerManager.play.
 */
package smc.ng.activity.main.mediaself.section;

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
import com.ng.custom.util.network.QLHttpGet;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.view.gesture.GestureQLXListView;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.listview.QLXListView;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeAdapter;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.fristvideo.R;
import smc.ng.player.VideoPlayer;
import smc.ng.player.concise.ListVideoPlayer;

public class ContentFragment extends Fragment {
	private String url;
	private int page;
	private GestureQLXListView listView;
	private ListVideoPlayer listVideoPlayer;
	private MediaSelfHomeAdapter adapter;
	private QLAsyncImage asyncImage;
	
	public ContentFragment() {
	}
	
	/**
	 * The url is also copied into the arguments so a fragment recreated through the no-arg
	 * constructor can read it back in onCreateView; the player cannot go into a Bundle, so it is
	 * rebuilt instead.
	 */
	public ContentFragment(String url, ListVideoPlayer listVideoPlayer) {
		this.url = url;
		this.listVideoPlayer = listVideoPlayer;
		Bundle args = new Bundle();
		args.putString("url", url);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null player means the no-arg constructor was used, so the player is rebuilt here; the
		// cast requires the container to be a GestureViewPager.
		if (listVideoPlayer == null) {// 系统重建时从参数恢复
			listVideoPlayer = new ListVideoPlayer(getActivity(), (GestureViewPager) container);
			url = getArguments().getString("url");
		}
		asyncImage = new QLAsyncImage(getActivity());
		adapter = new MediaSelfHomeAdapter(getActivity(), true, asyncImage, listVideoPlayer);
		
		View view = View.inflate(getContext(), R.layout.pager_mediaself_content, null);
		listView = (GestureQLXListView) view.findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		listView.setXListViewListener(new QLXListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Playback is stopped before the list is reloaded, so no player stays attached to
				// rows whose data is about to change.
				if(!VideoPlayer.isRelease()) {
					VideoPlayer.release();
				}
				
				page = 1;
				getMediaSelfContent(page);
			}
			
			@Override
			public void onLoadMore() {
				if(!VideoPlayer.isRelease()) {
					VideoPlayer.release();
				}
				
				page++;
				getMediaSelfContent(page);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loads are switched off while the finger drags the list; on idle they are
				// switched back on and notifyDataSetChanged rebinds the visible rows so their
				// images load.
				switch(scrollState) {
				case SCROLL_STATE_TOUCH_SCROLL:
					adapter.setLoadableImg(false);
					break;
				case SCROLL_STATE_IDLE:
					adapter.setLoadableImg(true);
					adapter.notifyDataSetChanged();
					break;
				default:break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position counts header views, so they are subtracted to index the
				// adapter: with one header, position 1 maps to item 0.
				MediaSelfContent contentInfo = adapter.getItem(position - listView.getHeaderViewsCount());
				PlayerManager.play(ContentFragment.this.getContext(), contentInfo.getType(), 0, contentInfo.getId());
			}
		});
		listView.startRefresh();

		return view;
	}
	
	@Override
	public void onDestroyView() {
		// Pairs with the QLAsyncImage created in onCreateView, so each created view releases its
		// own loader.
		asyncImage.release();
		super.onDestroyView();
	}
	
	/**
	 * The start value sent is the 1-based page number, not an item offset, and each page holds up
	 * to 10 items.
	 */
	private void getMediaSelfContent(int start) {
		// 请求参数
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", start);
		entity.put("limit", 10);			// limit
		
		QLHttpUtil httpUtil = new QLHttpGet(getContext());
		httpUtil.setName("获取自媒体内容");
		httpUtil.setUrl(Public._getUrl(url));
		httpUtil.setUseCache(false);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if(jsonObj != null) {
					String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
					List<MediaSelfContent> list = Public.getGson().fromJson(jsonStr, new TypeToken<List<MediaSelfContent>>(){}.getType());
					
					// Only a full page of 10 keeps load-more enabled; a reply of 7 items switches
					// it off.
					if(list.size() == 10) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
					
					// The page field is read when the reply arrives, not the start argument, so
					// page 1 replaces the list and any later page is appended.
					if(page == 1) {
						adapter.setDatas(list);
					} else {
						adapter.addDatas(list);
					}
					adapter.notifyDataSetChanged();
				}
				
				// Both indicators are stopped even when the reply cannot be parsed, so the list
				// does not stay in its loading state.
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}
}
