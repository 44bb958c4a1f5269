/*
 * Drives the bottom control bar of the landscape player: play/pause, next, listen switch, clarity
 * and volume popups, a settings panel, and the progress seek bar. The constructor looks up the
 * bar's views under a root view and registers callbacks with the activity's series data and
 * clarity adapter, which push button state back into the bar. Seek events become either a player
 * position or, for video type 4, calls on the live-programme data, and the player's user-seeking
 * flag is set for the length of each drag. Popup windows are built lazily on first show, their
 * screen positions are cached in fields, and the landscape controller is asked to show or hide its
 * seek bar around each interaction.
 */
package smc.ng.activity.player.landscape;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ng.custom.util.Listener;
import com.ng.custom.util.QLStringUtils;
import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.seekbar.VerticalSeekBar;

import java.util.Date;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.VideoPlayerLandscape;
import smc.ng.activity.player.data.ClarityAdapter;
import smc.ng.activity.player.data.LiveProgramsData;
import smc.ng.activity.player.data.SeriesData;
import smc.ng.activity.player.data.VideoInfo;
import smc.ng.data.Public;
import smc.ng.fristvideo.R;
import smc.ng.player.VideoPlayer;

public class BottomBar {

	private VideoPlayerActivity activity;
	private VideoPlayerLandscape landscape;
	private VideoPlayer videoPlayer;
	/**
	 * Root view of the bar; its visibility is set when the in and out animations end.
	 */
	private View bottomBar;
	private SeekBar videoSeekBar;
	
	private ImageView btnPlay;
	private ImageView btnNext;
	private TextView videoTime;
	private ImageView btnListenSwitch;
	private TextView btnClarity;
	
	private PopupWindow volumeAdjustWindow;
	private RelativeLayout volumeView;
	private VerticalSeekBar volumeSeekBar;
	private PopupWindow claritySelectWindow;
	private LinearLayout clarityView;
	private View settingPanel;
	private ImageView btnWifiAutoSwitch;
	private ImageView btnNowifiRemindSwitch;
	private TextView barrageCountText;
	private TextView barrageSpeedText;
	private TextView barrageAlphaText;
	/**
	 * Cached screen coordinates for placing the popups; 0 means not yet measured. bottomBarY is
	 * shared by both popups, so whichever opens first measures it.
	 */
	private int btnVolumeX;
	private int btnClarityX;
	private int bottomBarY;
	private Animation bottomAnimIn;
	private Animation bottomAnimOut;

	
	/**
	 * The player is read from the activity before initView runs, because initSettingPanel reads
	 * the stored preferences through videoPlayer.
	 */
	public BottomBar(final VideoPlayerActivity activity, VideoPlayerLandscape landscape, View rootView) {
		this.activity = activity;
		this.landscape = landscape;
		videoPlayer = activity.getVideoPlayer();
		initView(rootView);
	}

