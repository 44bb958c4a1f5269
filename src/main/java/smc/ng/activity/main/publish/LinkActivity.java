/*
 * Lets the user enter or paste a video share link, preview it in an embedded player, pick a
 * category and publish it with a description. onCreate sizes the views from the screen width,
 * fills the link from the clipboard and builds the category adapter, which loads its list from the
 * server. The preview button sends the link to a parser service; on success the result is stored
 * in shareVideoInfo, the player reads its source URL and the player area is shown. The publish
 * button checks the description and posts the parsed fields with the chosen category id, so it
 * does nothing until a preview has succeeded. One Handler shows the failure and timeout toasts and
 * runs a 500 ms progress loop that the advance flag switches on and off.
 */
package smc.ng.activity.main.publish;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpPost;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.util.network.SMCHttpPost;
import com.ng.custom.view.gesture.GestureScrollView;
import com.ng.custom.view.gridview.TableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MediaSelfClassify;
import smc.ng.data.pojo.ShareVideoInfo;
import smc.ng.fristvideo.R;
import smc.ng.player.VideoPlayer;
import smc.ng.player.VitamioMediaPlayer;
import smc.ng.player.concise.MediaGestureListener;
import smc.ng.player.concise.VideoPlayerPortrait;

/**
 * 发表链接
 */
public class LinkActivity extends Activity {

    //<--------------------------视频播放器------------------------------->
    private VideoPlayer videoPlayer;

    /**
     * Control overlay: its play button image is swapped in onPlay and onPause, and handler message
     * 3 refreshes its progress.
     */
    private VideoPlayerPortrait videoPlayerPortrait;
    /**
     * Container for the video surface; it becomes visible only after a link parses successfully,
     * and it also receives the touch gestures.
     */
    private View screenParent;
    /**
     * Its holder is given to the player in the player's onCreate, and again from surfaceCreated.
     */
    private SurfaceView screen;
	/**是否继续进行视频处理,实际上就是计时器开关...*/
	private boolean advance;

	//<--------------------------------通用---------------------------------->
	private int viewHeight;

	//<--------------------------解析链接----------------------------------->
	private ShareVideoInfo shareVideoInfo;
	/*分类列表*/
	private ClassifyAdapter classifyAdapter;

