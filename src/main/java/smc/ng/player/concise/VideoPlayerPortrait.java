/*
 * Drives the portrait-mode video controls: a bottom bar holding a play/pause button, an
 * elapsed/total time label and a seek bar scaled 0–1000, plus a volume/brightness overlay that
 * slide gestures update. Seek bar touches and button clicks are passed on to the VideoPlayer.
 * Showing and hiding the bar goes through Handler messages that start slide animations, and the
 * animation listener sets the bar's final visibility when each animation ends. The animIning and
 * animOuting flags are shared between the handler and the listener so that a hide request is
 * skipped while a show animation is still running.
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
 * 播放竖屏
 *
 */
public class VideoPlayerPortrait {
	
	private ImageView btnPlay;//暂停/播放
	private SeekBar videoSeekBar;//秒进度滚动条
	private TextView videoTime;//已播放时间/视频总时长
	private TextView seekTime;//滑动滚动条时显示时间
	private View view;
	private VideoPlayer videoPlayer;//播放器

	private View operationFull;//音量/亮度全屏的layout
	private View volumeBrightnessLayout;//音量/亮度的layout
	private ImageView operationBg;//音量/亮度的图标
	private ImageView operationPercent;//音量/亮度的seekbar的进度
	//显示bar动画
	private Animation animIn;
	//隐藏bar动画
	private Animation animOut;
	private View bottomBar;//底bar