	/**
	 * One handler for the bar buttons and the settings-panel switches, dispatched by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_play:
				videoPlayer.playOrPause(false);
				landscape.hideSeekBar(true);
				break;
			case R.id.btn_next:
				// Next acts only for types 3 and 115, the same types for which updateVideoInfo
				// makes the button visible.
				switch (activity.getVideoInfo().getVideoType()) {
				case 3:
				case 115:
					activity.getVideoInfo().getSeriesData().nextOne();
					break;
				}
				break;
			case R.id.btn_listen_switch:
				videoPlayer.onListen();
				break;
			case R.id.btn_clarity:
				// The clarity listener in initView shows "看直播" when the selected resource is named
				// "回看", so here the button ends the replay instead of opening the popup. An empty
				// label means no clarity has been reported yet, so nothing opens.
				if ("看直播".equals(btnClarity.getText().toString())) {
					activity.getVideoInfo().getLiveProgramsData().endReplay();
				} else {
					if (!btnClarity.getText().toString().isEmpty()) {
						landscape.showSeekBar(false);
						showClaritySelectWindow();
					}
				}
				break;
			case R.id.btn_volume:
				landscape.showSeekBar(false);
				showVolumeAdjustWindow();
				break;
			case R.id.btn_setting:
				// The button is disabled before the panel slides; the callback also disables both
				// switches while the slide is animating.
				v.setEnabled(false);
				landscape.slidePanel(settingPanel, v, new VideoPlayerLandscape.SlidePanelListener() {
					@Override
					public void slide(boolean animing) {
						btnWifiAutoSwitch.setEnabled(!animing);
						btnNowifiRemindSwitch.setEnabled(!animing);
					}
				});
				break;
			case R.id.btn_wifi_auto_switch:
				// Each switch flips the stored preference and its icon together. The pressed icon
				// means enabled, the same mapping initSettingPanel uses for the initial state.
				if (videoPlayer.getPrefsHelper().isWifiAutoPlay()) {
					btnWifiAutoSwitch.setImageResource(R.drawable.btn_switch_default);
					videoPlayer.getPrefsHelper().setWifiAutoPlay(false);
				} else {
					btnWifiAutoSwitch.setImageResource(R.drawable.btn_switch_press);
					videoPlayer.getPrefsHelper().setWifiAutoPlay(true);
				}
				break;
			case R.id.btn_nowifi_remind_switch:
				if (videoPlayer.getPrefsHelper().isNoWifiPlayRemind()) {
					btnNowifiRemindSwitch.setImageResource(R.drawable.btn_switch_default);
					videoPlayer.getPrefsHelper().setNoWifiPlayRemind(false);
				} else {
					btnNowifiRemindSwitch.setImageResource(R.drawable.btn_switch_press);
					videoPlayer.getPrefsHelper().setNoWifiPlayRemind(true);
				}
				break;
			}
		}
	};
	
	/**
	 * Handles a tap on a clarity popup row, whose tag holds the resource index set when the row
	 * was built.
	 */
	private View.OnClickListener btnClaritycClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			claritySelectWindow.dismiss();
			ClarityAdapter adapter = activity.getVideoInfo().getClarityAdapter();
			adapter.setSelectPosition(Integer.parseInt(v.getTag().toString()));
			// Playback restarts with the "url" entry of the newly selected resource.
			activity.resetData((String) adapter.getResourcesAt(adapter.getSelectPosition()).get("url"));
			
