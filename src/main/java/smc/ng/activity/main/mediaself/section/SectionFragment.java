/*
 * Shows one section as a two-column staggered grid with an optional banner and, when hasSort is
 * set, a hot/new sort bar. Loading starts in getSectionList, which fetches the sub-sections, uses
 * showmode to decide which one is the banner and which holds the content, and then requests both.
 * For a page-1 load the two replies may come back in either order: the first one is parked in the
 * shared httpReply, and the second calls httpReply(banner, content) with both, which fills the
 * adapter and empties the slot. Load-more skips the banner and passes only content. Changing the
 * sort clears the adapter, reloads from page 1, and drops replies made under an older sort.
 */
package smc.ng.activity.main.mediaself.section;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.recyclerview.QLRecyclerView;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.fristvideo.R;

public class SectionFragment extends Fragment {
	private boolean hasSort;
	private int contentId;
	private int bannerId;
	private String sort;
	private GestureViewPager viewPager;
	private int page;
	private QLRecyclerView recyclerView;
	private VideoAdapter adapter;
	private QLAsyncImage asyncImage;
	private View sortPanel;
	private TextView btnHotList, btnNewList;
	/**
	 * Shared slot and lock that pairs the banner and content replies of a page-1 load; a non-null
	 * message means one half has already arrived.
	 */
	private QLHttpReply httpReply;
	
	/**
	 * Delegates with a null viewPager, so onCreateView sees null and restores hasSort and the id
	 * from the arguments.
	 */
	public SectionFragment() {
		this(false, 0, null);
	}
	
	/**
	 * Sort starts as play count descending, which matches the hot button. httpReply is created
	 * here so the lock exists before any request is made.
	 */
	public SectionFragment(boolean hasSort, int id, GestureViewPager viewPager) {
		this.hasSort = hasSort;
		contentId = id;
		this.viewPager = viewPager;
		sort = "playCount desc";
		httpReply = new QLHttpReply();
		Bundle args = new Bundle();
		args.putBoolean("hasSort", hasSort);
		args.putInt("id", id);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only hasSort and the id are restored; bannerId is worked out again by getSectionList,
		// and sort gets its default from the delegating constructor.
		if (viewPager == null) {// 系统重建时从参数恢复
			viewPager = (GestureViewPager) container;
			hasSort = getArguments().getBoolean("hasSort");
			contentId = getArguments().getInt("id");
		}
		asyncImage = new QLAsyncImage(getActivity());
		
		View view = View.inflate(getActivity(), R.layout.pager_mediaself_section, null);

		recyclerView = (QLRecyclerView) view.findViewById(R.id.list);
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
		
		adapter = new VideoAdapter(getActivity(), asyncImage);
		// Keeps the gesture view lists of both the grid and the pager in step with the banner
		// view: it is added when bound and removed when unbound.
		adapter.setOnBannerListener(new Listener<Boolean, View>() {
			@Override
			public void onCallBack(Boolean bind, View view) {
				if(bind) {
					recyclerView.addGesturesView(view);
					viewPager.addGesturesView(view);
				} else {
					recyclerView.removeGesturesView(view);
					viewPager.removeGesturesView(view);
				}
			}
		});
		recyclerView.setAdapter(adapter);
		
		recyclerView.addItemDecoration(adapter.new VideoItemDecoration(10));
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			private boolean overspeed;
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Once setLoadableImg(dy) returns false, overspeed stays set until the list goes
				// idle; then the skipped images are loaded 100 ms later and the flag is cleared.
				if(!overspeed && !adapter.setLoadableImg(dy)) {
					overspeed = true;
				}
				
				// The floating sort bar is shown once the banner's bottom edge is at or above the
				// bar's height. With an 80 px bar, a banner bottom at 60 shows it and at 200 hides
				// it; the visibility checks avoid redundant setVisibility calls.
				if(hasSort && adapter.getBannerPanel() != null) {
					if(adapter.getBannerPanel().getBottom() <= sortPanel.getHeight()) {
						if(sortPanel.getVisibility() != View.VISIBLE) {
							sortPanel.setVisibility(View.VISIBLE);
						}
					} else {
						if(sortPanel.getVisibility() == View.VISIBLE) {
							sortPanel.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
			
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if(newState == RecyclerView.SCROLL_STATE_IDLE && overspeed) {
					recyclerView.postDelayed(new Runnable() {
						@Override
						public void run() {
							adapter.loadOverspeedImg();
							overspeed = false;
						}
					}, 100);
				}
			}
		});
		// Refresh reloads the banner together with content page 1, so the two replies are paired
		// in httpReply.
		recyclerView.setQLRecyclerViewListener(new QLRecyclerView.QLRecyclerViewListener() {
			@Override
			public void onRefresh() {
				getSectionBannel();
				
				page = 1;
				getSectionContent(page, sort, false);
			}

			@Override
			public void onLoadMore() {
				// loadMore=true makes the reply skip the pairing slot, since no banner request is
				// in flight.
				page++;
				getSectionContent(page, sort, true);
			}
		});
		
		sortPanel = view.findViewById(R.id.sort_panel);
		
		// Each button is a quarter of the screen wide and the hot button is inset by one quarter;
		// a 1080 px screen gives 270 px buttons with the hot button starting at 270.
		int w = Public.getScreenWidthPixels(getActivity()) / 4;
		btnHotList = (TextView) sortPanel.findViewById(R.id.btn_hot_list);
		btnHotList.setOnClickListener(onClickListener);
		btnHotList.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		btnHotList.setText("最热");
		btnHotList.setPadding(0, 10, 0, 10);
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) btnHotList.getLayoutParams();
		layoutParams1.width = w;
		layoutParams1.setMargins(w, 20, 0, 20);

