/*
 * Embeds one shared video player into whichever row of a scrolling list is started, inside a view
 * pager, by moving a single set of views (texture screen, frame snapshot, seek label, portrait
 * controls) into that row's screen panel. onStart attaches the views, builds a VideoInfo, fetches
 * content detail over HTTP according to the video type, and calls videoPlayer.onPlay once a URL is
 * set. The VideoPlayer callbacks attach the prepared, completion and error listeners, resume from
 * the saved play record and run a 500 ms progress tick. releaseWidget undoes the attachment and
 * sets position to -1; completion, player release and scrolling the row out of view in portrait
 * all lead to it. Progress is written through PlayRecordManager before a row is released and when
 * playback completes.
 */
package smc.ng.player.concise;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpPost;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.gesture.GestureQLXListView;
import com.ng.custom.view.gesture.GestureViewPager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.player.data.VideoInfo;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayRecordManager;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.AudioInfo;
import smc.ng.data.pojo.DemandInfo;
import smc.ng.data.pojo.MediaSelfDemandInfo;
import smc.ng.data.pojo.MediaSelfVideoMedia;
import smc.ng.data.pojo.MediaSelfVideoPicture;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.data.pojo.ShareVideoInfo;
import smc.ng.data.pojo.VideoMedia;
import smc.ng.data.pojo.VideoPicture;
import smc.ng.fristvideo.R;
import smc.ng.player.VideoPlayer;
import smc.ng.player.VitamioMediaPlayer;
import smc.ng.player.VitamioMediaPlayer.OnCompletionListener;
import smc.ng.player.VitamioMediaPlayer.OnPreparedListener;

public class ListVideoPlayer {
	
	private Activity activity;
	private GestureViewPager viewPager;
	private GestureQLXListView listView;
	/**
	 * Row view now hosting the player. It is non-null only while the views are attached, and
	 * releaseWidget uses it as its guard.
	 */
	private View screenParent;
	private ViewGroup screenPanel;
	/**
	 * Created once and moved between rows. Each time it is added to a new panel, its listener
	 * rebinds the player to the fresh SurfaceTexture.
	 */
	private TextureView screen;
	/**
	 * Shows the last decoded frame when a user-paused video gets a new surface, and fades out when
	 * playback resumes.
	 */
	private ImageView screenshot;
	private TextView seekTime;
	private VideoPlayerPortrait videoPlayerPortrait;
	private View btnStart;
	private ImageView videoPoster;
	
	/**
	 * List index of the row hosting the player, or -1 when nothing is attached; isReleaseWidget
	 * tests for -1.
	 */
	private int position;
	private VideoPlayer videoPlayer;
	private VideoInfo videoInfo;
	private MediaGestureListener mediaGestureListener;
	
