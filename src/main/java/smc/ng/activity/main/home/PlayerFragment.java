/*
 * Shows one pager page of a home screen that plays a section's videos inline. The page has a video
 * surface with a poster and start button over it, a toolbar for praise, comment, share and section
 * switching, and a paged list of the section's contents below. Building the view requests page one
 * of the list, and the first reply creates the shared VideoInfo for item 0. loadData then fetches
 * that item's details by content type, which fills in the title, the poster and the playback URL.
 * List taps, the end of playback and the start button all work through VideoPlayer, whose listener
 * callbacks drive the overlays, the 500 ms progress handler and the saved play records. Only the
 * fragment whose position equals the pager's current item reacts to surface creation and rotation.
 */
package smc.ng.activity.main.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.image.QLAsyncImage.ImageCallback;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXListView.IXListViewListener;
import com.ng.custom.view.proportion.ProportionImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.AndroidFactory;
import smc.ng.activity.main.home.section.SectionActivity;
import smc.ng.activity.player.data.VideoInfo;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayRecordManager;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.PraiseManager;
import smc.ng.data.pojo.AudioInfo;
import smc.ng.data.pojo.DemandInfo;
import smc.ng.data.pojo.MediaSelfDemandInfo;
import smc.ng.data.pojo.MediaSelfVideoMedia;
import smc.ng.data.pojo.MediaSelfVideoPicture;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.data.pojo.ShareInfo;
import smc.ng.data.pojo.VideoMedia;
import smc.ng.data.pojo.VideoPicture;
import smc.ng.fristvideo.R;
import smc.ng.player.VideoPlayer;
import smc.ng.player.VitamioMediaPlayer;
import smc.ng.player.concise.MediaGestureListener;
import smc.ng.player.concise.VideoPlayerLandscape;
import smc.ng.player.concise.VideoPlayerPortrait;

public class PlayerFragment extends Fragment
{
	public static final int SECTION_SHOW_MODE=0x000c;
	
	/**
	 * Restored from getActivity() when the fragment is rebuilt by the system, since the
	 * constructor argument is lost then.
	 */
	private Context context;
	/**
	 * Index of this page inside viewPager; it is compared with getCurrentItem() so that only the
	 * visible page handles surface and rotation events.
	 */
	private int position;
	private SectionInfo sectionInfo;
	private GestureViewPager viewPager;

	/* views **************************************************************************/
	private ViewGroup videoScreenParent;
	private SurfaceView videoScreen;
	private ImageView videoPoster;
	private View btnStart;
	private TextView seekTime;
	private View videoLoadding;
	private TextView videoName;
	private ImageView btnPraise;
	private View btnSection;
	
	private QLXListView videoList;
	private VideoAdapter videoAdapter;
	
	private QLAsyncImage asyncImage;
	/* ************************************************************************* views */
	

	/* player **************************************************************************/
	private VideoPlayer videoPlayer;
	/**
	 * Null until the first page-one list reply arrives. After that the same instance is reused
	 * through resetData for every selected item, and the click handler treats null as "nothing
	 * loaded yet".
	 */
	private VideoInfo videoInfo;
	private VideoPlayerPortrait videoPlayerPortrait;
	private VideoPlayerLandscape videoPlayerLandscape;
	private MediaGestureListener mediaGestureListener;
	/**
	 * Index into videoAdapter.datas of the item being shown, already adjusted for list header
	 * rows. It is used to ignore re-taps on the same row and to pick the next item when playback
	 * completes.
	 */
	private int selectedVideo;
	/**
	 * 1-based page counter sent as the start parameter of the list request. Refresh resets it to
	 * 1, load more increments it, and a failed later page steps it back.
	 */
	private int page;
	/* ************************************************************************** player */

	public PlayerFragment(Context context, int position, GestureViewPager viewPager, SectionInfo sectionInfo)
	{
		// Keeps the live references and also copies position and section into the arguments
		// bundle. When the system recreates the fragment through the empty constructor, only the
		// arguments survive.
		this.context = context;
		this.position = position;
		this.sectionInfo = sectionInfo;
		this.viewPager = viewPager;
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putSerializable("sectionInfo", sectionInfo);
		setArguments(args);
	}
	
