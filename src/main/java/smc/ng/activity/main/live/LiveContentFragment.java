/*
 * Shows one live section as a pull-to-refresh channel list that loads ten items per request, and
 * starts playback through PlayerManager when an item is tapped. The page at pager position 0 also
 * gets a header with an endlessly looping, auto-advancing banner. The name and description under
 * the banner follow the current slide. onCreateView wires the listeners and starts the list
 * refresh. The page and totalCount fields are shared between the refresh/load-more callbacks and
 * the HTTP reply, which advances or rolls them back.
 */
package smc.ng.activity.main.live;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.image.QLAsyncImage.ImageCallback;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.gesture.GestureQLXListView;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.viewflow.CircleFlowIndicator;
import com.ng.custom.view.viewflow.ViewFlow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.data.pojo.live.SectionContent;
import smc.ng.data.pojo.live.SectionInfo;
import smc.ng.fristvideo.R;

/**
 * One instance per pager page; the view-side fields are rebuilt on every onCreateView.
 */
public class LiveContentFragment extends Fragment{
	
	private ViewFlow viewFlow;
	private CircleFlowIndicator indicator;
	private QLAsyncImage asyncImage;
	private List<SectionContent> bannerData;
	private BannerAdapter bannerAdapter;
	
	private GestureViewPager viewPager;
	private GestureQLXListView listView;
	private LiveContentAdapter contentAdapter;
	
	private SectionInfo sectionInfo;
	private TextView programName;
	private TextView programInfo;
	
	/**
	 * Zero-based index of the last requested 10-item page; onLoadMore raises it before the request
	 * and a failed reply lowers it again.
	 */
	private int page;
	/**
	 * Total reported by the last reply; compared with the loaded count to decide whether load-more
	 * stays enabled.
	 */
	private int totalCount;
	/**
	 * Index of this page in the pager; only 0 gets the banner header.
	 */
	private int position;
	/**
	 * Raw ViewFlow index, which can exceed the banner count because the banner adapter reports
	 * Integer.MAX_VALUE items.
	 */
	private int bannerPosition;// 当前显示的banner
	
	/**
	 * Needed when the system recreates the fragment; onCreateView then restores sectionInfo and
	 * position from the arguments.
	 */
	public LiveContentFragment(){
	}
	
