/*
 * Builds and runs the portrait-mode player screen: the control overlay (back, full screen, barrage
 * edit, play, clarity and listen buttons plus the bottom seek bar), and the info, series,
 * recommend and comment panels. The overlay is shown and hidden through a Handler. Message 1
 * animates it in and message 2 animates it out. animAdapter sets the final visibility only when an
 * animation ends, so isShowSeekBar changes only after the animation finishes. The seek bar uses
 * two scales. For video types other than 4, progress is read as thousandths of the duration. For
 * type 4 it counts seconds within the live or replay window. The owner is expected to call
 * setProgress repeatedly to keep the bar and time label current.
 */
package smc.ng.activity.player;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ng.custom.util.Listener;
import com.ng.custom.util.QLStringUtils;
import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.scrollview.QLScrollView;

import java.util.Date;

import smc.ng.activity.player.data.ClarityAdapter;
import smc.ng.activity.player.data.LiveProgramsData;
import smc.ng.activity.player.data.LiveProgramsData.LiveModel;
import smc.ng.activity.player.data.VideoInfo;
import smc.ng.activity.player.portrait.CommentPanel;
import smc.ng.activity.player.portrait.DemandInfoPanel;
import smc.ng.activity.player.portrait.LiveInfoPanel;
import smc.ng.activity.player.portrait.RecommendPanel;
import smc.ng.activity.player.portrait.SeriesInfoPanel;
import smc.ng.data.Public;
import smc.ng.fristvideo.R;
import smc.ng.player.VideoPlayer;

/**
 * Deprecation warnings are suppressed for Resources.getDrawable(int), which is used when the
 * clarity popup is built.
 */
@SuppressWarnings("deprecation")
public class VideoPlayerPortrait{
	private VideoPlayerActivity activity;
	private VideoPlayer videoPlayer;

	private View view;
	private SeekBar videoSeekBar;

	private View seekBarPanel;
	private RecommendPanel recommendPanel;
	private TextView seekTime;
	private ImageView btnListenSwitch;
	private ImageView btnBarrageSwitch;
	private View btnBarrageEdit;
	private View btnFullScreen;
	private ImageView btnPlay;
	private TextView btnClarity;
	private QLScrollView scrollView;
	private SeriesInfoPanel seriesInfoPanel;
	private DemandInfoPanel demandInfoPanel;
	private LiveInfoPanel liveInfoPanel;
	
	private CommentPanel commentPanel;
	private TextView videoTime;
	private LinearLayout clarityView;
	private PopupWindow claritySelectWindow;

	public VideoPlayerPortrait(VideoPlayerActivity activity, View view) {
		this.activity = activity;
		this.view = view;
		// The player is read from the activity once, in the constructor, so the activity must
		// already have created it.
		videoPlayer=activity.getVideoPlayer();
		initView();
	}
	