	/**
	 * Used by the framework on recreation; all fields stay null until onCreateView restores them
	 * from the arguments.
	 */
	public PlayerFragment()
	{
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (viewPager == null) {// 系统重建时从参数恢复
			context = getActivity();
			// The container is cast to GestureViewPager, so this restore path depends on the
			// fragment being hosted directly by that pager.
			viewPager = (GestureViewPager) container;
			position = getArguments().getInt("position");
			sectionInfo = (SectionInfo) getArguments().getSerializable("sectionInfo");
		}
		
		asyncImage = new QLAsyncImage(getActivity());
		// The player reports its state changes back through onVideoPlayerListener, which is where
		// the surface, listeners and overlays are wired to each new media player.
		videoPlayer = new VideoPlayer(getActivity(), onVideoPlayerListener);
		View view = View.inflate(getActivity(), R.layout.pager_main_home_player, null);
		
		// 视频区域 ****************************************************************************/
		videoScreenParent = (ViewGroup) view.findViewById(R.id.video_screen_parent);
		// Inline size is the full screen width by the player's portrait surface height;
		// setLayout(1) reapplies the same size when returning to portrait.
		videoScreenParent.setLayoutParams(new LinearLayout.LayoutParams(videoPlayer.getScreenWidth(), videoPlayer.getSurfaceHeightAtPortrait()));
		// Registers the video area with the pager so gestures there can be handled by it;
		// onDestroyView unregisters it.
		viewPager.addGesturesView(videoScreenParent);
		
		videoScreen = (SurfaceView) view.findViewById(R.id.video_screen);
		videoScreen.getHolder().setFormat(PixelFormat.RGBA_8888);	// 设置surface像素格式
		videoScreen.getHolder().addCallback(new Callback()
		{
			@Override
			public void surfaceDestroyed(SurfaceHolder holder)
			{
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder)
			{
				// Pages that are not the current pager item ignore the new surface. The active
				// page reattaches the display and resumes playback unless the user paused it.
				if(viewPager.getCurrentItem() == position)
				{
					videoPlayer.onSwitchScreen();
					if(videoPlayer.isActivity())
					{
						videoPlayer.setDisplay(holder);	// 回退视频界面
						if(!videoPlayer.isUserPause())
							videoPlayer.onPlay();	// 播放视频
						// 暂停状态下把当前帧绘制到surface上
						if(videoPlayer.isPause())
						{
							// When paused, the current frame is drawn onto the new surface by
							// hand, so the paused picture still shows after the surface is
							// recreated.
							Canvas canvas = holder.lockCanvas();
							canvas.drawBitmap(videoPlayer.getCurrentFrame(), videoScreen.getLeft(), videoScreen.getTop(), new Paint());
							holder.unlockCanvasAndPost(canvas);
						}
					}
				}
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
			{
			}
		});
		
		videoPoster = (ImageView) view.findViewById(R.id.video_poster);
		
		btnStart = view.findViewById(R.id.btn_start);
		btnStart.setOnClickListener(onClickListener);
		
		seekTime = (TextView) view.findViewById(R.id.seek_time);
		
		videoLoadding = view.findViewById(R.id.video_loadding);
		LayoutParams params = videoLoadding.getLayoutParams();
		// The spinner is a square 30% of the portrait surface height, e.g. a 600 px surface gives
		// a 180 x 180 spinner.
		params.width = (int) ((videoPlayer.getSurfaceHeightAtPortrait() * 0.3));
		params.height = params.width;
		// 播放工具条 ****************************************************************************/
		view.findViewById(R.id.video_bar).setPadding(20, 0, 20, 0);
		videoName = (TextView) view.findViewById(R.id.video_bar).findViewById(R.id.video_name);
		videoName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		videoName.setOnClickListener(onClickListener);
		
		btnPraise = (ImageView) view.findViewById(R.id.btn_praise);
		btnPraise.setOnClickListener(onClickListener);
		
		view.findViewById(R.id.btn_comment).setOnClickListener(onClickListener);
		view.findViewById(R.id.btn_share).setOnClickListener(onClickListener);
		// ************************************************************************* 播放工具条 /
		
		// 视频列表 ****************************************************************************/
		videoAdapter = new VideoAdapter();
		
		videoList = (QLXListView) view.findViewById(R.id.video_list);
		// Both callbacks ask for 10 items. The reply handler compares the returned count with 10
		// to decide whether load more stays enabled.
		videoList.setXListViewListener(new IXListViewListener()
		{
			@Override
			public void onRefresh()
			{
				page = 1;
				getSectionContent(page, 10);
			}

			@Override
			public void onLoadMore()
			{
				page++;
				getSectionContent(page, 10);
			}
		});
		videoList.setOnItemClickListener(new OnItemClickListener()
		{
			// Captured once when the listener is created. List positions include header rows, so
			// with one header, row 3 becomes item 2.
			private int headerCount = videoList.getHeaderViewsCount();
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 切换到选中的视频
				position -= headerCount;
				if(position != selectedVideo)
				{
					// The outgoing item's progress is saved before onReset tears down playback,
					// because resetData then replaces the play record info.
					saveCurrentPosition();
					
					// The portrait seek bar is shown only while the poster is hidden, that is,
					// during playback, so it is animated away only in that case.
					if(videoPoster.getVisibility() != View.VISIBLE)
						videoPlayerPortrait.hideSeekBarAnim();
					videoPlayer.onReset(true);
					selectedVideo = position;
					
					// loadData(false) fetches the new item's details without starting playback.
					// The spinner, the start button and the placeholder poster mark the pending
					// state until the poster image arrives.
					videoInfo.resetData(sectionInfo.getId(), videoAdapter.getItem(position).getId(), videoAdapter.getItem(position).getType());
					loadData(false);
					videoLoadding.setVisibility(View.VISIBLE);
					if(btnStart.getVisibility() != View.VISIBLE) btnStart.setVisibility(View.VISIBLE);
					videoPoster.setImageResource(R.drawable.img_nodata_loading_small);
				}
			}
		});
		videoList.setAdapter(videoAdapter);
		// Fires onRefresh, so the first page request starts as soon as the view is built.
		videoList.startRefresh();
		// ************************************************************************* 视频列表 /
		
		// 播放器 ****************************************************************************/
		videoPlayerPortrait = new VideoPlayerPortrait(videoPlayer, view.findViewById(R.id.video_player_portrait), seekTime);
		// The portrait seek bar starts hidden and is shown by onPrepared once playback actually
		// starts.
		videoPlayerPortrait.hideSeekBar();
		videoPlayerLandscape = new VideoPlayerLandscape(videoPlayer, view.findViewById(R.id.video_player_landscape), seekTime);
		mediaGestureListener = new MediaGestureListener(getActivity(), videoPlayer, videoPlayerPortrait, videoPlayerLandscape, seekTime);
		
		// Touches on the video area go to the gesture listener, which drives both overlays and the
		// seekTime label.
		videoScreenParent.setOnTouchListener(mediaGestureListener.getOnTouchListener());
		// ************************************************************************* 播放器 /
		
		// 频道切换按钮 ****************************************************************************/
		if(sectionInfo.isSection())
		{
			// btnSection is only looked up for sections, which is why each later use of it is
			// guarded by isSection().
			btnSection = view.findViewById(R.id.btn_section);
			btnSection.setOnClickListener(onClickListener);
			((RelativeLayout.LayoutParams) btnSection.getLayoutParams()).setMargins(20, 0, 0, 30);
		}
		
		return view;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Pages that are not currently shown ignore rotation. The active page swaps the portrait
		// and landscape overlays, hides the section button in landscape, and resizes the surface
		// through setLayout.
		if(viewPager.getCurrentItem() == position)
		{
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
			{
				if(sectionInfo.isSection())
					btnSection.setVisibility(View.VISIBLE);
				
				videoPlayerPortrait.setVisibility(View.VISIBLE);
				videoPlayerLandscape.setVisibility(View.GONE);
				
				setLayout(1);
				videoPlayerPortrait.showSeekBar(true);
			}
			else if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
			{
				if(sectionInfo.isSection())
					btnSection.setVisibility(View.INVISIBLE);
				
				videoPlayerLandscape.setVisibility(View.VISIBLE);
				videoPlayerPortrait.setVisibility(View.GONE);
				
				setLayout(13);
				videoPlayerLandscape.showSeekBar(true);
			}
		}
	}
	