	/**
	 * The values are kept in fields and also in the arguments bundle, so they survive recreation
	 * through the no-arg constructor.
	 */
	public LiveContentFragment(GestureViewPager viewPager, SectionInfo sectionInfo, int position){
		this.viewPager = viewPager;
		this.sectionInfo = sectionInfo;
		this.position = position;
		Bundle args = new Bundle();
		args.putSerializable("sectionInfo", sectionInfo);
		args.putInt("position", position);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(viewPager == null){// 系统重建时从参数恢复
			// After recreation the parent container is taken as the pager.
			viewPager = (GestureViewPager) container;
			sectionInfo = (SectionInfo) getArguments().getSerializable("sectionInfo");
			position = getArguments().getInt("position");
		}
		// Created per view and released in onDestroyView.
		asyncImage = new QLAsyncImage(getActivity());
		contentAdapter = new LiveContentAdapter(getActivity(), asyncImage);
		
		View contentView = View.inflate(getActivity(), R.layout.pager_live_content, null);
		
		listView = (GestureQLXListView) contentView.findViewById(R.id.list);
		
		if(position == 0){
			View header = View.inflate(getActivity(), R.layout.item_live_recommend, null);
			header.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The modulo maps the raw index back to a banner, e.g. with 3 banners index 7
					// plays banner 1.
					if(bannerData.size() != 0){
						PlayerManager.play(getActivity(), 4, sectionInfo.getId(), bannerData.get(bannerPosition % bannerData.size()).getId());
					}
				}
			});
			
			programName = (TextView) header.findViewById(R.id.program_name);
			programName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) programName.getLayoutParams();
			// Margins are set in raw pixels, not scaled by density.
			lp.setMargins(20, 20, 0, 0);
			programInfo = (TextView) header.findViewById(R.id.program_info);
			programInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			lp = (ViewGroup.MarginLayoutParams) programInfo.getLayoutParams();
			lp.setMargins(20, 15, 0, 0);
			TextView title = (TextView) header.findViewById(R.id.title);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
			lp = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
			lp.setMargins(20, 60, 0, 0);
			title.setCompoundDrawablePadding(5);
			title.setText("热门直播");
			
			viewFlow = ((ViewFlow) header.findViewById(R.id.viewflow));
			// The banner is registered as a gesture view with both the pager and the list, and
			// unregistered from both in onDestroyView.
			viewPager.addGesturesView(viewFlow);
			
			bannerData = new ArrayList<SectionContent>();
			bannerAdapter = new BannerAdapter();
			indicator = (CircleFlowIndicator) header.findViewById(R.id.indicator);
			indicator.setViewFlow(viewFlow);
			indicator.setPadding(0, 30, 0, 0);
			indicator.setVisibility(View.VISIBLE);
			
			// On failure the callback gets false and an empty list, so the banner stays without an
			// adapter.
			getBannerData(new Listener<Boolean,List<SectionContent>>() {
				
				@Override
				public void onCallBack(Boolean status, List<SectionContent> params) {
					if(status){
						bannerData.clear();
						bannerData.addAll(params);
						if(bannerData != null && bannerData.size() != 0){
							viewFlow.setFlowIndicator(indicator);
							viewFlow.setAdapter(bannerAdapter);
							// Side buffer matches the number of banners.
							viewFlow.setmSideBuffer(bannerData.size());
							viewFlow.setTimeSpan(4500);
							viewFlow.setSelection(bannerData.size()*1000);
							viewFlow.setSelection(0);
							viewFlow.stopAutoFlowTimer();
							viewFlow.startAutoFlowTimer();
							
							// Initial text comes from the first banner, since the switch listener
							// only fires on later switches.
							programName.setText(bannerData.get(0).getName());
							programInfo.setText(bannerData.get(0).getDescription());
							
							viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
								
								@Override
								public void onSwitched(View view, int position) {
									bannerPosition = position;
									if(position % bannerData.size() < bannerData.size()){
										programName.setText(bannerData.get(position % bannerData.size()).getName());
										programInfo.setText(bannerData.get(position % bannerData.size()).getDescription());
									}
								}
							});
							indicator.requestLayout();
						}
					}
				}
			});
			
			listView.addHeaderView(header);
			listView.addGesturesView(viewFlow);
		}
		
		listView.setAdapter(contentAdapter);
		listView.setXListViewListener(new QLXListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Resetting page makes the reply replace the list instead of appending.
				page = 0;
				getSectionContent(sectionInfo.getId(), 0, 10);
			}
			
			@Override
			public void onLoadMore() {
				page++;
				// Offset is page * 10, e.g. page 2 requests items 20 to 29.
				getSectionContent(sectionInfo.getId(), page * 10, 10);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Header rows count in list positions, so they are subtracted; a tap on the header
				// gives a negative index and is ignored here.
				position = position - listView.getHeaderViewsCount();
				if(position >= 0){
					PlayerManager.play(getActivity(), 4, sectionInfo.getId(), contentAdapter.getDatas().get(position).getId());
				}
			}
		});
		listView.startRefresh();
		
		return contentView;
	}
	
	@Override
	public void onDestroyView() {
		// viewFlow exists only on the position-0 page, so other pages skip the unregistering.
		if(viewFlow != null){
			viewPager.removeGesturesView(viewFlow);
			listView.removeGesturesView(viewFlow);
		}
		if(asyncImage != null){
			asyncImage.release();
		}
		super.onDestroyView();
	}
	
	/**
	 * Builds the query from sectionInfo and merges the reply into the adapter according to page.
	 */
	private void getSectionContent(final int id, final int start, final int limit){
		QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
		httpUtil.setName("获取" + sectionInfo.getSectionName() + "频道数据");
		httpUtil.setUrl(Public.getUrl("/pms-service/section/content_list"));
		
		HashMap<String,Object> entity = new HashMap<String, Object>();
		entity.put("start", start);
		entity.put("limit", limit);
		entity.put("portalId", Public.portalId);
		entity.put("id", id);
		entity.put("contentType", 4);
		entity.put("sort", sectionInfo.getRankingMode());
		// A value of "-1" leaves that filter out of the request.
		if(sectionInfo.getTags() !=null && !sectionInfo.getTags().equals("-1"))entity.put("tags", sectionInfo.getTags());
		if(sectionInfo.getArea() != null && !sectionInfo.getArea().equals("-1"))entity.put("area", sectionInfo.getArea());
		if(sectionInfo.getYear() != null && !sectionInfo.getYear().equals("-1"))entity.put("year", sectionInfo.getYear());
		
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply http) {
				if(http.getReplyMsg() != null){
					JSONObject object = QLJsonUtil.doJSONObject(http.getReplyMsg().toString());
					if(object != null){
						// A missing results field is parsed as an empty list.
						String results = QLJsonUtil.doString(object.get("results"), "[]");
						totalCount = QLJsonUtil.doInt(object.get("totalCount"));
						List<BroadcastChannel> datas = Public.getGson().fromJson(results, new TypeToken<List<BroadcastChannel>>() {}.getType());
						
						// Page 0 replaces the data; otherwise the new items are appended and datas
						// points at the whole list, so the loop and the count check below cover
						// every loaded item.
						if(page == 0){
							contentAdapter.setDatas(datas);
						}else{
							contentAdapter.getDatas().addAll(datas);
							datas = contentAdapter.getDatas();
						}
						for(int i=0; i<datas.size(); i++){
							BroadcastChannel info = datas.get(i);
							// Appends the current time as a query parameter, giving each
							// screenshot URL a new value on every load.
							info.setScreenshotURL(info.getScreenshotURL()+"?flag="+System.currentTimeMillis());
						}
						
						contentAdapter.setRadio(sectionInfo.getId() == 830);
						contentAdapter.notifyDataSetChanged();
						
						// E.g. totalCount 25 with 20 loaded keeps load-more on; with 25 loaded it
						// is turned off.
						if(totalCount > datas.size()){
							listView.setPullLoadEnable(true);
						}else{
							listView.setPullLoadEnable(false);
						}
					}else{
						// Unparsable reply: the page counter is rolled back so the next load-more
						// asks for the same offset again.
						page --;
					}
				}else if(page > 0){
					page --;
				}
				// Both stop calls run on every reply, whichever action started the request.
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}

	/**
	 * Fetches every banner of a fixed section in one request (limit 1000) and calls the listener
	 * with true and the list, or with false and an empty list.
	 */
	private void getBannerData(final Listener<Boolean,List<SectionContent>> listener){
		QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
		httpUtil.setName("直播推荐banner");
		httpUtil.setUrl(Public.getUrl("/pms-service/section/content_list?id=4922&start=0&limit=1000"));
		
		httpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply http) {
				List<SectionContent> datas = null;
				if(http.getReplyMsg() != null){
					JSONObject object = QLJsonUtil.doJSONObject(http.getReplyMsg().toString());
					if(object != null){
						String results = QLJsonUtil.doString(object.get("results"), "[]");
						Type listType = new TypeToken<List<SectionContent>>(){}.getType();
						datas = Public.getGson().fromJson(results, listType);
					}
				}
				if(datas != null){
					listener.onCallBack(true, datas);
				}else{
					listener.onCallBack(false, new ArrayList<SectionContent>());
				}
			}
		});
	}
	
	/**
	 * Endless banner adapter: each position maps to a banner by modulo, so the slides repeat.
	 */
	private class BannerAdapter extends BaseAdapter{
		
		private int imgWidth;
		
		public BannerAdapter(){
			// Images are requested at half the screen width.
			imgWidth = Public.getScreenWidthPixels(getActivity()) / 2;
		}
		
		@Override
		public int getCount() {
			// Integer.MAX_VALUE gives a looping flow while data exists; an empty list gives no
			// items.
			return bannerData != null && bannerData.size() != 0 ? Integer.MAX_VALUE : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SectionContent info = bannerData.get(position % bannerData.size());
			HashMap<String, View> tags = null;
			// The tag holds a map of child views; a view without it is inflated again.
			if(convertView == null || (tags = (HashMap<String, View>) convertView.getTag()) == null){
				convertView = View.inflate(getActivity(), R.layout.item_banner, null);
				
				tags = new HashMap<String, View>();
				tags.put("img", convertView.findViewById(R.id.img));
				
				convertView.setTag(tags);
			}
			final ImageView icon = (ImageView) tags.get("img");
			// A recycled view would otherwise keep the previous banner's image until the new one
			// loads.
			icon.setImageResource(R.drawable.img_nodata_loading_small);
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			asyncImage.loadImage(Public._addParamsToImageUrl(info.getHorizontalPic(), imgWidth, 0), new ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap imageBitmap, String _url) {
					if(imageBitmap != null){
						// The fit changes only after a bitmap arrives; a null bitmap leaves the
						// placeholder showing.
						icon.setScaleType(ImageView.ScaleType.FIT_XY);
						icon.setImageBitmap(imageBitmap);
					}
				}
			});
			return convertView;
		}
		
	}
	
}
