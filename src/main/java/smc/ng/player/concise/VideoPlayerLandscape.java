/*
 * Drives the landscape overlay of a video player: a top bar with the title, a bottom bar with a
 * play button, a seek bar and a time label, and a volume/brightness indicator. Showing and hiding
 * the bars goes through a Handler carrying show and hide messages, which start slide animations.
 * The animation listener sets the final visibility and clears the in-progress flags, so a hide is
 * skipped while a show animation runs. The seek bar uses a 0–1000 scale mapped to the player's
 * duration. Gesture slides change volume or window brightness, clamp the result and resize the
 * indicator's fill.
 */
package smc.ng.player.concise;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ng.custom.util.QLStringUtils;
import com.ng.custom.view.animation.AnimationAdapter;

import smc.ng.data.Public;
import smc.ng.fristvideo.R;
import smc.ng.player.VideoPlayer;

/**
 * 横屏播放器
 *
 */
public class VideoPlayerLandscape {
	
	/**
	 * Shared player that every control here reads from and writes to; set once in the constructor.
	 */
	private VideoPlayer videoPlayer;
	
	/**
	 * Root of the overlay; hideSeekBar posts an immediate hide only while this is visible.
	 */
	private View view;
	
	/** 控制条 */
	private View topBar, botBar;
	/** 视频名 */
	private TextView videoName;
	/**
	 * Indicator container; while it is INVISIBLE, the next slide event reloads the base volume or
	 * brightness before applying its change.
	 */
	private View volumeBrightnessLayout;
	/**
	 * Its layout width is the 100% width that operationPercent is scaled against.
	 */
	private View operationFull;
	private ImageView operationBg, operationPercent;
	/** 播放按钮、进度条、视频进度 */
	private ImageView btnPlay;
	private SeekBar videoSeekBar;
	/**
	 * seekTime comes from the caller and is shown only while the user drags the seek bar.
	 */
	private TextView videoTime, seekTime;
	
	private Animation topAnimIn, topAnimOut, botAnimIn, botAnimOut;
	/**
	 * animIning runs from the start of a show animation to the end of the first in-animation of
	 * the pair; animOuting does the same for the hide animations.
	 */
	private boolean animIning, animOuting;
	