	@Override
	public void onDestroyView()
	{
		// Stops the progress loop and drops any queued tick before the player is destroyed and the
		// gesture view is unregistered.
		advance = false;
		handler.removeMessages(0x0003);
		videoPlayer.onDestroy();
		viewPager.removeGesturesView(videoScreenParent);
		asyncImage.release();
		super.onDestroyView();
	}
	
	/***************************************************************************************
	 * 获取栏目内容列表
	 *
	 * @param start
	 * @param limit
	 ***************************************************************************************/
	private void getSectionContent(int start, int limit)
	{
		// start carries the page number (1, 2, ...), not an item offset.
		QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
		httpUtil.setUrl(Public._getUrl("/topic-service/section/contentList.to"));
		
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", start);
		entity.put("limit", limit);
		entity.put("id", sectionInfo.getId());
		httpUtil.setEntity(entity);
		
		httpUtil.startConnection(new QLHttpResult()
		{
			@Override
			public void reply(QLHttpReply reply)
			{
				if (reply.getReplyMsg() != null)
				{
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg().toString());
					
					if (jsonObj != null)
					{
						// A missing jsonObject field falls back to "[]", which parses to an empty
						// list.
						String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
						
						List<SectionContentInfo> list = Public.getGson().fromJson(jsonStr, new TypeToken<List<SectionContentInfo>>() {}.getType());
						
						// A full page of 10 means more may follow; any shorter page disables
						// pulling for more.
						if(list.size() == 10)
							videoList.setPullLoadEnable(true);
						else
							videoList.setPullLoadEnable(false);
						
						// Page one replaces the adapter data and later pages append to it.
						if(page == 1)
						{
							videoAdapter.datas = list;
							// 在此处进行初始化视频播放信息，只需要初始化一次即可
							if(videoInfo == null)
							{
								// Only the first page-one reply creates VideoInfo for item 0. A
								// later pull-to-refresh keeps the current selection and player
								// state.
								selectedVideo = 0;
								SectionContentInfo data = list.get(selectedVideo);
								videoInfo = new VideoInfo(AndroidFactory.getApplicationContext(), sectionInfo.getId(), data.getId(), data.getType());
								loadData(false);
							}
						}
						else
							videoAdapter.datas.addAll(list);
						
						videoAdapter.notifyDataSetChanged();
					}
					else if(page > 1)
						page--;
				}
				else if(page > 1)
					page--;

				// A failed or unparsable reply steps a later page back (e.g. 3 to 2), so the next
				// load more asks for the same page again; page 1 is never decremented. Both list
				// spinners are stopped whatever the outcome.
				videoList.stopRefresh();
				videoList.stopLoadMore();
			}
		});
	}
	/*************************************************************************************** 获取栏目内容列表*/
	
	/***************************************************************************************
	 * 加载控件信息
	 *
	 * @param autoPlay	开始播放视频
	 ***************************************************************************************/
	private void loadData(boolean autoPlay)
	{
		//视频点赞信息
		if(PraiseManager.getInstance().isPraise(videoInfo.getVideoId(), videoInfo.getVideoType()))
			btnPraise.setImageResource(R.drawable.btn_video_player_praise_press);
		else
			btnPraise.setImageResource(R.drawable.btn_video_player_praise_default);
		
		// The content type chooses the detail request: types 1 and 2 go to getMediaSelf, 111 to
		// getVideoInfo and 112 to getAudioIofo. Any other type sends no request.
		switch (videoInfo.getVideoType())
		{
			case 1:
			case 2:
				getMediaSelf(autoPlay);
				break;
			case 111:
				getVideoInfo(autoPlay);
				break;
			case 112:
				getAudioIofo(autoPlay);
				break;
		}
	}
	
	/**
	 * Requests the details of a type 111 item. It builds the clarity list from the media entries,
	 * picks a poster, stores the DemandInfo in videoInfo and sets both title views. Playback is
	 * started here only when autoPlay is set.
	 */
	private void getVideoInfo(final boolean autoPlay)
	{
		QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
		httpUtil.setName("获取单个视频信息");
		httpUtil.setUrl(Public._getUrl("/topic-service/section/getContentDetail.to"));
		
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("contentId", videoInfo.getVideoId());
		entity.put("contentType", videoInfo.getVideoType());
		httpUtil.setEntity(entity);
		
		httpUtil.startConnection(new QLHttpResult()
		{
			@Override
			public void reply(QLHttpReply reply)
			{
				if (reply.getReplyMsg() != null)
				{
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					
					if(jsonObj != null)
					{
						String jsonStr = QLJsonUtil.doString(jsonObj.get("parameterMap"), "");
						
						if(!TextUtils.isEmpty(jsonStr))
						{
							DemandInfo demandInfo = Public.getGson().fromJson(jsonStr, DemandInfo.class);
							
							if(demandInfo != null)
							{
								// 清晰度
								List<Map<String, String>> ress = new ArrayList<Map<String, String>>();
								// Each media entry becomes a name/url map for the clarity adapter.
								// The playback URL is then read back from that adapter, and it
								// stays unchanged when there are no entries.
								for (VideoMedia res : demandInfo.getContentMediaList())
								{
									Map<String, String> map = new HashMap<String, String>();
									map.put("name", res.getMediausagedesc());
									map.put("url", res.getVisitpath());
									ress.add(map);
								}
								videoInfo.setClarityAdapter(ress);
								if(!ress.isEmpty())
									videoInfo.setUrl(videoInfo.getClarityAdapter().getVideoUrl());
								
								// 横向图片  +  视频封面
								String imgUrl = null;
								List<VideoPicture> lists = demandInfo.getContentPictureList();
								// The loop stops at the picture labelled as the main poster.
								// Without one, imgUrl ends as the last picture's path, and it
								// stays null for an empty list.
								for (VideoPicture pic : lists)
								{
									if(pic.getDpusagedesc() != null && pic.getDpusagedesc().equals("主海报"))
									{
										imgUrl = pic.getVisitpath();
										break;
									}
									imgUrl = pic.getVisitpath();
								}
								// show is !autoPlay, so during auto-advance the poster is not made
								// visible, because playback starts as soon as the details are in.
								loadVideoPoster(!autoPlay, imgUrl);
								demandInfo.setHorizontalPic(imgUrl);
								videoInfo.setDemandInfo(demandInfo);
								
								// 点播名称
								videoName.setText(videoInfo.getDemandInfo().getContentInfo().getName());
								// 在全屏播放视频时也会加载这里的名字
								videoPlayerLandscape.setVideoName(videoInfo.getDemandInfo().getContentInfo().getName());
								
								if(autoPlay)
									videoPlayer.onPlay();
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Sends the same detail request for a type 112 item. The audio's single source URL becomes a
	 * one-entry clarity list with an empty name, and its cover becomes the poster.
	 */
	private void getAudioIofo(final boolean autoPlay)
	{
		QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
		httpUtil.setName("获取单个音频信息");
		httpUtil.setUrl(Public._getUrl("/topic-service/section/getContentDetail.to"));
		
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("contentId", videoInfo.getVideoId());
		entity.put("contentType", videoInfo.getVideoType());
		httpUtil.setEntity(entity);
		
		httpUtil.startConnection(new QLHttpResult()
		{
			@Override
			public void reply(QLHttpReply reply)
			{
				if(reply != null)
				{
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					
					if(jsonObj != null)
					{
						// For audio, the details sit one level deeper: under parameterMap, then
						// contentInfo.
						jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));
						
						if(jsonObj != null)
						{
							String jsonStr = QLJsonUtil.doString(jsonObj.get("contentInfo"), "");
							
							AudioInfo audioInfo = Public.getGson().fromJson(jsonStr, AudioInfo.class);
							
							// 清晰度
							List<Map<String, String>> ress = new ArrayList<Map<String, String>>();
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", "");
							map.put("url", audioInfo.getSourceurl());
							ress.add(map);
							videoInfo.setClarityAdapter(ress);
							if(!ress.isEmpty())
								videoInfo.setUrl(videoInfo.getClarityAdapter().getVideoUrl());
							
							// 视频封面
							loadVideoPoster(!autoPlay, audioInfo.getCover());
							
							videoInfo.setAudioInfo(audioInfo);
							
							// 点播名称
							videoName.setText(videoInfo.getAudioInfo().getName());
							// 在全屏播放音频时也会加载这里的名字
							videoPlayerLandscape.setVideoName(videoInfo.getAudioInfo().getName());
							
							if(autoPlay)
								videoPlayer.onPlay();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Sends the same detail request for types 1 and 2 and parses the reply as MediaSelfDemandInfo;
	 * titles for the two types come from different objects below.
	 */
	private void getMediaSelf(final boolean autoPlay)
	{
		QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
		httpUtil.setName("获取自媒体信息");
		httpUtil.setUrl(Public._getUrl("/topic-service/section/getContentDetail.to"));
		
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("contentId", videoInfo.getVideoId());
		entity.put("contentType", videoInfo.getVideoType());
		httpUtil.setEntity(entity);
		
		httpUtil.startConnection(new QLHttpResult()
		{
			@Override
			public void reply(QLHttpReply reply)
			{
				if(reply != null)
				{
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					
					if(jsonObj != null)
					{
						String jsonStr = QLJsonUtil.doString(jsonObj.get("parameterMap"), "");
						
						if(!TextUtils.isEmpty(jsonStr))
						{
							MediaSelfDemandInfo demandInfo = Public.getGson().fromJson(jsonStr, MediaSelfDemandInfo.class);
							
							if(demandInfo != null)
							{
								// 清晰度
								List<Map<String, String>> ress = new ArrayList<Map<String, String>>();
								for (MediaSelfVideoMedia res : demandInfo.getContentMediaList())
								{
									Map<String, String> map = new HashMap<String, String>();
									map.put("name", res.getMediausagedesc());
									map.put("url", res.getVisitpath());
									ress.add(map);
								}
								videoInfo.setClarityAdapter(ress);
								if(!ress.isEmpty())
									videoInfo.setUrl(videoInfo.getClarityAdapter().getVideoUrl());
								
								// 横向图片  +  视频封面
								String imgUrl = null;
								List<MediaSelfVideoPicture> lists = demandInfo.getContentPictureList();
								// Takes the first picture with a non-empty path. If none has one,
								// imgUrl ends as the last picture's empty path.
								for (MediaSelfVideoPicture pic : lists)
								{
									if(!TextUtils.isEmpty(pic.getVisitpath()))
									{
										imgUrl = pic.getVisitpath();
										break;
									}
									imgUrl = pic.getVisitpath();
								}
								loadVideoPoster(!autoPlay, imgUrl);
								demandInfo.setHorizontalPic(imgUrl);
								videoInfo.setMediaSelfDemandInfo(demandInfo);
								
								// 点播名称
								switch (videoInfo.getVideoType())
								{
									// Type 1 reads its name from the content info; type 2 reads it
									// from the album info held by videoInfo.
									case 1:
										videoName.setText(videoInfo.getMediaSelfDemandInfo().getContentInfo().getName());
										videoPlayerLandscape.setVideoName(videoInfo.getMediaSelfDemandInfo().getContentInfo().getName());
										break;
									case 2:
										videoName.setText(videoInfo.getMediaSelfAlbumInfo().getName());
										videoPlayerLandscape.setVideoName(videoInfo.getMediaSelfAlbumInfo().getName());
										break;
								}
								
								if(autoPlay)
									videoPlayer.onPlay();
							}
						}
					}
				}
			}
		});
	}
	
	private void loadVideoPoster(final boolean show, String imgUrl)
	{
		// The poster is requested at half the screen width, with 0 passed as the height parameter.
		final String url = Public._addParamsToImageUrl(imgUrl, Public.getScreenWidthPixels(context) / 2, 0);
		asyncImage.loadImage(url, new ImageCallback()
		{
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl)
			{
				// Only a bitmap whose URL matches this request is used. Until one arrives, the
				// spinner stays visible and the start button ignores taps.
				if(bitmap != null && imageUrl.equals(url))
				{
					videoLoadding.setVisibility(View.INVISIBLE);
					
					if(show && videoPoster.getVisibility() != View.VISIBLE)
						videoPoster.setVisibility(View.VISIBLE);
					
					videoPoster.setImageBitmap(bitmap);
				}
			}
		});
	}
	/*************************************************************************************** 加载控件信息*/
	
	/***************************************************************************************
	 * 保存视屏播放信息
	 ***************************************************************************************/
	private void saveCurrentPosition()	// 保存视频当前播放位置、视频总时长和观看时间
	{
		// Nothing is saved for type 4 or when the player has no active session. Otherwise the
		// watch time, current position and total duration go to PlayRecordManager.
		if(videoInfo.getVideoType() != 4 && videoPlayer.isActivity())
		{
			PlayRecordInfo info = videoInfo.getPlayRecordInfo();
			info.setWatchTime(Public.currentTimeMillis());
			info.setWatchDuration(videoPlayer.getCurrentPosition());
			info.setVideoDuration(videoPlayer.getDuration());
			PlayRecordManager.getInstance().save(info);
		}
	}
	/*************************************************************************************** 保存视屏播放信息*/
	
	private VitamioMediaPlayer.OnPreparedListener onPreparedListener = new VitamioMediaPlayer.OnPreparedListener()
	{
		@Override
		public void onPrepared(VitamioMediaPlayer mp)
		{
			videoPoster.setVisibility(View.INVISIBLE);
			
			// A non-zero stored position is resumed with a toast; 0 starts from the beginning.
			long playRecord = videoInfo.getPlayRecord();
			if(playRecord != 0)
			{
				mp.seekTo(playRecord);
				Toast.makeText(context, "恢复到上次播放位置！", Toast.LENGTH_LONG).show();
			}
			mp.start();
			
			// The layout follows whichever overlay is visible: landscape gets the full-screen size
			// (13), portrait the inline size (1), and that overlay's seek bar is shown.
			if(videoPlayerLandscape.getVisibility() == View.VISIBLE)
			{
				setLayout(13);
				videoPlayerLandscape.showSeekBar(true);
			}
			else
			{
				setLayout(1);
				videoPlayerPortrait.showSeekBar(true);
			}
		}
	};
	
	/***************************************************************************************
	 * 视频播放完成后自动播放下一个视频
	 ***************************************************************************************/
	private final VitamioMediaPlayer.OnCompletionListener onCompletionListener = new VitamioMediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(VitamioMediaPlayer mp)
		{
			// Auto-advance happens only when the player reports no error and Public.networkType
			// equals 1. Otherwise playback stops and the poster and start button return.
			if(!videoPlayer.isError(false) && 1 == Public.networkType)
			{
				// The index wraps around: with 5 items, finishing item 4 selects 0, and finishing
				// item 2 selects 3.
				if(selectedVideo >= videoAdapter.datas.size() - 1)
					selectedVideo = 0;
				else
					selectedVideo++;
				
				videoPlayer.onReset(true);
				
				// 保存播放完成的记录位置信息
				PlayRecordInfo info = videoInfo.getPlayRecordInfo();
				info.setWatchTime(Public.currentTimeMillis());
				info.setComplete(true);
				PlayRecordManager.getInstance().save(info);
				
				videoInfo.resetData(sectionInfo.getId(), videoAdapter.getItem(selectedVideo).getId(), videoAdapter.getItem(selectedVideo).getType());
				loadData(true);
				videoLoadding.setVisibility(View.VISIBLE);
			}
			else
			{
				if(videoPlayerLandscape.getVisibility() == View.VISIBLE)
				{
					// In landscape, onScreen asks for portrait orientation, and the portrait seek
					// bar is hidden without animation.
					videoPlayer.onScreen();
					videoPlayerPortrait.hideSeekBar();
				}
				else
					videoPlayerPortrait.hideSeekBarAnim();
				
				videoPoster.setVisibility(View.VISIBLE);
				btnStart.setVisibility(View.VISIBLE);
				videoPlayer.onReset(true);
			}
		}
	};
	/*************************************************************************************** 视频播放完成后自动播放下一个视频*/
	
	private VitamioMediaPlayer.OnErrorListener onErrorListener = new VitamioMediaPlayer.OnErrorListener()
	{
		@Override
		public boolean onError(VitamioMediaPlayer mp, int what, int extra)
		{
			Toast.makeText(AndroidFactory.getApplicationContext(), "这个节目暂时无法播放！", Toast.LENGTH_LONG).show();
			// The player is reset and the start button is shown again, so the user can retry the
			// same item.
			videoPlayer.onReset(true);
			btnStart.setVisibility(View.VISIBLE);
			return false;
		}
	};
	
	private VideoPlayer.OnVideoPlayerListener onVideoPlayerListener = new VideoPlayer.OnVideoPlayerListener()
	{
		// Broadcasts a pause command to the music service action, then installs this fragment's
		// three listeners and its surface on the newly created player.
		@Override
		public void onCreate(VitamioMediaPlayer player)
		{
			// 通过广播暂停音乐播放
			Intent intent = new Intent("com.android.music.musicservicecommand");
			intent.putExtra("command", "pause");
			context.sendBroadcast(intent);
			
			player.setOnPreparedListener(onPreparedListener);
			player.setOnCompletionListener(onCompletionListener);
			player.setOnErrorListener(onErrorListener);
			player.setDisplay(videoScreen.getHolder());
		}
		
		@Override
		public void onReleaseBefore()
		{
			saveCurrentPosition();
		}
		
		@Override
		public void onSwitchScreen(VitamioMediaPlayer player)
		{
			// The player may be null here. When it is present, the listeners are reinstalled, and
			// if it is idle the inline view returns to the poster, the start button and a fresh
			// play record.
			if(null != player)
			{
				player.setOnPreparedListener(onPreparedListener);
				player.setOnCompletionListener(onCompletionListener);
				player.setOnErrorListener(onErrorListener);
				
				if(player.isIdle())
				{
					videoPlayerPortrait.hideSeekBarAnim();
					
					videoPoster.setVisibility(View.VISIBLE);
					btnStart.setVisibility(View.VISIBLE);
					videoInfo.resetPlayRecordInfo();
					player.setDisplay(videoScreen.getHolder());
				}
			}
		}
		
		@Override
		public void onSetDataSource(VitamioMediaPlayer player)
		{
			// The data source is set only when the player is not already on this URL, so returning
			// to the same stream does not reload it.
			if(!player.isPlayingDataSource(videoInfo.getUrl()))
			{
				try
				{
					player.setDataSource(videoInfo.getUrl(), videoInfo.getVideoId(), videoInfo.getVideoType());
				}
				catch (Exception e)
				{
				}
			}
		}
		
		@Override
		public void onReset()
		{
			// Clears both overlays, then reuses onPause to stop the progress loop and restore the
			// play icons.
			videoPlayerPortrait.reset();
			videoPlayerLandscape.reset();
			onPause();
		}
		
		@Override
		public void onRelease()
		{
			videoPoster.setVisibility(View.VISIBLE);
			btnStart.setVisibility(View.VISIBLE);
			onReset();
		}
		
		@Override
		public void onScreen()
		{
			// Toggles orientation based on which overlay is visible; the resulting
			// onConfigurationChanged swaps the overlays and layout.
			if(videoPlayerLandscape.getVisibility() == View.VISIBLE)
			{
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else
			{
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		
		@Override
		public void onBarrage()
		{
			
		}
		
		@Override
		public void onListen()
		{
			
		}
		
		@Override
		public void onPause()
		{
			// Clearing advance and removing queued ticks stops the progress loop until the next
			// onPlay.
			advance = false;
			handler.removeMessages(0x0003);
			videoPlayerPortrait.getBtnPlay().setImageResource(R.drawable.btn_video_player_portrait_concise_play);
			videoPlayerLandscape.getBtnPlay().setImageResource(R.drawable.selector_video_player_play);
		}
		
		@Override
		public void onPlay()
		{
			// Starts the progress loop with an immediate tick; handleMessage keeps re-posting it
			// while advance stays true.
			advance = true;
			handler.sendEmptyMessage(0x0003);
			videoPlayerPortrait.getBtnPlay().setImageResource(R.drawable.btn_video_player_portrait_concise_pause);
			videoPlayerLandscape.getBtnPlay().setImageResource(R.drawable.selector_video_player_pause);
		}
	};
	
	private OnClickListener onClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Until the first list page creates videoInfo, only the start and section buttons
			// respond.
			if(videoInfo == null && v.getId() != R.id.btn_start && v.getId() != R.id.btn_section)
				return;
			switch (v.getId())
			{
				case R.id.btn_start:
					// Start is ignored while the loading spinner shows, i.e. before the selected
					// item's poster has loaded.
					if(videoLoadding.getVisibility() != View.VISIBLE)
					{
						v.setVisibility(View.INVISIBLE);
						videoPlayer.playOrPause(false);
					}
					break;
				case R.id.btn_comment:	// 打开互动页面
				case R.id.video_name:	// 打开点播详情页面
					// The inline player is switched out before PlayerManager opens the item by its
					// type, section id and video id.
					videoPlayer.switchScreen();
					PlayerManager.play(getContext(), videoInfo.getVideoType(), videoInfo.getSectionId(), videoInfo.getVideoId());
					break;
				case R.id.btn_praise:	// 点赞此视频
					// 判断是否已赞过该内容
					if(PraiseManager.getInstance().isPraise(videoInfo.getVideoId(), videoInfo.getVideoType()))
						Toast.makeText(getContext(), "此视频已点赞！", Toast.LENGTH_SHORT).show();
					else
					{
						// The icon switches to the pressed state right away, without waiting for
						// praiseContent to finish.
						btnPraise.setImageResource(R.drawable.btn_video_player_praise_press);
						PraiseManager.getInstance().praiseContent(getContext(), videoInfo.getVideoId(), videoInfo.getVideoType());
					}
					break;
				case R.id.btn_share:
				{
					// Sharing is offered only when videoInfo has ShareInfo; it is passed to
					// ShareActivity as a JSON string extra.
					ShareInfo shareInfo = videoInfo.getShareInfo();
					if(shareInfo != null)
					{
						Intent intent = new Intent(getActivity(), ShareActivity.class);
						intent.putExtra("share_info", Public.getGson().toJson(shareInfo));
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
					}
				}
					break;
				case R.id.btn_section:
				{
					Intent intent = new Intent(getContext(), SectionActivity.class);
					// Opens SectionActivity with the section's parent flag and section id.
					intent.putExtra("parent", sectionInfo.isSectionParent());
					intent.putExtra("id", sectionInfo.getSectionId());
					startActivity(intent);
				}
					break;
			}
		}
	};
	
	// 定时更新的开关
	private boolean advance;
	/**
	 * Progress loop for message 0x0003. Each tick updates the visible overlay only while a session
	 * is active and playing, then re-posts itself after 500 ms while advance is true.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0x0003:
					// 视频播放信息更新
					if(videoPlayer.isActivity() && videoPlayer.isPlaying())
					{
						if(videoPlayerPortrait.getVisibility() == View.VISIBLE)
							videoPlayerPortrait.setProgress();
						else
							videoPlayerLandscape.setProgress();
					}
					
					if(advance)
						sendEmptyMessageDelayed(0x0003, 500);
					break;
			}
		}
	};
	
	//layout=1为竖屏状态,layout=13为全屏状态
	public void setLayout(int layout){
		switch (layout)
		{
			case 1:
				getActivity().getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// 视频画面大小设置
				videoScreen.setLayoutParams(new RelativeLayout.LayoutParams(
						videoPlayer.getScreenWidth(),
						videoPlayer.getSurfaceHeightAtPortrait()));
				videoScreenParent.setLayoutParams(new LinearLayout.LayoutParams(
						videoPlayer.getScreenWidth(),
						videoPlayer.getSurfaceHeightAtPortrait()));
				break;
	
			case 13:
				getActivity().getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				if (videoPlayer != null)
				{
					// 全屏时以屏幕高度作为画面宽度，按视频宽高比计算画面高度并垂直居中
					int h = (int) (videoPlayer.getScreenHeight() * ((videoPlayer.getVideoHeight() * 1.0) / videoPlayer.getVideoWidth()));
					// In full screen the screen height becomes the picture width, and the height
					// follows the video's aspect ratio. E.g. screen 1080 x 1920 with a 1920 x 800
					// video gives h = 1920 * 800 / 1920 = 800 and topMargin = (1080 - 800) / 2 =
					// 140.
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(videoPlayer.getScreenHeight(), h);
					lp.topMargin = (videoPlayer.getScreenWidth() - h) / 2;
					videoScreen.setLayoutParams(lp);
				}
				break;
		}
		
		// Any layout other than 1 makes the surface parent fill its container.
		if(layout != 1)
			videoScreenParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		// With an active session, the surface buffer is fixed to the video's pixel size, and the
		// layout params above set only its on-screen size.
		if(videoPlayer.isActivity())
			videoScreen.getHolder().setFixedSize(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
	}
	
	/**
	 * Adapter for the section list. getSectionContent replaces or appends datas, and indexes into
	 * it are the same indexes held in selectedVideo.
	 */
	private class VideoAdapter extends BaseAdapter
	{
		private List<SectionContentInfo> datas;
		
		// 视频图片显示区域宽度
		private int imgWidth = (int) (Public.getScreenWidthPixels(getActivity()) * 0.38);
		
		public VideoAdapter()
		{
			datas = new ArrayList<SectionContentInfo>();
		}
		
		@Override
		public int getCount()
		{
			return datas.size();
		}
		
		@Override
		public SectionContentInfo getItem(int position)
		{
			return datas.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			HashMap<String, View> tags = null;
			
			// Rows are inflated once and their image and name views cached in a tag map; a
			// recycled view without that map is rebuilt.
			if (convertView == null || (tags = (HashMap<String, View>) convertView.getTag()) == null)
			{
				convertView = View.inflate(getActivity(), R.layout.item_home_section, null);
				convertView.setPadding(20, 30, 20, 30);
				convertView.findViewById(R.id.text_parent).setPadding(20, 0, 0, 0);

				ProportionImageView img = (ProportionImageView) convertView.findViewById(R.id.img);
				// 图片与标题的宽度比例为 3.8:6.2，图片高宽比为 9:16
				((LinearLayout.LayoutParams) img.getLayoutParams()).weight = 3.8F;
				img.setHeightProportion(0.5625F);
				((LinearLayout.LayoutParams) convertView.findViewById(R.id.text_parent).getLayoutParams()).weight = 6.2F;
				TextView name = (TextView) convertView.findViewById(R.id.name);
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
				
				tags = new HashMap<String, View>();
				tags.put("img", img);
				tags.put("name", name);
				
				convertView.setTag(tags);
			}
			
			SectionContentInfo data = datas.get(position);
			
			final ImageView img = (ImageView) tags.get("img");
			// The placeholder is shown with FIT_CENTER and is switched to FIT_XY only when the
			// real cover arrives.
			img.setScaleType(ScaleType.FIT_CENTER);
			img.setImageResource(R.drawable.img_nodata_loading_small);
			final String url = Public._addParamsToImageUrl(data.getCover(), imgWidth, 0);
			// Tagging the image with its URL lets the callback drop a bitmap that arrives after
			// the row was recycled for another item.
			img.setTag(url);
			asyncImage.loadImage(url, new ImageCallback()
			{
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl)
				{
					if (bitmap != null && url.equals(img.getTag()))
					{
						img.setScaleType(ScaleType.FIT_XY);
						img.setImageBitmap(bitmap);
					}
				}
			});
			
			((TextView) tags.get("name")).setText(data.getName());
			
			return convertView;
		}
	}
}