	public VideoPlayerPortrait(VideoPlayer videoPlayer, View view, TextView seekTime){
		this.videoPlayer = videoPlayer;
		this.view = view;
		
		this.seekTime = seekTime;
		
		videoSeekBar = (SeekBar) view.findViewById(R.id.video_seekbar);
		
		videoSeekBar.setOnSeekBarChangeListener(mSeekListener);
		
		bottomBar = view.findViewById(R.id.bottom_bar);
		btnPlay = (ImageView) view.findViewById(R.id.btn_play);
		btnPlay.setOnClickListener(onClickListener);
		videoTime = (TextView) view.findViewById(R.id.video_time);
		videoTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
		view.findViewById(R.id.btn_full_screen).setOnClickListener(onClickListener);
		
		//显示bar动画
		animIn = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_in_bottom);
		animIn.setAnimationListener(animAdapter);
		//隐藏bar动画
		animOut = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_out_bottom);
		animOut.setAnimationListener(animAdapter);
		
		 //声音/亮度动画
		volumeBrightnessLayout = view.findViewById(R.id.operation_volume_brightness);
		operationFull = view.findViewById(R.id.operation_full);
		operationBg = (ImageView) view.findViewById(R.id.operation_bg);
		operationPercent = (ImageView) view.findViewById(R.id.operation_percent);
	}
	public void reset(){
		videoTime.setText("");
		videoSeekBar.setProgress(0);
	};
	
	public void setProgress(){
		// Maps position/duration onto the 0–1000 bar, e.g. position 30000 of duration 120000 gives
		// 0.25 × 1000 = 250; the multiply by 1.0 forces double division so the ratio is not
		// truncated to 0.
		videoSeekBar.setProgress((int)((videoPlayer.getCurrentPosition() * 1.0 / videoPlayer.getDuration()) * 1000));
		videoTime.setText(QLStringUtils.generateTime(videoPlayer.getCurrentPosition()) + "/" + QLStringUtils.generateTime(videoPlayer.getDuration()));
	}
	
	public void showSeekBar(boolean disappear) {
		// Cancels any pending auto-hide first, so a tap while the bar is showing restarts the
		// 3-second countdown instead of letting an older timer hide it.
		handler.removeMessages(SHOW_SEEKBAR);
		if(View.INVISIBLE == bottomBar.getVisibility()){
			handler.sendEmptyMessage(SHOW_BOTTOM_BAR);
		}
		if(disappear){
			handler.sendEmptyMessageDelayed(SHOW_SEEKBAR, 3000);
		}
	}
	
	/**
	 * With delay the bar is hidden 3000 ms later; otherwise the hide message is posted at once,
	 * and only if the bar is visible. In both cases the handler still skips the hide while the
	 * video is paused or a show animation is running.
	 */
	public void hideSeekBar(boolean delay) {
		handler.removeMessages(SHOW_SEEKBAR);
		if(delay){
			handler.sendEmptyMessageDelayed(SHOW_SEEKBAR, 3000);
		}else{
			if (View.VISIBLE == bottomBar.getVisibility()) {
				handler.sendEmptyMessage(SHOW_SEEKBAR);
			}
		}
	}
	
	/**
	 * 滑动改变声音大小
	 * 
	 * @param percent
	 */
	public void onVolumeSlide(float percent) {
		// The overlay being hidden marks the start of a gesture, so the no-argument setVolume call
		// and the icon swap happen once per gesture, before the stored volume is read.
		if (View.INVISIBLE == volumeBrightnessLayout.getVisibility()) {
			videoPlayer.setVolume();
			operationBg.setImageResource(R.drawable.video_volumn_bg);
			volumeBrightnessLayout.setVisibility(View.VISIBLE);
		}
		// The slide amount is added to the current volume and clamped to 0..max, e.g. 5 + 3 with
		// max 7 gives 7.
		float volume = videoPlayer.getVolume() + percent;
		if (volume > videoPlayer.getMaxVolume()) {// 超出最大音量
			volume = videoPlayer.getMaxVolume();
		} else if (volume < 0) {
			volume = 0;
		}
		videoPlayer.setVolume(volume);
		
		ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
		// The fill width is the same fraction of the full track width, e.g. track 200 px and
		// volume 7 of 14 gives 100 px.
		lp.width = (int) (operationFull.getLayoutParams().width * volume/videoPlayer.getMaxVolume());
		operationPercent.setLayoutParams(lp);
	}

	public void hideSlide() {
		volumeBrightnessLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 滑动改变亮度
	 * 
	 * @param percent
	 */
	public void onBrightnessSlide(Activity acticity, float percent) {
        // At gesture start the stored brightness is taken from the window; a value at or below 0
        // (Android uses a negative value for "follow system setting") is replaced by 0.5 so the
        // slide has a real starting point.
        if (View.INVISIBLE == volumeBrightnessLayout.getVisibility()) {
        	videoPlayer.setBrightness(acticity.getWindow().getAttributes().screenBrightness);
        	if(videoPlayer.getBrightness() <= 0)
        		videoPlayer.setBrightness(0.5f);;
        	operationBg.setImageResource(R.drawable.video_brightness_bg);
        	volumeBrightnessLayout.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams lpa = acticity.getWindow().getAttributes();
        // Clamped to 0.01..1.0 so the screen can never go fully dark, e.g. 0.5 + 0.7 gives 1.0 and
        // 0.05 − 0.2 gives 0.01.
        lpa.screenBrightness = videoPlayer.getBrightness() + percent;
        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;
        
        videoPlayer.setBrightness(lpa.screenBrightness);
        acticity.getWindow().setAttributes(lpa);

        
        ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
		// Brightness is already 0..1, so it scales the track width directly, e.g. 0.5 of 200 px
		// gives 100 px.
		lp.width = (int) (operationFull.getLayoutParams().width * lpa.screenBrightness);
		operationPercent.setLayoutParams(lp);
    }
	
	public void hideSeekBarAnim() {
		// The flag is set even when the bar is not visible; only the end of an animation clears
		// it.
		animOuting = true;
		if (View.VISIBLE == bottomBar.getVisibility()) {
			bottomBar.startAnimation(animOut);
		}
	}
	/**
	 * Hides instantly, with no animation and no change to the animation flags.
	 */
	public void hideSeekBar(){
		bottomBar.setVisibility(View.INVISIBLE);
	}
	public boolean isShowSeekBar(){
		return View.VISIBLE == bottomBar.getVisibility();
	}
	public void setVideoTime(String text){
		videoTime.setText(text);
	}
	public ImageView getBtnPlay(){
		return btnPlay;
	}
	public int getVisibility(){
		return view.getVisibility();
	}
	public void setVisibility(int visibility){
		view.setVisibility(visibility);
	}
	public View getView(){
		return view;
	}
	
	private static final int SHOW_BOTTOM_BAR = 1;//显示bar
	/**
	 * Despite its name, this code starts the hide path in the handler.
	 */
	private static final int SHOW_SEEKBAR = 2;//隐藏bar
	
	private boolean animIning;//是否正在显示bar动画
	protected boolean animOuting;//是否正在隐藏bar动画
	
	/* seekbar滑动 start*/
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if(videoPlayer.isActivity()){
				// Cancels the pending auto-hide so the bar stays up while the user drags.
				handler.removeMessages(SHOW_SEEKBAR);
				seekTime.setText(QLStringUtils.generateTime(videoPlayer.getCurrentPosition()));
				seekTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
				seekTime.setVisibility(View.VISIBLE);
				videoPlayer.setUserSeeking(true);
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(videoPlayer.isActivity()){
				// Turns bar progress back into a position, e.g. 250/1000 of 120000 gives 30000.
				videoPlayer.seekTo((int) (videoPlayer.getDuration() * (seekBar.getProgress()/1000.0)));
				seekTime.setVisibility(View.GONE);
				videoPlayer.setUserSeeking(false);
				// Re-arms the 3-second auto-hide once the drag ends.
				handler.sendEmptyMessageDelayed(SHOW_SEEKBAR, 3000);
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(videoPlayer.isActivity()){
				// fromUser is not checked, so programmatic updates from setProgress also rewrite
				// seekTime while the player reports isActivity.
				seekTime.setText(QLStringUtils.generateTime((long) (videoPlayer.getDuration() * (progress/1000.0))));
			}
		}
	};
	/* seekbar滑动 end*/
	
	
	/*动画相关 start*/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_BOTTOM_BAR:
				// Starts the slide-in only if the bar is not already visible; the listener makes
				// it visible when the animation ends.
				if(View.VISIBLE != bottomBar.getVisibility()){
					animIning = true;
					bottomBar.startAnimation(animIn);
				}
				break;
			case SHOW_SEEKBAR:
				if(View.VISIBLE == bottomBar.getVisibility()){
					// A paused video keeps its controls on screen, and a hide is dropped if the
					// show animation has not finished yet.
					if(videoPlayer.isPlaying()){
						if(!animIning){
							animOuting = true;
							bottomBar.startAnimation(animOut);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	private AnimationAdapter animAdapter = new AnimationAdapter() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Matched by identity: any animation other than animIn is treated as the hide
			// animation.
			if(animIn == animation){
				bottomBar.setVisibility(View.VISIBLE);
				animIning = false;
			}else{
				bottomBar.setVisibility(View.INVISIBLE);
				animOuting = false;
			}
		}
	};
	/*动画相关 end*/
	
	/*点击事件 start*/
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_play://播放/暂停
				videoPlayer.playOrPause(false);
				// After toggling playback, the bar is scheduled to hide 3 seconds later.
				hideSeekBar(true);
				break;
			case R.id.btn_full_screen://竖屏切换到全屏
				videoPlayer.onScreen();
				break;
			default:
				break;
			}
		}
	};
	/*点击事件 end*/
}
