/*
 * Lets several screens share one process-wide media player, with at most one screen as owner at a
 * time. Each screen wraps its own VideoPlayer and listener. onPlay creates the shared player when
 * none is live, first releasing it if another screen holds it, and playback commands act only
 * while this instance is the owner. A handoff takes two steps: the leaving screen calls
 * switchScreen, and the arriving screen takes ownership in onSwitchScreen.
 */
package smc.ng.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;

import smc.ng.helpers.PrefsHelper;

/**
 * 视频播放器：全进程共用一个VitamioMediaPlayer，各个界面（列表播放、全屏播放、横屏播放）轮流持有。
 */
public class VideoPlayer {

	/**
	 * Static, so every instance sees the same player; null or released means no live player.
	 */
	private static VitamioMediaPlayer player; // 共用的播放器
	private static VideoPlayer owner; // 当前持有播放器的界面
	/**
	 * Set by switchScreen, and cleared when a screen takes over or the player is released.
	 */
	private static boolean switching; // 播放器正在交给下一个界面

	private Activity activity;
	private OnVideoPlayerListener listener;
	private AudioManager audioManager;
	private PrefsHelper prefsHelper;

	private int screenWidth;
	private int screenHeight;

	/**
	 * True only after a manual pause; onPlay and onReset clear it.
	 */
	private boolean userPause;
	private boolean userSeeking;
	private boolean autoPlay;
	private boolean barrage;
	private boolean listen;
	private float volume;
	private float brightness;
	private String commentDraft;
	private String barrageDraft;

	public interface OnVideoPlayerListener {

		void onCreate(VitamioMediaPlayer player);

		void onSwitchScreen(VitamioMediaPlayer player);

		void onSetDataSource(VitamioMediaPlayer player);

		void onPlay();

		void onPause();

		void onReset();

		void onReleaseBefore();

		void onRelease();

		void onScreen();

		void onBarrage();

		void onListen();
	}

