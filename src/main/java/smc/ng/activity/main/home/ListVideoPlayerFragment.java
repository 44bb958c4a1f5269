/*
 * Shows a section's videos as a paged, pull-to-refresh list where each row has a poster, play
 * button, title, praise, comment and share controls. The list's refresh and load-more callbacks
 * first release any playing VideoPlayer, set the shared page counter and call getSectionContent,
 * whose reply either replaces (page 0) or extends the adapter's data and enables load-more only
 * while the server's totalCount exceeds the rows held. Row controls hand playback and full-screen
 * switching to the shared ListVideoPlayer, record praise through PraiseManager, and open section
 * and share screens.
 */
package smc.ng.activity.main.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.gesture.GestureQLXListView;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.listview.QLXListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.home.section.SectionActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.PraiseManager;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.data.pojo.ShareInfo;
import smc.ng.fristvideo.R;
import smc.ng.player.VideoPlayer;
import smc.ng.player.concise.ListVideoPlayer;

public class ListVideoPlayerFragment extends Fragment{
	
	public static final int SECTION_SHOW_MODE = 13;
	
	private GestureQLXListView videoList;
	private VideoAdapter videoAdapter;
	private ListVideoPlayer listVideoPlayer;
	
	private QLAsyncImage asyncImage;
	/**
	 * Half the screen width in pixels, passed to the image URL builder so posters are requested at
	 * that width.
	 */
	private int imgWidth;
	
	private SectionInfo sectionInfo;
	/**
	 * Zero-based index of the last requested page of 10 items; 0 makes the next reply replace the
	 * data, any other value appends to it.
	 */
	private int page;
	/**
	 * Total item count reported by the latest reply, compared with the loaded row count to decide
	 * whether load-more stays enabled.
	 */
	private int totalCount;
	
	public ListVideoPlayerFragment(){
	}
	