    /**
     * Nearly every size comes from the screen width so the layout scales. For example, a width of
     * 1080 px gives an item and title height of 108, a close button 43 px square, a publish button
     * 72 by 180 and a preview button 216 by 67. initVideoPlayer runs last; the lifecycle methods
     * below assume videoPlayer is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_link);
		//屏幕宽度
		int screenWidth = Public.getScreenWidthPixels(this);
		//item的高度
		viewHeight = screenWidth/10;

		//标题栏
		View top = findViewById(R.id.top);
		top.setPadding(35, 0, 35, 0);
		top.getLayoutParams().height = viewHeight;
		//关闭
		View btnClose = top.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(onClickListener);
		RelativeLayout.LayoutParams lParamsClose = (RelativeLayout.LayoutParams) btnClose.getLayoutParams();
		lParamsClose.width = screenWidth/25;
		lParamsClose.height = lParamsClose.width;
		//标题
		TextView title = (TextView) top.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		title.setText("链接");
		//发表
		TextView btnPublish = (TextView) top.findViewById(R.id.btn_publish);
		btnPublish.setOnClickListener(onClickListener);
		btnPublish.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
		btnPublish.setText("发表");
		RelativeLayout.LayoutParams lParamsPublish = (RelativeLayout.LayoutParams) btnPublish.getLayoutParams();
		lParamsPublish.height = screenWidth/15;
		lParamsPublish.width = (int)(lParamsPublish.height*2.5);

		//链接地址
		linkPath = (EditText) findViewById(R.id.link_path);
		linkPath.setHint("输入或粘贴一个网址");
		linkPath.setPadding(35, 35, 35, 35);
		//获取剪切板中的链接地址
		ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		if(clipboardManager.hasPrimaryClip()){
			ClipData clipData = clipboardManager.getPrimaryClip();
			int itemCount = clipData.getItemCount();
			StringBuilder result = new StringBuilder();
			for(int i = 0; i < itemCount; i++){
				ClipData.Item item = clipData.getItemAt(i);
				CharSequence str = item.coerceToText(this);
				result.append(str);
			}
			if(result != null && result.toString().startsWith("http")){
				linkPath.setText(result);
			}
		}
		//链接描述
		linkDescribe = (EditText) findViewById(R.id.link_describe);
		linkDescribe.setHint("输入描述");
		linkDescribe.setPadding(35, 35, 35, 35);

		//分隔线
		View divider = findViewById(R.id.divider);
		LinearLayout.LayoutParams lParamsDivider = (LinearLayout.LayoutParams) divider.getLayoutParams();
		lParamsDivider.height = 35;

		//底部布局
		View bottom = findViewById(R.id.bottom);
		bottom.setPadding(35, 40, 35, 40);
		//分类标题
		TextView classifyText = (TextView) bottom.findViewById(R.id.classify_text);
		classifyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		classifyText.setText("分类");
		LinearLayout.LayoutParams lParamsClassifyText = (LinearLayout.LayoutParams) classifyText.getLayoutParams();
		lParamsClassifyText.bottomMargin = 30;
		//分类列表
		TableView classifyList = (TableView) bottom.findViewById(R.id.classify_list);
		// A tap only moves currentPosition and redraws the grid. Because currentPosition starts at
		// 0, the first category is preselected once the list loads, and publishing sends the id at
		// that position.
		classifyList.setNumColumns(4);
		classifyList.setHorizontalSpacing(30);
		classifyList.setVerticalSpacing(30);
		classifyAdapter = new ClassifyAdapter();
		classifyList.setAdapter(classifyAdapter);
		classifyList.setOnItemClickListener(new TableView.OnItemClickListener() {
			@Override
			public void onItemClick(View convertView, int position) {
				classifyAdapter.currentPosition = position;
				classifyAdapter.notifyDataSetChanged();
			}
		});

		//提示文字
		TextView supportText = (TextView) bottom.findViewById(R.id.support_text);
		supportText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
		supportText.setText("支持哔哩哔哩，秒拍，趣拍视频链接");
		LinearLayout.LayoutParams lParamsSupportText = (LinearLayout.LayoutParams) supportText.getLayoutParams();
		lParamsSupportText.setMargins(0, 60, 0, 40);
		//预览按钮
		ImageView btnPreview = (ImageView) bottom.findViewById(R.id.btn_preview);
		btnPreview.setOnClickListener(onClickListener);
		LinearLayout.LayoutParams lParamsPreview = (LinearLayout.LayoutParams) btnPreview.getLayoutParams();
		lParamsPreview.width = screenWidth/5;
		lParamsPreview.height = (int)(lParamsPreview.width*0.3125);
		lParamsPreview.bottomMargin = 40;

		//初始化视频播放器
		initVideoPlayer(screenWidth, bottom);
    }

    /**
     * Playback resumes only if the player is active and the user did not pause it, so a video
     * paused with the button stays paused after the screen returns.
     */
    @Override
    protected void onResume() {
		//继续播放
		if(videoPlayer.isActivity() && !videoPlayer.isUserPause()){
			videoPlayer.onPlay();
		}
        super.onResume();
    }

    /**
     * Pausing here goes through the player's own onPause, which also stops the progress loop
     * through the listener below.
     */
    @Override
    protected void onPause() {
		//暂停视频
		if(videoPlayer.isPlaying()) {
			videoPlayer.onPause();
		}
        super.onPause();
    }

    @Override
    protected void onDestroy() {
		//销毁视频播放器
		videoPlayer.onDestroy();
        super.onDestroy();
    }