	/**
	 * The player must exist before initView, which passes it to VideoPlayerPortrait. The gesture
	 * listener is built after initView because it needs videoPlayerPortrait and seekTime.
	 */
	public ListVideoPlayer(Activity activity, GestureViewPager viewPager) {
		this.activity = activity;
		this.viewPager = viewPager;
		this.position = -1;
		
		this.videoPlayer = new VideoPlayer(activity, new VideoPlayer.OnVideoPlayerListener() {
			
			@Override
			public void onSwitchScreen(VitamioMediaPlayer player) {
				if (player != null) {
					player.setOnPreparedListener(onPreparedListener);
					player.setOnCompletionListener(onCompletionListener);
					player.setOnErrorListener(onErrorListener);
					
					// A player that has finished marks the record complete and restores the row's
					// start button and poster. An idle player clears the record and restores them
					// too.
					if (player.isPlayed()) {
						PlayRecordInfo info = videoInfo.getPlayRecordInfo();
						info.setWatchTime(Public.currentTimeMillis());
						info.setComplete(true);
						PlayRecordManager.getInstance().save(info);
						btnStart.setVisibility(View.VISIBLE);
						videoPoster.setVisibility(View.VISIBLE);
						// 视频播放完成跳转播放重置
						videoPlayer.onReset(true);
					} else if (player.isIdle())  {
						videoInfo.resetPlayRecordInfo();
						btnStart.setVisibility(View.VISIBLE);
						videoPoster.setVisibility(View.VISIBLE);
						videoPlayer.onReset(true);
					}
				} 
				
			}
			
			@Override
			public void onSetDataSource(VitamioMediaPlayer player) {
				// Skips setup when the player already holds this URL, so returning to the same
				// video does not reload it.
				if (!player.isPlayingDataSource(videoInfo.getUrl())) {
					try {
						player.setDataSource(videoInfo.getUrl(), videoInfo.getVideoId(), videoInfo.getVideoType());
						player.setSurface(new Surface(screen.getSurfaceTexture()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onScreen() {
				String name = null;
				// Picks the title for the landscape screen by type: 111 demand name, 112 audio
				// name, 1 and 2 media-self name, 1113 media-self description. Any other type sends
				// a null "video_name" extra.
				switch (videoInfo.getVideoType()) {
				case 111:
					name = videoInfo.getDemandInfo().getContentInfo().getName();
					break;
				case 112:
					name = videoInfo.getAudioInfo().getName();
					break;
				case 1:
				case 2:
					name = videoInfo.getMediaSelfDemandInfo().getContentInfo().getName();
					break;
				case 1113:
					name = videoInfo.getMediaSelfDemandInfo().getContentInfo().getDescription();
					break;
				}
				// The player is handed over before the landscape activity starts, so that activity
				// can take it.
				videoPlayer.switchScreen();
				Intent intent = new Intent(activity, VideoPlayerLandscapeConciseActivity.class);
				intent.putExtra("video_name", name);
				activity.startActivity(intent);
			}
			
			@Override
			public void onReset() {
				videoPlayerPortrait.reset();
				// Also stops the progress tick and switches the button to its play image.
				onPause();
			}
			
			@Override
			public void onReleaseBefore() {
				saveCurrentPosition();
			}
			
			@Override
			public void onRelease() {
				onReset();
				releaseWidget();
			}
			
			@Override
			public void onPause() {
				// Clearing advance ends the handler's self-rescheduling, and removeMessages drops
				// a tick that is already queued.
				advance = false;
				handler.removeMessages(3);
				videoPlayerPortrait.getBtnPlay().setImageResource(R.drawable.btn_video_player_portrait_concise_play);
			}
			
			@Override
			public void onListen() {
			}
			
			@Override
			public void onCreate(VitamioMediaPlayer player) {
				Activity activity = ListVideoPlayer.this.activity;
				// 发送 执行暂停 广播
				Intent intent = new Intent("com.android.music.musicservicecommand");
				intent.putExtra("command", "pause");
				activity.sendBroadcast(intent);
				// Listeners are attached to each newly created player instance, just as
				// onSwitchScreen does for a player handed back.
				player.setOnPreparedListener(onPreparedListener);
				player.setOnCompletionListener(onCompletionListener);
				player.setOnErrorListener(onErrorListener);
			}
			
			@Override
			public void onBarrage() {
			}
			
			@Override
			public void onPlay() {
				advance = true;
				// Starts the progress loop; the handler then re-posts itself every 500 ms while
				// advance stays true.
				handler.sendEmptyMessage(3);
				videoPlayerPortrait.getBtnPlay().setImageResource(R.drawable.btn_video_player_portrait_concise_pause);
				
				// The snapshot is hidden only when the fade ends, so the frozen frame stays until
				// it has faded out completely.
				if (screenshot.getVisibility() == View.VISIBLE) {
					Animation anim = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
					anim.setAnimationListener(new AnimationAdapter() {
						@Override
						public void onAnimationEnd(Animation animation) {
							screenshot.setVisibility(View.INVISIBLE);
						}
					});
					screenshot.startAnimation(anim);
				}
				
			}
		});
		this.initView();
		
		this.mediaGestureListener = new MediaGestureListener(activity, this.videoPlayer, this.videoPlayerPortrait, null, this.seekTime);
	}
	
	private void initView() {
		// Views are built once here and reused for every row that onStart attaches.
		this.screen = new TextureView(this.activity);
		this.screen.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.screen.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			
			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}
			
			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
				// Keeps the texture buffer at the video's own resolution rather than the view's
				// size, so frames are not resampled twice.
				if (videoPlayer.isActivity()) {
					surface.setDefaultBufferSize(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
				}
			}
			
			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				// Returning false means TextureView does not release the SurfaceTexture itself
				// when the view is detached.
				return false;
			}
			
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				// Fires whenever the screen is re-added to a panel, which is when the active
				// player is given the new surface.
				videoPlayer.onSwitchScreen();
				
				if (videoPlayer.isActivity()) {
					videoPlayer.setSurface(new Surface(surface));
					surface.setDefaultBufferSize(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
					
					// A pause not made by the user (for example, one caused by losing the surface)
					// resumes automatically. A user pause instead shows the captured frame,
					// because the new surface starts empty.
					if (videoPlayer.isPause()) {
						if (!videoPlayer.isUserPause())
							videoPlayer.onPlay();
						else {
							screenshot.setImageBitmap(videoPlayer.getCurrentFrame());
							screenshot.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		
		this.screenshot = new ImageView(this.activity);
		this.screenshot.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.screenshot.setScaleType(ScaleType.FIT_CENTER);
		this.screenshot.setVisibility(View.INVISIBLE);
		
		this.seekTime = new TextView(this.activity);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.seekTime.setLayoutParams(layoutParams);
		this.seekTime.setTextColor(0xFFFFFFFF);
		this.seekTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		this.seekTime.setBackgroundColor(0xFF000000);
		this.seekTime.setVisibility(View.INVISIBLE);
		
		this.videoPlayerPortrait = new VideoPlayerPortrait(this.videoPlayer, View.inflate(this.activity, R.layout.video_player_portrait_concise, null), this.seekTime);
		this.videoPlayerPortrait.hideSeekBar();
		
		View screenLandscape = View.inflate(this.activity, R.layout.video_player_landscape_concise, null);
		screenLandscape.setLayoutParams(new ViewGroup.LayoutParams
				(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		screenLandscape.setVisibility(View.INVISIBLE);
	}
	
	private boolean advance;
	/**
	 * Message 3 is the progress tick. It updates the bar only while the player is active and
	 * playing, and reschedules while advance is true. For example, after onPlay it runs at 0, 500
	 * and 1000 ms until onPause clears advance.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				if (videoPlayer.isActivity() && videoPlayer.isPlaying()) {
					videoPlayerPortrait.setProgress();
				}
				if (advance)
					sendEmptyMessageDelayed(3, 500);
				break;
			}
		}
	};
	
	/**
	 * Starting the row already attached just resumes playback. Any other row first saves the
	 * current progress, detaches from the old row and then attaches here.
	 */
	public void onStart(int position, View screenParent, final GestureQLXListView listView, int sectionId, int videoId, int videoType) {
		if (position != this.position) {
			if (this.videoPlayer.isActivity()) {
				saveCurrentPosition();
			}
			releaseWidget();
			
			this.position = position;
			listView.setOnScrollListener(this.onScrollListener);
			
			this.listView = listView;
			// The row is registered with both the list and the pager; releaseWidget removes it
			// from both.
			this.listView.addGesturesView(screenParent);
			
			this.viewPager.addGesturesView(screenParent);
			
			screenParent.setOnTouchListener(this.mediaGestureListener.getOnTouchListener());
			this.screenParent = screenParent;
			
			// The order of addView sets stacking: video at the bottom, then snapshot, then seek
			// label, with the controls on top.
			this.screenPanel = (ViewGroup) screenParent.findViewById(R.id.screen_panel);
			this.screenPanel.addView(this.screen);
			this.screenPanel.addView(this.screenshot);
			this.screenPanel.addView(this.seekTime);
			this.screenPanel.addView(this.videoPlayerPortrait.getView());
			
			this.btnStart = screenParent.findViewById(R.id.btn_start);
			
			this.videoPoster = (ImageView) screenParent.findViewById(R.id.video_poster);
			
			// A fresh VideoInfo is made per row. Types other than 111, 112, 1, 2 and 1113 start no
			// request, so nothing plays.
			this.videoInfo = new VideoInfo(this.activity, sectionId, videoId, videoType);
			switch (this.videoInfo.getVideoType()) {
			case 111:
				getVideoInfo();
				break;
			case 112:
				getAudioIofo();
				break;
			case 1:
			case 2:
			case 1113:
				getMediaSelf();
				break;
			}
		} else {
			videoPlayer.onPlay();
		}
	}
	
	/**
	 * Guarded by screenParent, so a second call does nothing. Otherwise it resets position to -1,
	 * detaches every listener and view, and shows the row's poster and start button again.
	 */
	private void releaseWidget() {
		if (null != this.screenParent) {
			this.position = -1;
			this.screenParent.setOnTouchListener(null);
			this.listView.removeGesturesView(this.screenParent);
			this.listView.setOnScrollListener(null);
			this.listView = null;
			this.viewPager.removeGesturesView(this.screenParent);
			this.screenParent = null;
			this.screenPanel.removeView(this.screen);
			this.screenPanel.removeView(this.screenshot);
			this.screenPanel.removeView(this.seekTime);
			this.screenPanel.removeView(this.videoPlayerPortrait.getView());
			this.screenPanel = null;
			// A poster left at FIT_XY is put back to FIT_CENTER when the row is handed back.
			if (ScaleType.FIT_XY == this.videoPoster.getScaleType()) {
				this.videoPoster.setScaleType(ScaleType.FIT_CENTER);
			}
			this.videoPoster.setVisibility(View.VISIBLE);
			this.videoPoster = null;
			this.btnStart.setVisibility(View.VISIBLE);
			this.btnStart = null;
			this.videoPlayer.onReset(true);
			this.videoPlayerPortrait.hideSeekBar();
		}
	}
	
	/**
	 * Parses parameterMap as DemandInfo and turns each media entry into a clarity option holding
	 * name and url. The URL is taken from the clarity adapter only when at least one option
	 * exists.
	 */
	private void getVideoInfo() {
		QLHttpUtil http = new SMCHttpGet(this.activity);
		http.setName("获取单个视频信息");
		http.setUrl(Public._getUrl("/topic-service/section/getContentDetail.to"));
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("contentId", this.videoInfo.getVideoId());
		entity.put("contentType", this.videoInfo.getVideoType());
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (jsonObj != null) {
						String infoStr = QLJsonUtil.doString(jsonObj.get("parameterMap"), "");
						
						if (!TextUtils.isEmpty(infoStr)) {
							DemandInfo demandInfo = Public.getGson().fromJson(infoStr, DemandInfo.class);
							
							if (demandInfo != null) {
								
								List<Map<String, String>> ress = new ArrayList<Map<String, String>>();
								for (VideoMedia res : demandInfo.getContentMediaList()) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("name", res.getMediausagedesc());
									map.put("url", res.getVisitpath());
									ress.add(map);
								}
								videoInfo.setClarityAdapter(ress);
								if (!ress.isEmpty()) {
									videoInfo.setUrl(videoInfo.getClarityAdapter().getVideoUrl());
								}
								
								// Takes the first picture described as "主海报"; if there is none,
								// the last picture's path remains. For example, pictures A,
								// B(主海报), C give B, and A, C give C.
								List<VideoPicture> lists = demandInfo.getContentPictureList();
								String imgUrl = null;
								for (VideoPicture pic : lists) {
									if (pic.getDpusagedesc() != null && pic.getDpusagedesc().equals("主海报")) {
										imgUrl = pic.getVisitpath();
										break;
									} else {
										imgUrl = pic.getVisitpath();
									}
								}
								demandInfo.setHorizontalPic(imgUrl);
								videoInfo.setDemandInfo(demandInfo);
								
								// Playback is requested here even if no clarity option set a URL.
								videoPlayer.onPlay();
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Reads parameterMap.contentInfo as AudioInfo, and returns quietly when the JSON does not
	 * parse into one.
	 */
	private void getAudioIofo() {
		QLHttpUtil http = new SMCHttpGet(this.activity);
		http.setName("获取单个音频信息");
		http.setUrl(Public._getUrl("/topic-service/section/getContentDetail.to"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("contentId", this.videoInfo.getVideoId());
		entity.put("contentType", this.videoInfo.getVideoType());
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (jsonObj != null) {
						jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));
						if (jsonObj != null) {
							String infoStr = QLJsonUtil.doString(jsonObj.get("contentInfo"), "");
							AudioInfo audioInfo = Public.getGson().fromJson(infoStr, AudioInfo.class);
							if (audioInfo == null) {
								return;
							}
							
							// Audio has a single source, so it gets one clarity option with an
							// empty name.
							List<Map<String, String>> ress = new ArrayList<Map<String, String>>();
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", "");
							map.put("url", audioInfo.getSourceurl());
							ress.add(map);
							videoInfo.setClarityAdapter(ress);
							if (!ress.isEmpty()) {
								videoInfo.setUrl(videoInfo.getClarityAdapter().getVideoUrl());
							}
							videoInfo.setAudioInfo(audioInfo);
							
							videoPlayer.onPlay();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Types 1 and 2 build clarity options from the media list and play only if there is at least
	 * one. Type 1113 instead resolves its source URL through parseLink.
	 */
	private void getMediaSelf() {
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("contentId", this.videoInfo.getVideoId());
		entity.put("contentType", this.videoInfo.getVideoType());
		QLHttpUtil http = new SMCHttpGet(this.activity);
		http.setName("获取自媒体信息");
		http.setUrl(Public._getUrl("/topic-service/section/getContentDetail.to"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (jsonObj != null) {
						String infoStr = QLJsonUtil.doString(jsonObj.get("parameterMap"), "");
						if (!TextUtils.isEmpty(infoStr)) {
							MediaSelfDemandInfo demandInfo = Public.getGson().fromJson(infoStr, MediaSelfDemandInfo.class);
								
							if (demandInfo != null) {
								if (videoInfo.getVideoType() != 1113) {
									List<Map<String, String>> ress = new ArrayList<Map<String, String>>();
									for (MediaSelfVideoMedia res : demandInfo.getContentMediaList()) {
										Map<String, String> map = new HashMap<String, String>();
										map.put("name", res.getMediausagedesc());
										map.put("url", res.getVisitpath());
										ress.add(map);
									}
									videoInfo.setClarityAdapter(ress);
									if (!ress.isEmpty()) {
										videoInfo.setUrl(videoInfo.getClarityAdapter().getVideoUrl());
										videoPlayer.onPlay();
									}
								} else {
									if (demandInfo.getContentInfo() != null && !TextUtils.isEmpty(demandInfo.getContentInfo().getSourceurl()) && activity != null) {
										parseLink(demandInfo.getContentInfo().getSourceurl());
									}
								}
								
								// Uses the first picture with a non-empty path. If all paths are
								// empty, the last picture's empty or null path is kept.
								List<MediaSelfVideoPicture> lists = demandInfo.getContentPictureList();
								String imgUrl = null;
								for (MediaSelfVideoPicture pic : lists) {
									if (!TextUtils.isEmpty(pic.getVisitpath())) {
										imgUrl = pic.getVisitpath();
										break;
									} else {
										imgUrl = pic.getVisitpath();
									}
								}
								demandInfo.setHorizontalPic(imgUrl);
								// Stored after playback may already have been requested; onScreen
								// reads it later for the title.
								videoInfo.setMediaSelfDemandInfo(demandInfo);
								
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * URL-encodes the share link as UTF-8 for the query string, falling back to the raw link if
	 * the encoding throws.
	 */
	private void parseLink(String link) {
		String shareUrl;
		try {
			shareUrl = URLEncoder.encode(link, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			shareUrl = link;
		}
		QLHttpUtil http = new QLHttpPost(this.activity);
		http.setName("解析链接");
		// Caching is off, so every call asks the service again.
		http.setUseCache(false);
		http.setUrl("http://media.example:8080/actualSnatch/getShareVideo?shareURL=" + shareUrl);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					if (!TextUtils.isEmpty(reply.getReplyMsgAsString())) {
						ShareVideoInfo info = Public.getGson().fromJson(reply.getReplyMsgAsString(), ShareVideoInfo.class);
						// Only a reply marked ok supplies a playable URL; otherwise a toast says
						// the video cannot play now. An empty reply is ignored without a message.
						if (info != null && info.isOk()) {
							videoInfo.setUrl(info.getSourceUrl());
							videoPlayer.onPlay();
						} else {
							Toast.makeText(activity, "该视频暂时无法播放，请稍后再试···", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Skips type 4 and an inactive player. Otherwise it stores the time now, the current position
	 * and the duration as the play record.
	 */
	private void saveCurrentPosition() {
		if (this.videoInfo.getVideoType() != 4 && this.videoPlayer.isActivity()) {
			PlayRecordInfo info = this.videoInfo.getPlayRecordInfo();
			info.setWatchTime(Public.currentTimeMillis());
			info.setWatchDuration(this.videoPlayer.getCurrentPosition());
			info.setVideoDuration(this.videoPlayer.getDuration());
			
			PlayRecordManager.getInstance().save(info);
		}
	}
	
	/**
	 * Opening another row releases the current row and the shared VideoPlayer first. The same row
	 * keeps its player so the full-screen player can take it over.
	 */
	public void switchScreen(int position, int sectionId, int videoId, int videoType) {
		if (this.position != position) {
			if (this.videoPlayer.isActivity()) {
				saveCurrentPosition();
			}
			releaseWidget();
			VideoPlayer.release();
		}
		this.videoPlayer.switchScreen();
		PlayerManager.play(this.activity, videoType, sectionId, videoId);
	}
	
	private OnPreparedListener onPreparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(VitamioMediaPlayer mp) {
			// 隐藏视频封面
			videoPoster.setVisibility(View.INVISIBLE);
			// 取出上次播放进度
			long position = videoInfo.getPlayRecord();
			// A record of 0 means there is no saved progress, so playback starts from the
			// beginning.
			if (position != 0) {
				mp.seekTo(position);
				Toast.makeText(activity, "恢复到上次播放位置！", Toast.LENGTH_LONG).show();
			}
			mp.start();
			videoPlayerPortrait.showSeekBar(true);
			// 按视频尺寸设置画布缓冲区大小
			screen.getSurfaceTexture().setDefaultBufferSize(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
		}
	};
	
	private final OnCompletionListener onCompletionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(VitamioMediaPlayer mp) {
			// Completion is recorded only when it was not caused by an error. The row is released
			// in both cases.
			if (!videoPlayer.isError(false)) {
				PlayRecordInfo info = videoInfo.getPlayRecordInfo();
				info.setWatchTime(Public.currentTimeMillis());
				info.setComplete(true);
				
				PlayRecordManager.getInstance().save(info);
			}
			releaseWidget();
		}
	};
	
	private VitamioMediaPlayer.OnErrorListener onErrorListener = new VitamioMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(VitamioMediaPlayer mp, int what, int extra) {
			// Shows the failure message; returns false.
			Toast.makeText(activity, "这个节目暂时无法播放！", Toast.LENGTH_LONG).show();
			return false;
		}
	};
	
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (videoPlayer.isActivity()) {
				if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					// Subtracts the header count so the index can be compared with position. For
					// example, with 1 header, firstVisibleItem 5 and 4 visible rows, rows 4 to 7
					// are visible; position 3 (4 > 3) or 8 (8 >= 4 + 4) is off screen, so progress
					// is saved and the row released.
					firstVisibleItem -= listView.getHeaderViewsCount();
					if (firstVisibleItem > position || position >= firstVisibleItem + visibleItemCount) {
						saveCurrentPosition();
						releaseWidget();
					}
				}
			}
		}
	};
	
	/**
	 * 是否释放了部件.
	 * @return true:已释放，false:未释放
	 */
	public boolean isReleaseWidget() {
		// The constructor also sets -1, so this is true before the first onStart as well.
		return -1 == this.position;
	}
}