	/**
	 * The player is kept only in the field, while the section is also stored in the arguments so
	 * an instance rebuilt through the no-argument constructor can read it back in onCreateView.
	 */
	public ListVideoPlayerFragment(int pos,ListVideoPlayer listVideoPlayer,SectionInfo sectionInfo){
		this.listVideoPlayer = listVideoPlayer;
		this.sectionInfo = sectionInfo;
		Bundle args = new Bundle();
		args.putSerializable("sectionInfo", sectionInfo);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(listVideoPlayer == null){// 系统重建时从参数恢复
			// The container is cast to GestureViewPager, so this fragment must be hosted in one,
			// or the cast throws.
			listVideoPlayer = new ListVideoPlayer(getActivity(), (GestureViewPager) container);
			sectionInfo = (SectionInfo) getArguments().getSerializable("sectionInfo");
		}
		imgWidth = Public.getScreenWidthPixels(getActivity())/2;
		asyncImage = new QLAsyncImage(getActivity());
		View view = View.inflate(getActivity(), R.layout.pager_main_home_video_list, null);
		
		videoAdapter = new VideoAdapter();
		
		videoList = (GestureQLXListView) view.findViewById(R.id.video_list);
		videoList.setXListViewListener(new QLXListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Stops playback before the rows are replaced, since the player may be attached to
				// a row that is about to be rebound.
				if(!VideoPlayer.isRelease())VideoPlayer.release();
				page = 0;
				getSectionContent(sectionInfo.getId(), 1, 10);
			}
			
			@Override
			public void onLoadMore() {
				if(!VideoPlayer.isRelease())VideoPlayer.release();
				page++;
				// For example, after one load-more page is 1 and the request asks for start 10,
				// limit 10.
				getSectionContent(sectionInfo.getId(), page*10, 10);
			}
		});
		videoList.setAdapter(videoAdapter);
		videoList.startRefresh();
		
		View btnSection = view.findViewById(R.id.btn_section);
		btnSection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SectionActivity.class);
				intent.putExtra("parent", sectionInfo.isSectionParent());
				intent.putExtra("id", sectionInfo.getSectionId());
				startActivity(intent);
			}
		});
		RelativeLayout.LayoutParams porParams = (RelativeLayout.LayoutParams) btnSection.getLayoutParams();
		// Margins are raw pixels, not density-scaled.
		porParams.setMargins(20, 0, 0, 30);
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// Releases the image loader together with the view, before the base class tears the view
		// down.
		asyncImage.release();
		super.onDestroyView();
	}
	
	
	/**
	 * Sends a GET with start, limit, portal id and section id; the reply callback parses the
	 * result into the adapter and always ends the list's refresh and load-more indicators.
	 */
	private void getSectionContent(int id,int start,int limit){
		QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
		httpUtil.setUrl(Public._getUrl("/topic-service/section/contentList.to"));
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", start);
		entity.put("limit",limit);
		entity.put("portalId", Public.portalId);
		entity.put("id",id);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply reply) {
				if(reply.getReplyMsg() != null){
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg().toString());
					if(jsonObj != null){
						// A missing jsonObject field falls back to "[]", so the parse yields an
						// empty list instead of failing.
						String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"),"[]");
						totalCount = QLJsonUtil.doInt(jsonObj.get("totalCount"));
						
						List<SectionContentInfo> list = Public.getGson().fromJson(jsonStr, new TypeToken<List<SectionContentInfo>>(){}.getType());
						
						// Page 0 swaps in the parsed list itself, so later pages append into that
						// same list object.
						if(page == 0){
							videoAdapter.datas = list;
						}else{
							videoAdapter.datas.addAll(list);
						}
						
						videoAdapter.notifyDataSetChanged();
						
						// Example: totalCount 25; after pages 0 and 1 the adapter holds 20, so
						// load-more stays on; a third reply of 5 makes 25 and turns it off.
						if(totalCount > videoAdapter.datas.size()){
							videoList.setPullLoadEnable(true);
						}else{
							videoList.setPullLoadEnable(false);
						}
					}
				}

				// Runs even when the reply is empty or unparsable, so the list never stays stuck
				// in its loading state.
				videoList.stopRefresh();
				videoList.stopLoadMore();
			}
		});
	}
	
	/**
	 * Holds the loaded rows in datas, which the reply callback reassigns or appends to directly.
	 */
	private class VideoAdapter extends BaseAdapter{
		private List<SectionContentInfo> datas = new ArrayList<SectionContentInfo>();
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public SectionContentInfo getItem(int pos) {
			return datas.get(pos);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int pos, View convertView, final ViewGroup parent) {
			HashMap<String, View> tags = null;
			// A recycled view is reused only when it carries the tag map; otherwise a fresh row is
			// inflated, styled and its child views cached in a new map.
			if(convertView == null || (tags = (HashMap<String,View>) convertView.getTag()) == null){
				convertView = View.inflate(getActivity(), R.layout.item_main_video_list_fragment, null);
				convertView.setPadding(0, 0, 0, 30);
				
				convertView.findViewById(R.id.video_bar).setPadding(20, 0, 20, 0);
				
				TextView videoName = (TextView) convertView.findViewById(R.id.video_name);
				videoName.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
				
				View btnStart = convertView.findViewById(R.id.btn_start);
				// The play button carries the row's screen_parent container so its click handler
				// can give the player the place to draw into.
				btnStart.setTag(convertView.findViewById(R.id.screen_parent));
				
				tags = new HashMap<String,View>();
				tags.put("videoPoster", convertView.findViewById(R.id.video_poster));
				tags.put("btnStart", btnStart);
				tags.put("videoName", videoName);
				tags.put("btnPraise", convertView.findViewById(R.id.btn_praise));
				tags.put("btnComment", convertView.findViewById(R.id.btn_comment));
				tags.put("btnShare", convertView.findViewById(R.id.btn_share));
				convertView.setTag(tags);
			}
			
			// 设置数据
			final SectionContentInfo data = datas.get(pos);
			
			final ImageView videoPoster = (ImageView) tags.get("videoPoster");
			// Shows the placeholder first so a recycled row never briefly displays the previous
			// item's poster.
			videoPoster.setImageResource(R.drawable.img_nodata_loading_small);
			final String url = Public._addParamsToImageUrl(data.getCover(), imgWidth, 0);
			videoPoster.setTag(url);
			asyncImage.loadImage(url, new QLAsyncImage.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if (bitmap != null) {
						// The poster's tag holds the last URL bound to it, so a bitmap arriving
						// after the row was rebound to another item is ignored.
						if(url.equals(videoPoster.getTag())){
							videoPoster.setImageBitmap(bitmap);
						}
					}
				}
			});
			
			tags.get("btnStart").setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					// Hides the play button, then passes the row position, its screen container,
					// the list, the section id and the item's id and type to the player.
					v.setVisibility(View.INVISIBLE);
					listVideoPlayer.onStart(pos,(View) v.getTag(),(GestureQLXListView) parent,sectionInfo.getId(),datas.get(pos).getId(),datas.get(pos).getType());
				}
			});
			
			TextView videoName = (TextView) tags.get("videoName");
			videoName.setText(data.getName());
			videoName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listVideoPlayer.switchScreen(pos, sectionInfo.getId(),datas.get(pos).getId(),datas.get(pos).getType());
				}
			});
			
			final ImageView btnPraise = (ImageView) tags.get("btnPraise");
			// The praise lookup runs once per item; the query flag caches the result on the item
			// so later rebinds skip PraiseManager.
			if(!data.isQuery()){
				data.setQuery(true);
				data.setPraise(PraiseManager.getInstance().isPraise(data.getId(), data.getType()));
			}
			if (data.isPraise()) {
				btnPraise.setImageResource(R.drawable.btn_video_player_praise_press);
			} else {
				btnPraise.setImageResource(R.drawable.btn_video_player_praise_default);
			}
			btnPraise.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Handlers read datas.get(pos) at click time, so they see praise state set by
					// earlier clicks on the same item.
					if (datas.get(pos).isPraise()) {
						Toast.makeText(getActivity(), "此视频已点赞！", Toast.LENGTH_SHORT).show();
					} else {
						((ImageView) v).setImageResource(R.drawable.btn_video_player_praise_press);
						PraiseManager.getInstance().praiseContent(getActivity(), datas.get(pos).getId(), datas.get(pos).getType());
						// Marks the item praised locally so a second tap shows the toast instead
						// of praising again.
						datas.get(pos).setPraise(true);
					}
				}
			});
			
			tags.get("btnComment").setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listVideoPlayer.switchScreen(pos,sectionInfo.getId(), datas.get(pos).getId(),datas.get(pos).getType());
				}
			});
			
			tags.get("btnShare").setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Builds a ShareInfo from the clicked item and passes it to the share screen
					// as a JSON string extra.
					final SectionContentInfo data = datas.get(pos);
					
					Intent intent = new Intent(getActivity(),ShareActivity.class);
					
					ShareInfo shareInfo = new ShareInfo();
					shareInfo.setName(datas.get(pos).getName());
					shareInfo.setDescription(datas.get(pos).getDescription());
	    			shareInfo.setPoster(datas.get(pos).getCover());
	    			shareInfo.setUrl(data.getType(), data.getId(),data.getSectionId());					

	    			intent.putExtra("share_info",Public.getGson().toJson(shareInfo));	    			
	    			startActivity(intent);
					// Applies a slide-in-from-bottom animation with no exit animation for this
					// screen.
					getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
				}
			});

			return convertView;
		}
	}
}