	private void initView() {
		// Buttons are square and sized to a tenth of the screen width, so a 1080 px wide screen
		// gives 108 px buttons. The margins are raw pixels, not dp.
		int screenWidth=Public.getScreenWidthPixels(activity);
		int margins=20;
		int btnSize=screenWidth/10;
		
		View btn=view.findViewById(R.id.btn_back);
		btn.setOnClickListener(onClickListener);
		// The cast requires the back button's parent to be a RelativeLayout. The width, height and
		// margins are changed on the existing params object before the first layout pass.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btn.getLayoutParams();
		lp.width=btnSize;
		lp.height=btnSize;
		lp.setMargins(margins, margins, 0, 0);
		
		btnBarrageEdit=view.findViewById(R.id.btn_barrage_edit);
		btnBarrageEdit.setOnClickListener(onClickListener);
		lp = (RelativeLayout.LayoutParams) btnBarrageEdit.getLayoutParams();
		lp.width=btnSize;
		lp.height=btnSize;
		lp.setMargins(0, margins, margins, 0);
		
		btnFullScreen=view.findViewById(R.id.btn_full_screen);
		btnFullScreen.setOnClickListener(onClickListener);
		lp = (RelativeLayout.LayoutParams) btnFullScreen.getLayoutParams();
		lp.width=btnSize;
		lp.height=btnSize;
		lp.setMargins(0, margins, margins, 0);
		
		seekTime=(TextView) view.findViewById(R.id.seek_time);
		seekBarPanel = view.findViewById(R.id.bottom_bar);
		btnPlay = (ImageView) view.findViewById(R.id.btn_play);
		btnPlay.setOnClickListener(onClickListener);
		btnClarity = (TextView) view.findViewById(R.id.btn_clarity);
		btnClarity.setPadding(margins, 0, margins, 0);
		btnClarity.setOnClickListener(onClickListener);
		btnClarity.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		((LinearLayout.LayoutParams)btnClarity.getLayoutParams()).rightMargin=margins;
		// reply is the index of the newly selected clarity, and its "name" entry becomes the
		// button label. The replay entry's name is swapped for the go-live label. The clarity
		// click case later compares against that label to decide whether to end replay instead of
		// opening the popup.
		activity.getVideoInfo().getClarityAdapter().addListener(new Listener<Integer, Integer>() {
			@Override
			public void onCallBack(Integer status, Integer reply) {
				String clarity=(String) activity.getVideoInfo().getClarityAdapter().getResourcesAt(reply).get("name");
				if("回看".equals(clarity))clarity="看直播";
				btnClarity.setText(clarity);
			}
		});
		btnBarrageSwitch = (ImageView) view.findViewById(R.id.btn_barrage_switch);
		btnBarrageSwitch.setVisibility(View.GONE);
		btnListenSwitch = (ImageView) view.findViewById(R.id.btn_listen_switch);
		btnListenSwitch.setOnClickListener(onClickListener);

		videoSeekBar = (SeekBar) view.findViewById(R.id.video_seekbar);
		videoSeekBar.setOnSeekBarChangeListener(mSeekListener);
		videoTime = (TextView) view.findViewById(R.id.video_time);
		videoTime.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_24pt);
		scrollView=(QLScrollView) view.findViewById(R.id.scroll_view);
		
		view.findViewById(R.id.btn_back).setOnClickListener(onClickListener);
		view.findViewById(R.id.btn_comment).setOnClickListener(onClickListener);
		
		// Demand-type videos (1, 2, 3, 111, 112, 115, 1113) get a DemandInfoPanel and live type 4
		// gets a LiveInfoPanel. Any other type leaves both fields null.
		switch (activity.getVideoInfo().getVideoType()) {
		case 1:
		case 2:
		case 3:
		case 111:	
		case 112:
		case 115:
		case 1113:demandInfoPanel=new DemandInfoPanel(activity,this, view);break;
		case 4:liveInfoPanel=new LiveInfoPanel(activity, view);break;
		}
		
		// The series, recommend and comment panels are built for every video type.
		seriesInfoPanel=new SeriesInfoPanel(activity,this, view);
		recommendPanel=new RecommendPanel(activity, view);
		commentPanel=new CommentPanel(activity, view);
		