	/**视频播放器监听*/
	private void initVideoPlayer(int screenWidth, View bottom){
		// The player reports its stages through this listener. Only onCreate, onSetDataSource,
		// onPlay and onPause have bodies.
		videoPlayer = new VideoPlayer(this, new VideoPlayer.OnVideoPlayerListener() {
			@Override
			public void onCreate(VitamioMediaPlayer player) {
				/*APP内停止播放音频*/
				Intent intent = new Intent("com.android.music.musicservicecommand");
				intent.putExtra("command", "pause");
				LinkActivity.this.sendBroadcast(intent);

				// The prepared listener is attached before any data source is set, so onPrepared
				// can size the surface and start playback.
				player.setOnPreparedListener(onPreparedListener);
				player.setDisplay(screen.getHolder());
			}

			@Override
			public void onSwitchScreen(VitamioMediaPlayer player) {
			}

			@Override
			public void onSetDataSource(VitamioMediaPlayer player) {
				// Reads shareVideoInfo, so this path is only valid after a preview has stored it.
				// If the same source is already loaded, it is not set again. A failure to set it
				// is only printed.
				if(!player.isPlayingDataSource(shareVideoInfo.getSourceUrl())) {
					try {
						player.setDataSource(shareVideoInfo.getSourceUrl());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onPlay() {
				//获得焦点，视频控制
				advance = true;
				//发送获得视频播放时间
				handler.sendEmptyMessage(3);
				//视频控制界面
				videoPlayerPortrait.getBtnPlay().setImageResource(R.drawable.btn_video_player_portrait_concise_pause);
			}

			@Override
			public void onPause() {
				//移除焦点，视频控制
				advance = false;
				//视频控制界面
				handler.removeMessages(3);
				videoPlayerPortrait.getBtnPlay().setImageResource(R.drawable.selector_video_player_portrait_play);
			}

			@Override
			public void onBarrage() {
			}

			@Override
			public void onScreen() {
			}

			@Override
			public void onListen() {
			}

			@Override
			public void onReleaseBefore() {
			}

			@Override
			public void onRelease() {
			}

			@Override
			public void onReset() {
			}
		});

		screenParent = bottom.findViewById(R.id.screen_parent);
		// The player area is 0.5625 of the width (1080 px gives 607). Registering it with the
		// scroll view lets its gestures reach the player instead of scrolling the page.
		screenParent.getLayoutParams().height = (int)(screenWidth*0.5625);
		((GestureScrollView)findViewById(R.id.scroll_view)).addGesturesView(screenParent);

		screen = (SurfaceView) bottom.findViewById(R.id.screen);
		screen.getHolder().setFormat(PixelFormat.RGBA_8888);
		screen.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(final SurfaceHolder holder) {
				// Rebinds the display when the surface is recreated, for example after the screen
				// returns, but only while the player is active.
				if (videoPlayer.isActivity()) {
					videoPlayer.setDisplay(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});

		//竖屏控制界面，公用控件
		TextView seekTime = (TextView) bottom.findViewById(R.id.seek_time);
		seekTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		videoPlayerPortrait = new VideoPlayerPortrait(videoPlayer,
			bottom.findViewById(R.id.video_player_portrait), seekTime);
		// The seek bar stays hidden until onPrepared shows it, because there is no duration to
		// show before that.
		videoPlayerPortrait.hideSeekBar();

		//视频手势滑动监听
		MediaGestureListener gestureListener = new MediaGestureListener(this, videoPlayer, videoPlayerPortrait, null, seekTime);
		// Touches on the player area go to the gesture listener, which acts on videoPlayer and
		// updates the overlay and seekTime text.
		screenParent.setOnTouchListener(gestureListener.getOnTouchListener());
	}

	/**视频准备*/
	private final VitamioMediaPlayer.OnPreparedListener onPreparedListener = new VitamioMediaPlayer.OnPreparedListener(){
		@Override
		public void onPrepared(VitamioMediaPlayer player) {
			// The surface buffer is fixed to the video's own size before start, so frames are
			// scaled into the view rather than drawn at the view's size.
			screen.getHolder().setFixedSize(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
			videoPlayerPortrait.showSeekBar(true);
			player.start();
		}
	};

	//<-----------------------------------------解析链接---------------------------------------->
	/**解析链接*/
	private void parseLink(String path, final Listener<Boolean, ShareVideoInfo> listener) {
		// Requests and their timeout share 20 s. The entered path is added straight onto the query
		// string.
		int timeOut = 20*1000;
		QLHttpUtil httpUtil = new QLHttpPost(this);
		httpUtil.setName("解析链接");
		httpUtil.setUseCache(false);
		httpUtil.setConnectionTimeOut(timeOut);
		httpUtil.setUrl("http://video-parser.example:8080/actualSnatch/getShareVideo?shareURL="+path);
		//回调
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply qlHttpReply) {
				// A reply cancels the pending timeout message. Only a non-empty body that parses
				// to an object reporting isOk counts as success and returns early; every other
				// case reports false to the listener and then posts PARSE_LINK_FAILS.
				handler.removeMessages(PARSE_LINK_FAILS);

				if(qlHttpReply != null && !TextUtils.isEmpty(qlHttpReply.getReplyMsgAsString())){
					ShareVideoInfo shareVideoInfo = Public.getGson().fromJson(qlHttpReply.getReplyMsgAsString(), ShareVideoInfo.class);
					if(listener != null && shareVideoInfo != null && shareVideoInfo.isOk()){
						listener.onCallBack(true, shareVideoInfo);
						return;
					}
				}

				if(listener != null){
					listener.onCallBack(false, null);
				}
				handler.sendEmptyMessage(PARSE_LINK_FAILS);
			}
		});
		//解析超时
		handler.sendEmptyMessageDelayed(PARSE_LINK_FAILS, timeOut);
	}

	//<-----------------------------------------发表链接---------------------------------------->

	/**发表*/
	private void addContent() {
		// Needs a logged-in user, a parsed shareVideoInfo and a loaded category list. The selected
		// position must index into that list, or get throws.
		final int userId = UserManager.getInstance().getLoginedUserInfo().getId();

		HashMap<String, Object> param = new HashMap<>();
		param.put("userId", userId);
		param.put("name", shareVideoInfo.getName());
		param.put("description", linkDescribe.getText().toString());
		param.put("type", 1113);//类型
		// The category sent is the id at the grid's highlighted position, not the position itself.
		param.put("category", classifyAdapter.classifys.get(classifyAdapter.currentPosition).getId());
		param.put("sourceUrl", shareVideoInfo.getOwnerUrl());
		param.put("imgPath", shareVideoInfo.getCover());

		int timeOut = 20*1000;
		QLHttpUtil httpUtil = new SMCHttpPost(this);
		httpUtil.setUrl(Public._getUrl("/topic-service/original/addOgiInfo.to"));
		httpUtil.setEntity(param);
		httpUtil.setConnectionTimeOut(timeOut);
		httpUtil.setUseCache(false);
		//回调
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply qlHttpReply) {
				handler.removeMessages(PUBLISH_LINK_FAILS);

				// Success means the body parses to an object whose "parameterMap" object has
				// "result" equal to "success". A missing level at any step ends in the failure
				// message.
				JSONObject jsonObj = QLJsonUtil.doJSONObject(qlHttpReply.getReplyMsgAsString());
				if(jsonObj != null){
					jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));
					if(jsonObj != null){
						String str = QLJsonUtil.doString(jsonObj.get("result"), "");
						if("success".equals(str)){
							// Opens the user's own home page, not as a visitor and with the upload
							// flag. This activity is not finished, so it stays on the back stack.
							Intent intent = new Intent(LinkActivity.this, MediaSelfHomeActivity.class);
							intent.putExtra("visitor", false);
							intent.putExtra("media_self_id", userId);
							intent.putExtra("upload", true);
							startActivity(intent);
							return;
						}
					}
				}
				handler.sendEmptyMessage(PUBLISH_LINK_FAILS);
			}
		});
		// Same timeout pattern as parseLink. The reply removes this message before deciding the
		// outcome.
		handler.sendEmptyMessageDelayed(PUBLISH_LINK_FAILS,timeOut);
	}

	//<------------------------------------分类列表适配器------------------------------------>
	private class ClassifyAdapter extends BaseAdapter{
		/**
		 * Defaults to 0, so the first category is highlighted before any tap.
		 */
		private int currentPosition;
		private List<MediaSelfClassify> classifys;
		public ClassifyAdapter(){
			classifys = new ArrayList<>();
			// The fetch starts at construction. The list stays empty, and getCount returns 0,
			// until the reply replaces it.
			getClassify();
		}

		private void getClassify() {
			QLHttpUtil httpUtil = new SMCHttpGet(LinkActivity.this);
			httpUtil.setUrl(Public._getUrl("/topic-service/original/getContentCategoryList.to"));
			//回调
			httpUtil.startConnection(new QLHttpResult() {
				@Override
				public void reply(QLHttpReply qlHttpReply) {
					if(qlHttpReply.getReplyMsgAsString() != null){
						JSONObject jsonObj = QLJsonUtil.doJSONObject(qlHttpReply.getReplyMsgAsString());
						if(jsonObj != null){
							// The category array is read from the "jsonObject" field. If that
							// field is absent, the default "[]" parses to an empty list.
							String result = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
							classifys = Public.getGson().fromJson(result, new TypeToken<List<MediaSelfClassify>>(){}.getType());
							notifyDataSetChanged();
						}
					}
				}
			});
		}

		@Override
		public int getCount() {
			return classifys.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the category. The code reads classifys directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell is built once with height viewHeight, one line and an ellipsis at the end.
			// Reused cells only get new colors, background and text.
			if(convertView == null){
				TextView view = new TextView(LinkActivity.this);
				view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, viewHeight));
				view.setGravity(Gravity.CENTER);
				view.setMaxLines(1);
				view.setEllipsize(TextUtils.TruncateAt.END);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
				convertView = view;
			}
			// The selected cell gets dark gray text with the pressed background; all others get
			// lighter gray with the default background.
			if(currentPosition == position){
				((TextView)convertView).setTextColor(Color.rgb(51,51,51));
				convertView.setBackgroundResource(R.drawable.shape_item_publish_link_classify_press);
			}else{
				((TextView)convertView).setTextColor(Color.rgb(154,154,154));
				convertView.setBackgroundResource(R.drawable.shape_item_publish_link_classify_default);
			}
			MediaSelfClassify classify = classifys.get(position);
			((TextView)convertView).setText(classify.getName());
			return convertView;
		}
	}

    /*点击监听*/
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			switch (v.getId()){
				case R.id.btn_close:
					finish();
					break;
				case R.id.btn_publish:
					// Publish does nothing unless a preview has stored an info object that reports
					// isOk.
					if(shareVideoInfo != null && shareVideoInfo.isOk()){
						String desc = linkDescribe.getText().toString();
						int descLen = desc.length();
						// The description must be 1 to 140 characters. The empty case is caught
						// here before the blank checks below.
						if(descLen < 1 || descLen > 140) {
							Toast.makeText(LinkActivity.this, "发表评论限制字数1~140！", Toast.LENGTH_SHORT).show();
							break;
						}

						//检测是否都是不换行空格
						int len = 0;
						for(; len < descLen; len++){
							if(desc.charAt(len) != '\u00a0')break;
						}
						if(len == descLen || desc.trim().length() == 0){
							Toast.makeText(LinkActivity.this, "不能发送空白信息！", Toast.LENGTH_SHORT).show();
							break;
						}

						// Returns the first matched sensitive word, or null when none is found;
						// the word is shown in the toast.
						String sensitiveWord = Public.checkSensitiveWord(LinkActivity.this, desc);
						if(sensitiveWord != null){
							Toast.makeText(LinkActivity.this, "您所输入的内容含敏感字\""+sensitiveWord+"\"请修改", Toast.LENGTH_SHORT).show();
							break;
						}

						addContent();
					}
					break;
				case R.id.btn_preview:
					// On success the parsed info replaces any earlier one, so publish uses the
					// most recent preview. Then the player is started through playOrPause and the
					// player area is revealed.
					parseLink(linkPath.getText().toString(), new Listener<Boolean, ShareVideoInfo>() {
						@Override
						public void onCallBack(Boolean success, ShareVideoInfo shareVideoInfo) {
							if(success){
								Log.i("信息","path = "+shareVideoInfo.getSourceUrl());
								Log.i("信息","path = "+shareVideoInfo.getCover());
								LinkActivity.this.shareVideoInfo = shareVideoInfo;
								videoPlayer.playOrPause(false);
								screenParent.setVisibility(View.VISIBLE);
							}else{
								Toast.makeText(LinkActivity.this, "很抱歉，无法解析该链接...", Toast.LENGTH_SHORT).show();
							}
						}
					});
					break;
			}
        }
    };

	/**
	 * Codes for the handler messages. Code 3 is the progress tick.
	 */
	private final int PARSE_LINK_FAILS = 404;
	private final int PUBLISH_LINK_FAILS = 505;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case PARSE_LINK_FAILS://信息获取失败
					Toast.makeText(LinkActivity.this, "很抱歉，无法解析该链接...", Toast.LENGTH_SHORT).show();
                    break;
				case PUBLISH_LINK_FAILS://发布失败
					Toast.makeText(LinkActivity.this, "发表链接失败，请稍后再试...", Toast.LENGTH_SHORT).show();
					break;

				case 3://视频控制
					// Progress is redrawn only while the player is active and playing. The tick
					// repeats every 500 ms for as long as advance stays true.
					if(videoPlayer.isActivity() && videoPlayer.isPlaying()) {
						videoPlayerPortrait.setProgress();
					}
					if(advance)handler.sendEmptyMessageDelayed(3, 500);
					break;
            }
        }
    };

	//--------------------------输入或粘贴链接的地址-----------------------
	private EditText linkPath;
	//--------------------------编辑链接的描述-----------------------
	private EditText linkDescribe;
}