			TextView textView;
			int posi = 0;
			// Rows are relabelled in place, skipping the new selection, so the popup keeps listing
			// only unselected entries. For example, with three resources and index 2 chosen, rows
			// 0 and 1 get resources 0 and 1. The row count stays the same because exactly one
			// index is skipped each time.
			for (int i = 0, j = adapter.resourcesSize(); i < j; i++) {
				if (i != adapter.getSelectPosition()) {
					textView = (TextView) clarityView.getChildAt(posi++);
					textView.setText((CharSequence) adapter.getResourcesAt(i).get("name"));
					textView.setTag(i);
				}
			}
		}
	};
	
	public void updateVideoInfo(VideoInfo videoInfo) {
		// Dropping the popup makes the next showClaritySelectWindow rebuild its rows from the
		// current adapter.
		claritySelectWindow = null;
		switch (videoInfo.getVideoType()) {
		case 3:
		case 115:
			btnNext.setVisibility(View.VISIBLE);
			btnListenSwitch.setVisibility(View.INVISIBLE);
			break;
		case 2:
		case 112:
			btnNext.setVisibility(View.GONE);
			btnListenSwitch.setVisibility(View.VISIBLE);
			break;
		default:
			btnNext.setVisibility(View.GONE);
			btnListenSwitch.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	/**
	 * Finds the bar's views, attaches listeners and registers callbacks on the activity's series
	 * data and clarity adapter, then builds the settings panel and the animations.
	 */
	private void initView(View rootView) {
		// find view from root view
		bottomBar = rootView.findViewById(R.id.bottom_bar);
		videoSeekBar = (SeekBar) rootView.findViewById(R.id.video_seekbar);
		videoSeekBar.setOnSeekBarChangeListener(videoPlayerSeekListener);
		btnPlay = (ImageView) rootView.findViewById(R.id.btn_play);
		btnPlay.setOnClickListener(onClickListener);
		btnNext = (ImageView) rootView.findViewById(R.id.btn_next);
		btnNext.setOnClickListener(onClickListener);
		// Series data reports whether a next item exists; the button and its icon are swapped only
		// when the state actually changes.
		activity.getVideoInfo().getSeriesData().setBtnUpdateListener(new SeriesData.BtnUpdateListener() {
			@Override
			public void btnUpdate(boolean previous, boolean next) {
				if (next) {
					if (!btnNext.isEnabled()) {
						btnNext.setEnabled(true);
						btnNext.setImageResource(R.drawable.selector_video_player_next);
					}
				} else {// !next
					if (btnNext.isEnabled()) {
						btnNext.setEnabled(false);
						btnNext.setImageResource(R.drawable.btn_video_player_cannot_next);
					}
				}
			}
		});
		videoTime = (TextView) rootView.findViewById(R.id.video_time);
		videoTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		btnListenSwitch = (ImageView) rootView.findViewById(R.id.btn_listen_switch);
		btnListenSwitch.setOnClickListener(onClickListener);
		btnClarity = (TextView) rootView.findViewById(R.id.btn_clarity);
		btnClarity.setOnClickListener(onClickListener);
		btnClarity.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		btnClarity.setPadding(20, 0, 20, 0);
		((LinearLayout.LayoutParams)btnClarity.getLayoutParams()).rightMargin = 20;
		// reply is used as the index of the resource whose name becomes the button label.
		activity.getVideoInfo().getClarityAdapter().addListener(new Listener<Integer, Integer>() {
			@Override
			public void onCallBack(Integer status, Integer reply) {
				String clarity = (String) activity.getVideoInfo().getClarityAdapter().getResourcesAt(reply).get("name");
				if ("回看".equals(clarity)) {
					clarity = "看直播";
				}
				btnClarity.setText(clarity);
			}
		});

		rootView.findViewById(R.id.btn_volume).setOnClickListener(onClickListener);
		rootView.findViewById(R.id.btn_setting).setOnClickListener(onClickListener);

		initSettingPanel();
		
		initAnim();
	}
	
	private void initSettingPanel() {
		// Inflated without a parent; it is attached only when landscape.slidePanel shows it from
		// the settings button.
		settingPanel = View.inflate(activity, R.layout.video_player_landscape_setting_panel, null);
		settingPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		settingPanel.setPadding(30, 30, 30, 30);
		
		TextView textView;
		
		textView = (TextView) settingPanel.findViewById(R.id.player_setting_text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		textView.setText("播放设置");
		((LinearLayout.LayoutParams) textView.getLayoutParams()).bottomMargin = 30;
		
		textView = (TextView) settingPanel.findViewById(R.id.barrage_setting_text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		textView.setText("弹幕设置");
		((LinearLayout.LayoutParams) textView.getLayoutParams()).topMargin = 30;

		textView = (TextView) settingPanel.findViewById(R.id.btn_wifi_auto_text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		textView.setText("WIFI环境自动播放");
		btnWifiAutoSwitch = (ImageView) settingPanel.findViewById(R.id.btn_wifi_auto_switch);
		// The initial icon reflects the stored preference, pressed for enabled.
		btnWifiAutoSwitch.setImageResource(videoPlayer.getPrefsHelper().isWifiAutoPlay() ? R.drawable.btn_switch_press : R.drawable.btn_switch_default);
		btnWifiAutoSwitch.setOnClickListener(onClickListener);

		((LinearLayout.LayoutParams) settingPanel.findViewById(R.id.nowifi_remind_panel).getLayoutParams()).setMargins(0, 30, 0, 30);
		textView = (TextView) settingPanel.findViewById(R.id.btn_nowifi_remind_text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		textView.setText("移动网络播放提醒");
		btnNowifiRemindSwitch = (ImageView) settingPanel.findViewById(R.id.btn_nowifi_remind_switch);
		btnNowifiRemindSwitch.setImageResource(videoPlayer.getPrefsHelper().isNoWifiPlayRemind() ? R.drawable.btn_switch_press : R.drawable.btn_switch_default);
		btnNowifiRemindSwitch.setOnClickListener(onClickListener);

		SeekBar seekBar;
		
		barrageCountText = (TextView) settingPanel.findViewById(R.id.barrage_count_text);
		barrageCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		// Labels start at 0 and are updated by mSeekBarChangeListener as the bars move.
		barrageCountText.setText("同屏最大弹幕数：0条");
		seekBar = (SeekBar) settingPanel.findViewById(R.id.barrage_count);
		seekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
		
		barrageSpeedText = (TextView) settingPanel.findViewById(R.id.barrage_speed_text);
		barrageSpeedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		barrageSpeedText.setText("弹幕速度：0秒");
		seekBar = (SeekBar) settingPanel.findViewById(R.id.barrage_speed);
		seekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);

		barrageAlphaText = (TextView) settingPanel.findViewById(R.id.barrage_alpha_text);
		barrageAlphaText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		barrageAlphaText.setText("弹幕透明度：0%");
		seekBar = (SeekBar) settingPanel.findViewById(R.id.barrage_alpha);
		seekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
	}
	
	private void initAnim() {
		// Both animations share animAdapter, which sets the bar's final visibility when each one
		// ends.
		bottomAnimIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
		bottomAnimIn.setAnimationListener(animAdapter);
		bottomAnimOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
		bottomAnimOut.setAnimationListener(animAdapter);
	}
	
	private AnimationAdapter animAdapter = new AnimationAdapter() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Visibility changes only here, at the end of an animation, so startAnimation alone
			// leaves the bar visible during the slide.
			if (animation == bottomAnimIn) {
				bottomBar.setVisibility(View.VISIBLE);
			} else if (animation == bottomAnimOut) {
				bottomBar.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	/**
	 * Maps drags on the progress bar to seeking, which has three modes: ordinary video (any type
	 * other than 4), and type 4 in rewind or non-rewind live mode.
	 */
	private SeekBar.OnSeekBarChangeListener videoPlayerSeekListener = new SeekBar.OnSeekBarChangeListener() {
		// Millisecond timestamp computed by onProgressChanged in non-rewind live mode and read by
		// onStopTrackingTouch to rebuild the stream url.
		private long second;
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seek events are ignored while isActivity() is false, and the user-seeking flag is
			// not touched then.
			if (!videoPlayer.isActivity()) {
				return;
			}
			if (activity.getVideoInfo().getVideoType() != 4) {
				// Progress is treated as thousandths of the duration; for example, duration 600000
				// and progress 250 seek to 150000.
				videoPlayer.seekTo((int) (videoPlayer.getDuration() * (seekBar.getProgress() / 1000.0)));
			} else {
				if (LiveProgramsData.LiveModel.rewind == activity.getVideoInfo().getLiveProgramsData().getLiveModel()) {
					// In both live modes, dropping the thumb at the maximum ends the replay; any
					// other position sets the current second before replaying from there.
					if (seekBar.getProgress() == seekBar.getMax()) {
						activity.getVideoInfo().getLiveProgramsData().endReplay();
					} else {
						activity.getVideoInfo().getLiveProgramsData().setCurrentSecond(seekBar.getProgress());
						activity.getVideoInfo().getLiveProgramsData().newPositionPlay();
					}
				} else {
					if (seekBar.getProgress() == seekBar.getMax()) {
						activity.getVideoInfo().getLiveProgramsData().endReplay();
					} else {
						activity.getVideoInfo().getLiveProgramsData().setCurrentSecond(seekBar.getProgress());
						activity.getVideoInfo().getLiveProgramsData().resetUrl(new Date(second), null, true);
					}
				}
			}
			// The drag is finished: the seek time label is cleared, then the user-seeking flag,
			// then the seek bar is hidden.
			landscape.setSeekTime(null);
			videoPlayer.setUserSeeking(false);
			landscape.hideSeekBar(true);
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (!videoPlayer.isActivity()) return;
			landscape.showSeekBar(false);
			if (activity.getVideoInfo().getVideoType() != 4) {
				// Sets the seek time to the current position, set before the user-seeking flag.
				landscape.setSeekTime(QLStringUtils.generateTime(videoPlayer.getCurrentPosition()));
			} else {
				String time = videoTime.getText().toString();
				// Live mode reuses the first eight characters of the time label when it is at
				// least that long, else the whole text.
				landscape.setSeekTime(time.length() >= 8 ? time.substring(0, 8) : time);
			}
			videoPlayer.setUserSeeking(true);
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
			if (!videoPlayer.isActivity()) return;
			if (activity.getVideoInfo().getVideoType() != 4) {
				int newposition = (int) (videoPlayer.getDuration() * (progress / 1000.0));
				// The seek label changes only during a user drag, so progress updates set from
				// code do not overwrite it.
				if (videoPlayer.isUserSeeking()) landscape.setSeekTime(QLStringUtils.generateTime(newposition));
			} else {
				if (LiveProgramsData.LiveModel.rewind == activity.getVideoInfo().getLiveProgramsData().getLiveModel()) {
					// This local shadows the field. Progress is an offset in seconds from the
					// programme's begin second, and values above one day wrap past midnight. For
					// example, begin 82800 plus progress 7200 gives 90000, minus 86400 is 3600,
					// shown as "01:00:00".
					long second = progress + activity.getVideoInfo().getLiveProgramsData().getBeginSecond();
					if (second > 24 * 60 * 60) {
						second -= 24 * 60 * 60;
					}
					if (videoPlayer.isUserSeeking()) {
						landscape.setSeekTime(
								new StringBuilder(
										String.format("%02d", second / (60 * 60))
								).append(":").append(
										String.format("%02d", second % (60 * 60) / 60)
								).append(":").append(
										String.format("%02d", second % 60)
								).toString()
						);
					}
				} else {
					// The bar's maximum counts seconds back from now. For example, max 3600 and
					// progress 3000 give now minus 600 seconds, in milliseconds.
					second = Public.currentTimeMillis() - videoSeekBar.getMax() * 1000 + progress * 1000;
					if (videoPlayer.isUserSeeking()) landscape.setSeekTime(Public.formatterTime1.format(new Date(second)));
				}
			}
		}
	};

	
	
	/**
	 * Builds the popup once per video from the adapter's unselected resources and shows it above
	 * the bar, aligned with the clarity button.
	 */
	private void showClaritySelectWindow() {
		ClarityAdapter adapter = activity.getVideoInfo().getClarityAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return;
		}
		if (claritySelectWindow == null) {
			
			clarityView = new LinearLayout(activity);
			clarityView.setOrientation(LinearLayout.VERTICAL);
			float textSize = Public.getTextSize(activity, 0.045f);
			// Row size comes from the button's current width; a width of 120 gives rows 80 high.
			int width = btnClarity.getWidth(), height = (int) (width * 0.667);
			TextView textView;
			int i, j;
			for (i = 0, j = adapter.resourcesSize(); i < j; i++) {
				if (i != adapter.getSelectPosition()) {
					textView = new TextView(activity);
					textView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
					textView.setTextColor(0xffffffff);
					textView.setGravity(Gravity.CENTER);
					textView.setText((CharSequence) adapter.getResourcesAt(i).get("name"));
					textView.setTag(i);
					textView.setOnClickListener(btnClaritycClickListener);
					clarityView.addView(textView);
				}
			}
			
			// The loop leaves i equal to the resource count, so three resources with 80-pixel rows
			// give a height of 2 * 80 + 10 = 170.
			claritySelectWindow = new PopupWindow(clarityView, width, (i - 1) * height + 10, true);
			claritySelectWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.img_video_player_clarity_window));
			claritySelectWindow.setOutsideTouchable(true);
			claritySelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Dismissing re-hides the seek bar only while playing, so a paused player
					// keeps its controls shown.
					if (videoPlayer.isPlaying()) {
						landscape.hideSeekBar(true);
					}
				}
			});
			// Screen positions are measured once and reused; the button must already be laid out
			// when the first popup opens.
			if (btnClarityX == 0) {
				int[] values = new int[2];
				btnClarity.getLocationOnScreen(values);
				btnClarityX = values[0];
				if (bottomBarY == 0) {
					bottomBar.getLocationOnScreen(values);
					bottomBarY = values[1];
				}
			}
		}
		// The popup's bottom edge is placed at the bar's top: its y is bottomBarY minus the popup
		// height.
		claritySelectWindow.update();
		claritySelectWindow.showAtLocation(btnClarity, Gravity.NO_GRAVITY,
				btnClarityX, bottomBarY - claritySelectWindow.getHeight());
	}
	
	
	/**
	 * Volume popup is built once: one third of the screen height, for example 1080 giving 360
	 * high, 120 wide, with a 310-high seek bar.
	 */
	private void showVolumeAdjustWindow() {
		if (volumeAdjustWindow == null) {
			int height = activity.getResources().getDisplayMetrics().heightPixels / 3;
			int width = height / 3;
			volumeView = new RelativeLayout(activity);
			volumeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			RelativeLayout.LayoutParams volumeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height - 50);
			volumeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			volumeSeekBar = new VerticalSeekBar(activity);
			volumeSeekBar.setLayoutParams(volumeParams);
			volumeSeekBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.video_player_volume_seekbar));
			volumeSeekBar.setThumb(activity.getResources().getDrawable(R.drawable.progress_thumb_other));
			volumeSeekBar.setThumbOffset(0);
			// The bar's range matches the player's maximum volume, so progress maps directly to a
			// volume level.
			volumeSeekBar.setMax(videoPlayer.getMaxVolume());
			volumeSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(VerticalSeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(VerticalSeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
					// Every progress change, from the user or from setProgress below, is written
					// straight to the player.
					videoPlayer.setVolume(volumeSeekBar.getProgress());
				}
			});
			volumeView.addView(volumeSeekBar);
			
			volumeAdjustWindow = new PopupWindow(volumeView, width, height, true);
			volumeAdjustWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.img_video_player_clarity_window));
			volumeAdjustWindow.setOutsideTouchable(true);
			volumeAdjustWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (videoPlayer.isPlaying()) {
						landscape.hideSeekBar(true);
					}
				}
			});
			if (btnVolumeX == 0) {
				int[] values = new int[2];
				bottomBar.findViewById(R.id.btn_volume).getLocationOnScreen(values);
				btnVolumeX = values[0];
				if (bottomBarY == 0) {
					bottomBar.getLocationOnScreen(values);
					bottomBarY = values[1];
				}
			}
		}
		// Synced with the current volume on each show, so changes made elsewhere are reflected.
		volumeSeekBar.setProgress((int) videoPlayer.getVolume());
		volumeAdjustWindow.update();
		volumeAdjustWindow.showAtLocation(bottomBar, Gravity.NO_GRAVITY,
				btnVolumeX, bottomBarY - volumeAdjustWindow.getHeight());
	}
	
	/**
	 * true plays the slide-out animation, false the slide-in; animAdapter applies the matching
	 * visibility when it ends.
	 */
	public void startAnimation(boolean isOut) {
		if (isOut) {
			bottomBar.startAnimation(bottomAnimOut);
		} else {
			bottomBar.startAnimation(bottomAnimIn);
		}
	}
	
	public void setVideoTime(String videoTime) {
		this.videoTime.setText(videoTime);
	}
	
	public SeekBar getVideoSeekBar() {
		return videoSeekBar;
	}
	
	public int getVisibility() {
		return bottomBar.getVisibility();
	}
	
	public void setVisibility(int visibility) {
		bottomBar.setVisibility(visibility);
	}
	
	/**
	 * The bar may hide only when neither popup is showing.
	 */
	public boolean isHideable() {
		return (volumeAdjustWindow == null || !volumeAdjustWindow.isShowing())
			&& (claritySelectWindow == null || !claritySelectWindow.isShowing());
	}
	
	public void hidePopUp() {
		if (volumeAdjustWindow != null && volumeAdjustWindow.isShowing()) {
			volumeAdjustWindow.dismiss();
		}
		if (claritySelectWindow != null && claritySelectWindow.isShowing()) {
			claritySelectWindow.dismiss();
		}
	}
	
	/**
	 * Closes at most one popup per call, the volume popup first, and returns true if it closed one
	 * so the back press is consumed.
	 */
	public boolean onKeyBack() {
		boolean ret = true;
		if (volumeAdjustWindow != null && volumeAdjustWindow.isShowing()) {
			volumeAdjustWindow.dismiss();
		} else if (claritySelectWindow != null && claritySelectWindow.isShowing()) {
			claritySelectWindow.dismiss();
		} else {
			ret = false;
		}
		return ret;
	}
	
	public ImageView getBtnPlay() {
		return btnPlay;
	}
	
	public ImageView getBtnListenSwitch() {
		return btnListenSwitch;
	}
	
	/**
	 * Only the settings-panel labels are updated here. The speed and transparency labels append a
	 * literal "0" after the progress, so progress 3 reads "30秒" or "30%".
	 */
	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.barrage_count:
				barrageCountText.setText("同屏最大弹幕数：" + progress + "条");
				break;
			case R.id.barrage_speed:
				barrageSpeedText.setText("弹幕速度：" + progress + "0秒");
				break;
			case R.id.barrage_alpha:
				barrageAlphaText.setText("弹幕透明度：" + progress + "0%");
				break;
			}
		}
	};

}