	public VideoPlayer(Activity activity, OnVideoPlayerListener listener) {
		this.activity = activity;
		this.listener = listener;
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		prefsHelper = new PrefsHelper(activity);

		// 竖屏时的宽和高
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Taking the min and max gives portrait sizes in either orientation; a 1920 by 1080
		// landscape display gives width 1080 and height 1920.
		screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
		screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 播放：没有播放器则创建，设置播放地址后开始缓冲，暂停中则继续播放
	 */
	public void onPlay() {
		// A live player held by another screen is released first, and that screen's listener is
		// told before and after the release.
		if (owner != this && !isRelease()) {
			release(); // 其他界面正在使用，先释放
		}

		if (isRelease()) {
			player = new VitamioMediaPlayer(activity, false);
			owner = this;
			listener.onCreate(player);
		}

		userPause = false;
		// A player that is neither initialized, paused nor prepared is not started here, but the
		// listener's onPlay still runs.
		if (!player.isPlaying()) {
			listener.onSetDataSource(player);
			if (player.isInitialized()) {
				player.prepareAsync();
			} else if (player.isPause() || player.isPrepared(true)) {
				player.start();
			}
		}
		listener.onPlay();
	}

	public void onPause() {
		// Pausing when this screen is not the owner leaves the player alone, but the listener is
		// still told.
		if (isActivity() && player.isPlaying()) {
			player.pause();
		}
		listener.onPause();
	}

	/**
	 * 用户点击播放/暂停
	 */
	public void playOrPause(boolean auto) {
		if (isActivity() && player.isPlaying()) {
			onPause();
			// Passing auto as true marks the pause as not made by the user, so isUserPause stays
			// false.
			userPause = !auto;
		} else {
			onPlay();
		}
	}

	/**
	 * 重置：释放当前播放器，下次播放时重新创建
	 */
	public void onReset(boolean callListener) {
		// Only the owner releases; owner still points here, and the next onPlay creates a new
		// player because isRelease is then true.
		if (isActivity()) {
			player.release();
			player = null;
		}
		userPause = false;
		if (callListener) {
			listener.onReset();
		}
	}

	public void onDestroy() {
		// A screen destroyed after another screen has taken ownership leaves the player running.
		if (owner == this) {
			release();
			owner = null;
		}
	}

	/**
	 * 把播放器交给下一个界面
	 */
	public void switchScreen() {
		// Only flags the handoff; ownership moves when the next screen calls onSwitchScreen, and
		// release clears the flag.
		if (!isRelease()) {
			switching = true;
		}
	}

	/**
	 * 界面显示时，接手交过来的播放器
	 */
	public void onSwitchScreen() {
		// Without a pending handoff, this screen keeps its current role, and the listener gets
		// null unless this screen already owns a live player.
		if (switching && !isRelease()) {
			switching = false;
			owner = this;
		}
		listener.onSwitchScreen(isActivity() ? player : null);
	}

	public void onScreen() {
		listener.onScreen();
	}

	public void onBarrage() {
		listener.onBarrage();
	}

	public void onListen() {
		listener.onListen();
	}

	/**
	 * 当前界面是否持有正在使用的播放器
	 */
	public boolean isActivity() {
		// Both checks are needed, because owner can still name this screen after the player has
		// been released.
		return owner == this && !isRelease();
	}

	public static boolean isRelease() {
		return player == null || player.isRelease();
	}

	public static void release() {
		if (!isRelease()) {
			// Owner is captured first because its listener is called on both sides of the release;
			// owner itself is not cleared here.
			VideoPlayer vp = owner;
			if (vp != null) {
				vp.listener.onReleaseBefore();
			}
			player.release();
			player = null;
			switching = false;
			if (vp != null) {
				vp.listener.onRelease();
			}
		}
	}

	public static void pause() {
		if (owner != null && isVideoPlaying()) {
			owner.onPause();
		}
	}

	public static boolean isVideoPlaying() {
		return !isRelease() && player.isPlaying();
	}

	public boolean isPlaying() {
		return isActivity() && player.isPlaying();
	}

	public boolean isPause() {
		return isActivity() && player.isPause();
	}

	public boolean isPlayed() {
		return isActivity() && player.isPlayed();
	}

	public boolean isPrepared(boolean refresh) {
		return isActivity() && player.isPrepared(refresh);
	}

	public boolean isError(boolean refresh) {
		return isActivity() && player.isError(refresh);
	}

	public boolean isPlayingDataSource(String url) {
		return isActivity() && player.isPlayingDataSource(url);
	}

	public long getCurrentPosition() {
		// These readers use the shared player even when another screen owns it, and a released
		// player gives 0 or null.
		return isRelease() ? 0 : player.getCurrentPosition();
	}

	public long getDuration() {
		return isRelease() ? 0 : player.getDuration();
	}

	public void seekTo(int msec) {
		if (isActivity()) {
			player.seekTo(msec);
		}
	}

	public int getVideoWidth() {
		return isRelease() ? 0 : player.getVideoWidth();
	}

	public int getVideoHeight() {
		return isRelease() ? 0 : player.getVideoHeight();
	}

	public Bitmap getCurrentFrame() {
		return isRelease() ? null : player.getCurrentFrame();
	}

	public void setDisplay(SurfaceHolder holder) {
		if (isActivity()) {
			player.setDisplay(holder);
		}
	}

	public void setSurface(Surface surface) {
		if (isActivity()) {
			player.setSurface(surface);
		}
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getSurfaceHeightAtPortrait() {
		// The portrait surface is 16:9 across the screen width; a width of 1080 gives 607 after
		// integer division.
		return screenWidth * 9 / 16;
	}

	/**
	 * 记下当前音量（开始调节时）
	 */
	public void setVolume() {
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public void setVolume(float volume) {
		this.volume = volume;
		// The stream takes whole steps, so 7.8 sets 7 while the field keeps 7.8, and flag 0 shows
		// no system volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);
	}

	public float getVolume() {
		return volume;
	}

	public int getMaxVolume() {
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public float getBrightness() {
		return brightness;
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
	}

	public boolean isUserPause() {
		return userPause;
	}

	public boolean isUserSeeking() {
		return userSeeking;
	}

	public void setUserSeeking(boolean userSeeking) {
		this.userSeeking = userSeeking;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public boolean isBarrage() {
		return barrage;
	}

	public void setBarrage() {
		barrage = !barrage;
	}

	public boolean isListen() {
		return listen;
	}

	public void setListen() {
		listen = !listen;
	}

	public String getCommentDraft() {
		return commentDraft;
	}

	public void setCommentDraft(String commentDraft) {
		this.commentDraft = commentDraft;
	}

	public String getBarrageDraft() {
		return barrageDraft;
	}

	public void setBarrageDraft(String barrageDraft) {
		this.barrageDraft = barrageDraft;
	}

	public PrefsHelper getPrefsHelper() {
		return prefsHelper;
	}
}