	/**
	 * Every id looked up here must exist under view; the four animations are loaded once and
	 * reused for every show and hide.
	 */
	public VideoPlayerLandscape(VideoPlayer videoPlayer, View view, TextView seekTime) {
		this.videoPlayer = videoPlayer;
		
		this.view = view;
		
		this.seekTime = seekTime;
		
		topBar = view.findViewById(R.id.top_bar);
		videoName = (TextView) view.findViewById(R.id.video_name);
		videoName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		volumeBrightnessLayout = view.findViewById(R.id.operation_volume_brightness);
		operationFull = view.findViewById(R.id.operation_full);
		operationBg = (ImageView) view.findViewById(R.id.operation_bg);
		operationPercent = (ImageView) view.findViewById(R.id.operation_percent);
		
		botBar = view.findViewById(R.id.bottom_bar);
		videoSeekBar = (SeekBar) view.findViewById(R.id.video_seekbar);
		videoSeekBar.setOnSeekBarChangeListener(mSeekListener);
		view.findViewById(R.id.btn_back).setOnClickListener(onClickListener); // 返回
		btnPlay = (ImageView) view.findViewById(R.id.btn_play);
		btnPlay.setOnClickListener(onClickListener); // 播放/暂停
		videoTime = (TextView) view.findViewById(R.id.video_time);
		videoTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		
		topAnimIn = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_in_top);
		topAnimIn.setAnimationListener(animAdapter);
		topAnimOut = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_out_top);
		topAnimOut.setAnimationListener(animAdapter);
		botAnimIn = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_in_bottom);
		botAnimIn.setAnimationListener(animAdapter);
		botAnimOut = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_out_bottom);
		botAnimOut.setAnimationListener(animAdapter);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Back goes to the player's onScreen; play toggles playback and restarts the 3-second
			// hide timer.
			switch(view.getId()) {
				case R.id.btn_back:
					videoPlayer.onScreen();
					break;
				case R.id.btn_play:
					videoPlayer.playOrPause(false);
					hideSeekBar(true);
					break;
			}
		}
	};
	
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// All seek handling is skipped unless the player reports isActivity.
			if(videoPlayer.isActivity()) {
				// Cancels the pending auto-hide so the bars stay up while dragging.
				handler.removeMessages(MSG_HIDE);
				seekTime.setText(QLStringUtils.generateTime(videoPlayer.getCurrentPosition()));
				seekTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
				seekTime.setVisibility(View.VISIBLE);
				videoPlayer.setUserSeeking(true); // 标记为拖动中
			}
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(videoPlayer.isActivity()) {
				// Progress is on a 0–1000 scale: with a duration of 200000 ms, progress 250 seeks
				// to 50000 ms.
				videoPlayer.seekTo((int) (videoPlayer.getDuration() * (seekBar.getProgress() / 1000.0)));
				seekTime.setVisibility(View.GONE);
				videoPlayer.setUserSeeking(false); // 标记为拖动完成
				// The 3-second hide timer restarts only after the drag ends.
				handler.sendEmptyMessageDelayed(MSG_HIDE, 3000);
			}
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The preview label follows the thumb: progress 500 with a 60000 ms duration shows the
			// time for 30000 ms.
			if(videoPlayer.isActivity())
				seekTime.setText(QLStringUtils.generateTime((long) (videoPlayer.getDuration() * (progress / 1000.0))));
		}
	};
	
	private static final int MSG_SHOW = 0x01, MSG_HIDE = 0x02;
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW:
					// Visibility turns VISIBLE only when the in-animation ends, so until then the
					// bars are still seen as hidden.
					if(topBar.getVisibility() != View.VISIBLE) {
						animIning = true; // 显示动画进行中
						topBar.startAnimation(topAnimIn);
						botBar.startAnimation(botAnimIn);
					}
					break;
				case MSG_HIDE:
					// Hides only when the bars are visible, the video is playing and no show
					// animation is running, so a paused video keeps its controls on screen.
					if(botBar.getVisibility() == View.VISIBLE && videoPlayer.isPlaying() && !animIning) {
						animOuting = true; // 隐藏动画进行中
						topBar.startAnimation(topAnimOut);
						botBar.startAnimation(botAnimOut);
					}
					break;
			}
		}
	};
	
	private AnimationAdapter animAdapter = new AnimationAdapter() {
	
		@Override
		public void onAnimationEnd(Animation animation) {
			// Each bar's visibility changes only here, at the end of its animation; during the
			// slide it keeps its earlier state.
			if(topAnimIn == animation) {
				topBar.setVisibility(View.VISIBLE);
				animIning = false; // 显示动画结束
			} else if(topAnimOut == animation) {
				topBar.setVisibility(View.INVISIBLE);
				animOuting = false; // 隐藏动画结束
			} else if(botAnimIn == animation) {
				botBar.setVisibility(View.VISIBLE);
				animIning = false;
			} else if(botAnimOut == animation) {
				botBar.setVisibility(View.INVISIBLE);
				animOuting = false;
			}
		}
	};
	
	/**
	 * 显示控制条
	 * @param delay true在3秒后隐藏
	 */
	public void showSeekBar(boolean delay) {
		// Drops any queued hide first so a fresh show is not undone at once; only INVISIBLE, not
		// GONE, triggers the show.
		handler.removeMessages(MSG_HIDE);
		if(View.INVISIBLE == topBar.getVisibility())
			handler.sendEmptyMessage(MSG_SHOW);
		// With delay true the bars hide again 3 seconds later; with false they stay until hidden
		// explicitly.
		if(delay)
			handler.sendEmptyMessageDelayed(MSG_HIDE, 3000);
	}
	
	/**
	 * 隐藏控制条
	 * @param delay true在3秒后隐藏，false立即隐藏
	 */
	public void hideSeekBar(boolean delay) {
		// Any queued hide is replaced: delay schedules a new 3-second hide, otherwise an immediate
		// hide is posted only if the overlay is visible.
		handler.removeMessages(MSG_HIDE);
		if(delay) {
			handler.sendEmptyMessageDelayed(MSG_HIDE, 3000);
		} else if(view.getVisibility() == View.VISIBLE) {
			handler.sendEmptyMessage(MSG_HIDE);
		}
	}

	public boolean isShowSeekBar() {
		// The bottom bar stands for both bars; it turns visible only after its slide-in finishes.
		return botBar.getVisibility() == View.VISIBLE;
	}

	/**
	 * 左侧上下滑动更改声音
	 */
	public void onVolumeSlide(float percent) {
		// On the first event of a slide, setVolume() is called without arguments before the
		// indicator is shown with the volume icon.
		if(View.INVISIBLE == volumeBrightnessLayout.getVisibility()) {
			videoPlayer.setVolume();
			operationBg.setImageResource(R.drawable.video_volumn_bg); // 调整控件的背景图
			volumeBrightnessLayout.setVisibility(View.VISIBLE);
		}
		// percent is added to the player's volume and clamped to [0, max]: with max 15, volume 10
		// and percent 8 the result is 15.
		float volume = percent + videoPlayer.getVolume();
		if (volume > videoPlayer.getMaxVolume()) {// 超出系统最大声音
			volume = videoPlayer.getMaxVolume();
		} else if (volume < 0){ // 小于最低音量
			volume = 0;
		}
		videoPlayer.setVolume(volume);
		ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
		// Fill width is proportional to volume: a full width of 200 and a volume of 6 out of 15
		// give 80.
		lp.width = (int) (operationFull.getLayoutParams().width * volume / videoPlayer.getMaxVolume());
		operationPercent.setLayoutParams(lp);
	}

	/**
	 * 隐藏滑动提示框
	 */
	public void hideSlide() {
		volumeBrightnessLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * 右侧上下滑动更改亮度
	 */
	public void onBrightnessSlide(Activity activity, float percent) {
		if(View.INVISIBLE == volumeBrightnessLayout.getVisibility()) {
			// The base is read from the window; a value at or below zero, such as the window's
			// default of -1 (no override), is replaced by 0.5.
			videoPlayer.setBrightness(activity.getWindow().getAttributes().screenBrightness);
			if (videoPlayer.getBrightness() <= 0.00f)
				videoPlayer.setBrightness(0.50f);
			operationBg.setImageResource(R.drawable.video_brightness_bg); // 调整控件的背景图
			volumeBrightnessLayout.setVisibility(View.VISIBLE);
		}
		WindowManager.LayoutParams lpa = activity.getWindow().getAttributes();
		// The result is clamped to [0.01, 1.0]: a base of 0.5 plus 0.7 gives 1.0.
		lpa.screenBrightness = videoPlayer.getBrightness() + percent;
		if (lpa.screenBrightness > 1.0f){
			lpa.screenBrightness = 1.0f;
		} else if (lpa.screenBrightness < 0.01f){
			lpa.screenBrightness = 0.01f;
		}
		videoPlayer.setBrightness(lpa.screenBrightness);
		activity.getWindow().setAttributes(lpa);
		ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
		// Brightness is already a 0–1 fraction, so 200 × 0.4 gives a fill width of 80.
		lp.width = (int) (operationFull.getLayoutParams().width * lpa.screenBrightness);
		operationPercent.setLayoutParams(lp);
	}
	
	/**
	 * Clears time and progress, shows the bars without an auto-hide and, if a hide animation is
	 * running, clears the root view's animation and posts another show.
	 */
	public void reset() {
		videoTime.setText("");
		videoSeekBar.setProgress(0);
		if(!isShowSeekBar())
			showSeekBar(false);
		if(animOuting) {
			view.clearAnimation();
			handler.sendEmptyMessage(MSG_SHOW);
		}
	}
	
	/**
	 * 更新播放进度
	 */
	public void setProgress() {
		// Maps the position to the 0–1000 scale: 30000 ms of 120000 ms gives 250.
		videoSeekBar.setProgress((int) (videoPlayer.getCurrentPosition() * 1.0/ videoPlayer.getDuration() * 1000));
		videoTime.setText(QLStringUtils.generateTime(videoPlayer.getCurrentPosition()) + "/" + QLStringUtils.generateTime(videoPlayer.getDuration()));
	}
	
	/**
	 * 设置视频名
	 */
	public void setVideoName(String name) {
		videoName.setText(name);
	}
	
	/**
	 * 设置显示的时间
	 */
	public void setVideoTime(String time) {
		videoTime.setText(time);
	}
	
	public int getVisibility() {
		return view.getVisibility();
	}
	
	public void setVisibility(int visibility) {
		view.setVisibility(visibility);
	}
	
	public View getView() {
		return view;
	}
	
	/**
	 * The activity swaps this button's image when playback starts or pauses.
	 */
	public ImageView getBtnPlay() {
		return btnPlay;
	}
	
}