		// Animations load last. Each one shares animAdapter, which identifies the ended animation
		// by reference.
		initAnim();
	}

	
	/**
	 * Each view gets its own in/out animation instances, even where they come from the same
	 * resource. animAdapter can then tell from the instance alone which view to update.
	 */
	private void initAnim() {
		btnBarrageEditIn = AnimationUtils.loadAnimation(activity, R.anim.alpha_in);
		btnBarrageEditIn.setAnimationListener(animAdapter);
		btnBarrageEditOut = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
		btnBarrageEditOut.setAnimationListener(animAdapter);
		
		btnFullScreenIn = AnimationUtils.loadAnimation(activity, R.anim.alpha_in);
		btnFullScreenIn.setAnimationListener(animAdapter);
		btnFullScreenOut = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
		btnFullScreenOut.setAnimationListener(animAdapter);
		
		bottomAnimIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
		bottomAnimIn.setAnimationListener(animAdapter);
		bottomAnimOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
		bottomAnimOut.setAnimationListener(animAdapter);
	}
	
	/**
	 * When the portrait root is visible and the overlay is showing, this starts the out animations
	 * at once and bypasses the handler's playing check.
	 */
	public void reset() {
		videoSeekBar.setProgress(0);
		if (getVisibility() == View.VISIBLE) {
			if (isShowSeekBar()) hideSeekBar();
		}
	}

	/**
	 * Updates every panel for a newly loaded VideoInfo. It uses the same type groups that initView
	 * used to choose which info panel to build.
	 */
	public void resetData(VideoInfo videoInfo) {
		// 视频详细信息
		switch (videoInfo.getVideoType()) {
		case 1:
		case 2:
		case 3:
		case 111:
		case 112:
		case 115:
		case 1113:demandInfoPanel.updateVideoInfo(videoInfo.getVideoType());break;
		// Live videos call replay(0). In a model other than live or fast rewind, the bar max
		// therefore stays 0 until replay is called again with a real length.
		case 4:liveInfoPanel.updateVideoInfo();replay(0);break;
		}
		
		// Types 115 and 3 refresh the series panel. Every other type refreshes the comment panel.
		if (115==videoInfo.getVideoType()||3==videoInfo.getVideoType())
			seriesInfoPanel.updateVideoInfo();
		else
			commentPanel.updateVideoInfo();
		recommendPanel.updateVideoInfo();
		
		// Dropping the popup forces showClaritySelectWindow to rebuild its rows from the new
		// clarity list.
		claritySelectWindow=null;//清晰度列表需重新初始化
		
		// The listen switch is shown only for types 2 and 112.
		switch (videoInfo.getVideoType()) {
		case 2:
		case 112:btnListenSwitch.setVisibility(View.VISIBLE);break;
		default:btnListenSwitch.setVisibility(View.GONE);break;
		}
	}
	
	/**
	 * Sets the seek bar scale for a live channel. In live mode with replay allowed, the bar covers
	 * a 30-minute window in seconds (max 1800) and the thumb sits at the right end, meaning now.
	 * Without the replay flag, the bar is hidden but keeps its space. Fast rewind also uses 1800
	 * seconds, and other models use videoLength.
	 */
	public void replay(int videoLength){
		if (LiveModel.live==activity.getVideoInfo().getLiveProgramsData().getLiveModel()) {
			if (activity.getVideoInfo().getChannelInfo().getReplayFlag()!=0) {
				videoSeekBar.setMax(30*60);
				if(videoSeekBar.getVisibility()!=View.VISIBLE)
					videoSeekBar.setVisibility(View.VISIBLE);
				videoSeekBar.setProgress(30*60);
			}else {
				if (videoSeekBar.getVisibility()==View.VISIBLE)
					videoSeekBar.setVisibility(View.INVISIBLE);//看不见，但是还是占位的
				videoSeekBar.setProgress(0);
			}
			videoTime.setText("直播中");
		}else {
			if(videoSeekBar.getVisibility()!=View.VISIBLE)videoSeekBar.setVisibility(View.VISIBLE);
			if (LiveModel.fast_rewind==activity.getVideoInfo().getLiveProgramsData().getLiveModel()) {
				videoSeekBar.setMax(30*60);//快速回看
			}else {
				videoSeekBar.setMax(videoLength);
			}
			videoTime.setText("回看中");
		}
	}
	
	/**
	 * Every overlay button that can be shown routes through this one listener, keyed by view id.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_play:
				// After toggling playback, a hide is scheduled for 3 s later. Message 2 only hides
				// the overlay while the video is playing.
				videoPlayer.playOrPause(false);
				hideSeekBar(true);
				break;
			case R.id.btn_barrage_switch:
				hideSeekBar(true);
				videoPlayer.onBarrage();
				if (videoPlayer.isBarrage())
					btnBarrageEdit.startAnimation(btnBarrageEditIn);
				else
					btnBarrageEdit.startAnimation(btnBarrageEditOut);
				
				break;
			case R.id.btn_barrage_edit:
				// Opens the barrage editor with the current draft. Its result returns to the
				// activity under request code 1.
				Intent intent=new Intent(activity,BarrageEditActivity.class);
				intent.putExtra("draft", videoPlayer.getBarrageDraft());
				activity.startActivityForResult(intent, 1);
				activity.overridePendingTransition(R.anim.alpha_in, 0);
				break;
			case R.id.btn_listen_switch:videoPlayer.onListen();break;
			case R.id.btn_full_screen:videoPlayer.onScreen();break;
			case R.id.btn_clarity:
				// When the label is the go-live label, the click ends replay instead of opening
				// the clarity list. An empty label means no clarity is loaded yet, so the click
				// does nothing.
				if("看直播".equals(btnClarity.getText().toString())) {
					activity.getVideoInfo().getLiveProgramsData().endReplay();
					break;
				}
				
				if (!btnClarity.getText().toString().isEmpty()) {
					showSeekBar(false);
					showClaritySelectWindow();
				}
				break;
			case R.id.btn_back:
				// leave() runs before finish() so the activity can do its exit work first.
				activity.leave();
				activity.finish();
				break;
			}
		}
	};
	
	
	/**
	 * Each row's tag holds its index in the clarity adapter. After the selection changes and the
	 * activity reloads from the chosen URL, the same size-1 rows are relabelled with every index
	 * except the new selection, in order. For example, with 3 entries and 0 selected, the rows
	 * show 1 and 2. Picking tag 2 makes them show 0 and 1.
	 */
	private OnClickListener btnClaritycClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			claritySelectWindow.dismiss();
			int childCount=0;
			ClarityAdapter clarityAdapter = activity.getVideoInfo().getClarityAdapter();
			clarityAdapter.setSelectPosition(Integer.parseInt(view.getTag().toString()));
			activity.resetData((String) clarityAdapter.getResourcesAt(clarityAdapter.getSelectPosition()).get("url"));
			int size=clarityAdapter.resourcesSize();
			for (int i = 0; i < size; i++) {
				if (i!=clarityAdapter.getSelectPosition()) {
					TextView textView=(TextView) clarityView.getChildAt(childCount);
					textView.setText((CharSequence) clarityAdapter.getResourcesAt(i).get("name"));
					textView.setTag(i);
					childCount++;
				}
			}
		}
	};

	private Animation bottomAnimIn, bottomAnimOut;
	private Animation btnBarrageEditIn, btnBarrageEditOut;
	private Animation btnFullScreenIn, btnFullScreenOut;
	/**
	 * Sets the final visibility once an animation ends. The last branch handles bottomAnimOut, and
	 * so would any other animation given this listener.
	 */
	private AnimationAdapter animAdapter=new AnimationAdapter(){
		@Override
		public void onAnimationEnd(Animation animation) {
			if (btnBarrageEditIn==animation) {
				btnBarrageEdit.setVisibility(View.VISIBLE);
			}else if (btnBarrageEditOut==animation) {
				btnBarrageEdit.setVisibility(View.INVISIBLE);
			}else if (btnFullScreenIn==animation) {
				btnFullScreen.setVisibility(View.VISIBLE);
			}else if (btnFullScreenOut==animation) {
				btnFullScreen.setVisibility(View.INVISIBLE);
			}else if (bottomAnimIn==animation) {
				seekBarPanel.setVisibility(View.VISIBLE);
			}else {
				seekBarPanel.setVisibility(View.INVISIBLE);
			}
		}
	};

	private OnSeekBarChangeListener mSeekListener = new OnSeekBarChangeListener() {
		// Set by onProgressChanged in the live/fast-rewind branch and read by onStopTrackingTouch
		// as the target time. The rewind branch declares a local variable with the same name, so
		// it leaves this field untouched.
		private long second;
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Cancelling the pending hide keeps the overlay up while the user drags.
			// setUserSeeking(true) stops setProgress from moving the thumb under the finger.
			if (videoPlayer.isActivity()) {
				handler.removeMessages(2);
				if (seekTime != null) {
					if (activity.getVideoInfo().getVideoType()!=4) {
						seekTime.setText(QLStringUtils.generateTime(videoPlayer.getCurrentPosition()));
					}else {
						seekTime.setText(videoTime.getText());
					}
					seekTime.setVisibility(View.VISIBLE);
				}
				videoPlayer.setUserSeeking(true);
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			if (videoPlayer.isActivity()) {
				if (activity.getVideoInfo().getVideoType()!=4) {
					// Progress is thousandths of the duration. With a 600000 ms duration, progress
					// 250 maps to 150000 ms.
					int newposition = (int) (videoPlayer.getDuration() * (progress / 1000.0));
					if (seekTime != null) {
						seekTime.setText(QLStringUtils.generateTime(newposition));
					}
				}else {
					if (LiveModel.rewind==activity.getVideoInfo().getLiveProgramsData().getLiveModel()) {
						// The label shows the programme start as seconds of day plus the drag
						// offset, wrapped past midnight. A start of 85800 (23:50) plus 1200 gives
						// 87000, which wraps to 600 and is shown as 00:10:00.
						long second = activity.getVideoInfo().getLiveProgramsData().getBeginSecond()+progress;
						if (second>24*60*60)second-=24*60*60;
						if (seekTime != null) {
							seekTime.setText(new StringBuilder()
							.append(String.format("%02d", second/60/60))
							.append(":").append(String.format("%02d", second%(60*60)/60))
							.append(":").append(String.format("%02d", second%60))
							);
						}
					}else {
						// Wall-clock milliseconds: now minus the window length plus the offset.
						// With max 1800 and progress 1500, this is 5 minutes before now.
						second= Public.currentTimeMillis() - videoSeekBar.getMax() * 1000+progress*1000;
						seekTime.setText(Public.formatterTime1.format(new Date(second)));
					}
				}
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			if (videoPlayer.isActivity()) {
				if (activity.getVideoInfo().getVideoType()!=4) {
					videoPlayer.seekTo((int) (videoPlayer.getDuration() * (bar.getProgress() / 1000.0)));
				}else {
					if (LiveModel.rewind==activity.getVideoInfo().getLiveProgramsData().getLiveModel()) {
						// Dropping the thumb at the right end means "now", so replay ends and live
						// playback resumes.
						if (bar.getProgress()==bar.getMax()) {
							activity.getVideoInfo().getLiveProgramsData().endReplay();
						}else {
							activity.getVideoInfo().getLiveProgramsData().setCurrentSecond(bar.getProgress());
							activity.getVideoInfo().getLiveProgramsData().newPositionPlay();
						}
					}else {
						if (bar.getProgress()==bar.getMax()) {
							activity.getVideoInfo().getLiveProgramsData().endReplay();
						}else {
							activity.getVideoInfo().getLiveProgramsData().setCurrentSecond(bar.getProgress());
							// Reloads from the time computed in the last onProgressChanged call,
							// held in the shared second field.
							activity.getVideoInfo().getLiveProgramsData().resetUrl(new Date(second), null,true);
						}
					}
				}
				if (seekTime != null) {
					seekTime.setVisibility(View.GONE);
				}
				videoPlayer.setUserSeeking(false);
				// Seeking ends by scheduling the overlay to hide 3 s later.
				hideSeekBar(true);
			}
		}
	};
	/**
	 * Message 1 shows the overlay only if it is hidden. Message 2 hides it only while the video
	 * plays, the overlay is showing, and the clarity popup is closed, so a paused video keeps its
	 * controls.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!isShowSeekBar()) {
					// The barrage edit button animates with the overlay only for non-live video
					// with barrage turned on.
					if (activity.getVideoInfo().getVideoType()!=4&&videoPlayer.isBarrage())
						btnBarrageEdit.startAnimation(btnBarrageEditIn);
					btnFullScreen.startAnimation(btnFullScreenIn);
					seekBarPanel.startAnimation(bottomAnimIn);
				}
				break;
			case 2:
				if(videoPlayer.isPlaying()&&isShowSeekBar()&&!(claritySelectWindow!=null&&claritySelectWindow.isShowing())){
					if (activity.getVideoInfo().getVideoType()!=4&&videoPlayer.isBarrage())
						btnBarrageEdit.startAnimation(btnBarrageEditOut);
					btnFullScreen.startAnimation(btnFullScreenOut);
					seekBarPanel.startAnimation(bottomAnimOut);
				}
				break;
			default:break;
			}
		}
	};
	
	/**
	 * The popup is built once per VideoInfo and then reused. It has one row per clarity except the
	 * selected one. Each row is two thirds as tall as the button is wide: a 150 px wide button
	 * gives 100 px rows, so 3 clarities give a 2*100+10 = 210 px popup.
	 */
	private void showClaritySelectWindow() {
		ClarityAdapter clarityAdapter = activity.getVideoInfo().getClarityAdapter();
		if (clarityAdapter!=null&&!clarityAdapter.isEmpty()) {
			int width=btnClarity.getWidth();
			int height=(int) (width*0.667);
			int size=clarityAdapter.resourcesSize();
			
			if (claritySelectWindow==null) {
				clarityView = new LinearLayout(activity);
				clarityView.setOrientation(LinearLayout.VERTICAL);
				for (int i = 0; i < size; i++) {
					if (i!=clarityAdapter.getSelectPosition()) {
						TextView textView=new TextView(activity);
						textView.setLayoutParams(new LinearLayout.LayoutParams(width,height));
						textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
						textView.setTextColor(0xffffffff);
						textView.setGravity(Gravity.CENTER);
						textView.setText((CharSequence) clarityAdapter.getResourcesAt(i).get("name"));
						textView.setTag(i);
						textView.setOnClickListener(btnClaritycClickListener);
						clarityView.addView(textView);
					}
				}
				// The popup is focusable, so it takes touches and can be dismissed by tapping
				// outside.
				claritySelectWindow = new PopupWindow(clarityView,width,(size-1)*height+10,true);
				claritySelectWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.img_video_player_clarity_window));
				claritySelectWindow.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						// After the popup closes, the normal 3 s auto-hide resumes if the video is
						// playing.
						if (videoPlayer.isPlaying())hideSeekBar(true);
					}
				});
				claritySelectWindow.setOutsideTouchable(true);
			}
			claritySelectWindow.update();
			int[] xy = new int[2];
			btnClarity.getLocationOnScreen(xy);
			int x = xy[0];
			// Places the popup directly above the button by lifting it by its row height, the seek
			// bar height and 10 px.
			int y = xy[1] - (size-1)*height - videoSeekBar.getHeight()-10;
			claritySelectWindow.showAtLocation(btnClarity, Gravity.NO_GRAVITY,x, y);
		}
	}

	/**
	 * Skipped while the user is dragging. For non-live video, position 30000 of 120000 ms gives
	 * progress 250. The live model pins the thumb at max. Replay models show the current second
	 * and its clock time.
	 */
	public void setProgress() { 
		if(!videoPlayer.isUserSeeking()){
			if (activity.getVideoInfo().getVideoType()!=4) {
				// If the duration is 0, the double division gives NaN or Infinity, which the int
				// cast turns into 0 or Integer.MAX_VALUE.
				int pos = (int) (videoPlayer.getCurrentPosition()*1.0/videoPlayer.getDuration() * 1000.0);
				videoSeekBar.setProgress(pos);
				videoTime.setText(new StringBuilder()
					.append(QLStringUtils.generateTime(videoPlayer.getCurrentPosition()))
					.append("/")
					.append(QLStringUtils.generateTime(videoPlayer.getDuration())));
			}else {
				if (LiveModel.rewind==activity.getVideoInfo().getLiveProgramsData().getLiveModel()) {
					LiveProgramsData liveProgramsData = activity.getVideoInfo().getLiveProgramsData();
					videoSeekBar.setProgress(liveProgramsData.getCurrentSecond());
					videoTime.setText("回看中"+"   "+liveProgramsData.getCurrentTime());
				} else if (LiveModel.live==activity.getVideoInfo().getLiveProgramsData().getLiveModel()) {
					if(videoSeekBar.getProgress()!=videoSeekBar.getMax())
						videoSeekBar.setProgress(videoSeekBar.getMax());
				} else {
					int second=activity.getVideoInfo().getLiveProgramsData().getCurrentSecond();
					// Uses the same clock formula as the drag label: now minus the window plus the
					// current second.
					videoTime.setText("回看中"+"   "+Public.formatterTime1.format(new Date(Public.currentTimeMillis() - videoSeekBar.getMax() * 1000+second*1000)));
					videoSeekBar.setProgress(second);
				}
			}
		}
	}

	/**
	 * Any pending hide is cancelled first. The show message is sent only while the overlay is
	 * hidden, and isTimelyHide adds a hide 3000 ms later.
	 */
	public void showSeekBar(boolean isTimelyHide) {
		handler.removeMessages(2);
		if (!isShowSeekBar())handler.sendEmptyMessage(1);
		if (isTimelyHide)handler.sendEmptyMessageDelayed(2, 3000);
	}

	/**
	 * With a delay, the hide waits 3 s. Without one, it is sent at once, but only if the panel is
	 * visible. Either way it still passes through message 2's checks.
	 */
	public void hideSeekBar(boolean isDelayHide) {
		handler.removeMessages(2);
		if (isDelayHide)
			handler.sendEmptyMessageDelayed(2, 3000);
		else {
			if (seekBarPanel.getVisibility() == View.VISIBLE) {
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Runs the out animations directly, ignoring play state, and also closes the clarity popup.
	 */
	public void hideSeekBar() {
		if (btnBarrageEdit.getVisibility() == View.VISIBLE) {
			btnBarrageEdit.startAnimation(btnBarrageEditOut);
		}
		btnFullScreen.startAnimation(btnFullScreenOut);
		seekBarPanel.startAnimation(bottomAnimOut);
		if (claritySelectWindow!=null&&claritySelectWindow.isShowing())claritySelectWindow.dismiss();
	}

	/**
	 * A null or empty time hides the label. Otherwise the label is made visible only if it was
	 * GONE, so an INVISIBLE label stays invisible.
	 */
	public void setSeekTime(String time) {
		if (TextUtils.isEmpty(time)) {
			seekTime.setVisibility(View.GONE);
		} else if (View.GONE == seekTime.getVisibility()){
			seekTime.setVisibility(View.VISIBLE);
		}
		seekTime.setText(time);
	}

	// -----------------------一些便捷的方法-------------------------
	public boolean isShowSeekBar() {
		// Visibility flips only at the end of the slide animation, so this stays false while the
		// show animation runs.
		return seekBarPanel.getVisibility() == View.VISIBLE;
	}

	public int getVisibility() {
		// Reports the whole portrait root, not the overlay.
		return view.getVisibility();
	}

	public void setVisibility(int visibility) {
		view.setVisibility(visibility);
	}
	
	public void visitCommentPanel() {
		// Passes the scroll view so the comment panel can scroll it.
		commentPanel.visitCommentPanel(scrollView);
	}

	public ImageView getBtnPlay() {
		return btnPlay;
	}

	public ImageView getBtnListenSwitch() {
		return btnListenSwitch;
	}

	public ImageView getBtnBarrageSwitch() {
		return btnBarrageSwitch;
	}


	public CommentPanel getCommentPanel() {
		return commentPanel;
	}

	public DemandInfoPanel getDemandInfoPanel() {
		return demandInfoPanel;
	}
}