		btnNewList = (TextView) sortPanel.findViewById(R.id.btn_new_list);
		btnNewList.setOnClickListener(onClickListener);
		btnNewList.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		btnNewList.setText("最新");
		btnNewList.setPadding(0, 10, 0, 10);
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) btnNewList.getLayoutParams();
		layoutParams2.width = w;
		layoutParams2.setMargins(0, 20, 0, 20);
		
		// At this point contentId still holds the parent section id; getSectionList overwrites it
		// with the content sub-section id.
		getSectionList(contentId);
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// Takes the banner view out of both gesture lists so they do not keep a view from the
		// destroyed layout.
		asyncImage.release();
		View view = adapter.getBannerPanel();
		if(view != null) {
			recyclerView.removeGesturesView(view);
			viewPager.removeGesturesView(view);
		}
		
		super.onDestroyView();
	}
	
	/**
	 * Restyles both buttons, switches sort, clears the grid and reloads banner and page 1 as a
	 * pair; replies still pending for the old sort are dropped in getSectionContent.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_hot_list:
				btnHotList.setTextColor(Color.rgb(169, 120, 23));
				btnHotList.setBackgroundResource(R.drawable.shape_mediaself_btn_hot_list_press);
				btnNewList.setTextColor(Color.rgb(126, 126, 126));
				btnNewList.setBackgroundResource(R.drawable.shape_mediaself_btn_new_list_default);
				sort = "playCount desc";
				break;
			case R.id.btn_new_list:
				btnHotList.setTextColor(Color.rgb(126, 126, 126));
				btnHotList.setBackgroundResource(R.drawable.shape_mediaself_btn_hot_list_default);
				btnNewList.setTextColor(Color.rgb(169, 120, 23));
				btnNewList.setBackgroundResource(R.drawable.shape_mediaself_btn_new_list_press);
				sort = "createTime desc";
				break;
			}
			
			adapter.clearInfos();
			adapter.notifyDataSetChanged();
			
			getSectionBannel();
			
			page = 1;
			getSectionContent(page, sort, false);
		}
	};
	
	/**
	 * Limit 1000 fetches all sub-sections in one request.
	 */
	private void getSectionList(int id) {
		if(getContext() == null) {
			return;
		}
		
		QLHttpUtil httpUtil = new SMCHttpGet(getContext());
		httpUtil.setUrl(Public._getUrl("/topic-service/section/subList.to"));
		
		// 请求参数
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", 0);		// 从0开始
		entity.put("limit", 1000);	// limit
		entity.put("id", id);		// 栏目Id

		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if(reply == null) {
					return;
				}
				
				JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if(jsonObj != null) {
					String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
					List<SectionInfo> list = Public.getGson().fromJson(jsonStr, new TypeToken<List<SectionInfo>>(){}.getType());
					// Both a banner and a content sub-section are needed, so with fewer than two
					// entries nothing more is loaded.
					if(list.size() < 2) {
						return;
					}
					
					// A first entry with showmode 1 or 2 is the banner; otherwise the second entry
					// is the banner whatever its showmode. For [showmode 3 id 5, showmode 1 id 8],
					// bannerId becomes 8 and contentId becomes 5.
					if(1 == list.get(0).getShowmode() || 2 == list.get(0).getShowmode()) {
						bannerId = list.get(0).getId();
						contentId = list.get(1).getId();
					} else {
						bannerId = list.get(1).getId();
						contentId = list.get(0).getId();
					}
					
					getSectionBannel();
					
					page = 1;
					getSectionContent(page, sort, false);
				}
			}
		});
	}

	/**
	 * Uses the same endpoint as the content request but with bannerId, start 1 and limit 100.
	 */
	private void getSectionBannel() {
		if(getContext() == null) {
			return;
		}
		
		// 请求参数
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", 1);
		entity.put("limit", 100);		// limit
		entity.put("id", bannerId);		// 栏目Id
		
		QLHttpUtil httpUtil = new SMCHttpGet(getContext());
		httpUtil.setName("获取自媒体banner");
		httpUtil.setUrl(Public._getUrl("/topic-service/section/contentList.to"));
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				// Checking the slot and storing into it happen under one lock, so exactly one of
				// the two replies finds the other half waiting. When a content message is already
				// parked, this banner reply goes in as the first argument.
				synchronized(httpReply) {
					if(httpReply.getReplyMsg() != null) {
						// 如果收到另一个reply就做相应处理
						httpReply(reply, httpReply);
					} else {
						// 如果未收到另一个reply就存储改reply
						httpReply.setReplyMsg(reply.getReplyMsg());
					}
				}
			}
		});
	}

	private void getSectionContent(int start, final String sort, final boolean loadMore) {
		if(getContext() == null) {
			return;
		}
		
		// 请求参数
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", start);
		entity.put("limit", 10);		// limit
		entity.put("id", contentId);	// 栏目Id
		entity.put("sort", sort);		// 排序
		
		QLHttpUtil httpUtil = new SMCHttpGet(getContext());
		httpUtil.setName("获取栏目内容");
		httpUtil.setUrl(Public._getUrl("/topic-service/section/contentList.to"));
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(final QLHttpReply reply) {
				// Compares the sort captured when the request was made with the current one, so a
				// reply requested before a sort change is ignored.
				if(!sort.equals(SectionFragment.this.sort)) {
					// 如果sort不相同，就返回
					return;
				}
				
				if(loadMore) {
					httpReply(null, reply);
				} else {
					synchronized(httpReply) {
						// If the banner's message is parked, it is passed first and this reply
						// second, which matches httpReply(banner, content).
						if(httpReply.getReplyMsg() != null) {
							// 如果收到另一个reply就做相应处理
							httpReply(httpReply, reply);
						} else {
							// 如果未收到另一个reply就存储改reply
							httpReply.setReplyMsg(reply.getReplyMsg());
						}
					}
				}
			}
		});
	}
	
	/**
	 * reply1 is the banner and reply2 the content; either one may be null and is then skipped. The
	 * method ends by stopping both indicators and emptying the slot so the next pair starts fresh.
	 */
	private void httpReply(QLHttpReply reply1, QLHttpReply reply2) {
		if(reply1 != null) {
			JSONObject jsonObj = QLJsonUtil.doJSONObject(reply1.getReplyMsgAsString());
			if(jsonObj != null) {
				String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
				List<SectionContentInfo> list = Public.getGson().fromJson(jsonStr, new TypeToken<List<SectionContentInfo>>(){}.getType());
				
				// 没有banner时把排序栏固定在列表上方
				if(hasSort) {
					// With no banner, the sort bar stays visible and the grid is laid out below
					// it. The else branch checks the adapter's banner list before setBannerInfos
					// replaces it, and then lets the bar float again under control of the scroll
					// listener.
					if(list.isEmpty()) {
						sortPanel.setVisibility(View.VISIBLE);

						RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
						layoutParams1.addRule(RelativeLayout.BELOW, sortPanel.getId());
						recyclerView.setLayoutParams(recyclerView.getLayoutParams());
					} else if(!adapter.isBannerInfosEmpty()) {
						sortPanel.setVisibility(View.INVISIBLE);

						RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
						layoutParams1.removeRule(RelativeLayout.BELOW);
						recyclerView.setLayoutParams(recyclerView.getLayoutParams());
					}
				}
				
				adapter.setBannerInfos(list);
			}
		}
		
		if(reply2 != null) {
			JSONObject jsonObj = QLJsonUtil.doJSONObject(reply2.getReplyMsgAsString());
			if(jsonObj != null) {
				String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
				List<SectionContentInfo> list = Public.getGson().fromJson(jsonStr, new TypeToken<List<SectionContentInfo>>(){}.getType());

				// 10 is the page size, so a shorter page marks the end of the list.
				if(list.size() == 10) {
					recyclerView.setNoMore(false);
				} else {
					recyclerView.setNoMore(true);
				}
				
				if(1 == page) {
					adapter.setContentInfos(list);
				} else {
					adapter.addContentInfos(list);
					// The refreshed range starts one item before the appended ones: with 25 items
					// after adding 10, it covers 11 items from index 14.
					adapter.notifyItemRangeChanged(adapter.getItemCount() - list.size() - 1, list.size() + 1);
				}
			} else if(page > 1) {
				page--;
			}
		}
		
		recyclerView.stopRefresh();
		recyclerView.stopLoadMore();
		
		httpReply.setReplyMsg(null);
	}
}
