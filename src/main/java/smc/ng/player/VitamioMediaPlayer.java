/*
 * Wraps a Vitamio MediaPlayer and keeps its own playback state beside it, so callers can ask what
 * the player is doing without querying the native player. Each control method records the state it
 * expects (PREPARING, PLAYING, PAUSED and so on) before delegating, and the wrapped callbacks then
 * correct it (PREPARED, PLAYED, ERROR) and update the prepared, error, seeking and duration fields
 * before passing the event on to the caller's listener. A seek pauses playback, and playback
 * resumes when seek completion or buffering end arrives while the recorded state is still PLAYING.
 * The three-argument setDataSource builds the final URL from a finished download or from query
 * parameters before delegating to the one-argument form.
 */
package smc.ng.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ng.custom.util.QLStringUtils;
import com.ng.custom.util.debug.QLLog;
import com.ng.custom.util.network.QLNetworkTool;

import io.vov.vitamio.MediaPlayer;

import java.io.File;
import java.io.IOException;

import smc.ng.data.Public;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.data.downloader.db.DownloadHelper;

public class VitamioMediaPlayer {

	private Context context;
	private MediaPlayer player;
	private int videoWidth;
	private int videoHeight;
	private long duration;
	/**
	 * Target of the pending seek in milliseconds, reported by getCurrentPosition while seeking is
	 * true, because the native position is unreliable until the seek completes.
	 */
	private long seekTo;

	/**
	 * Set only by the onPrepared wrapper and cleared by stop, reset and release, so it can differ
	 * from mCurrentState (for example it stays true while PLAYING or PAUSED).
	 */
	private boolean prepared;
	/**
	 * Set by the onError wrapper and cleared by the onCompletion wrapper; nothing else resets it.
	 */
	private boolean error;
	private boolean seeking;

	private PlayerState mCurrentState;
	private String dataSource;

	public VitamioMediaPlayer(Context context, boolean mediaCodec) {
		this.context = context;
		mCurrentState = PlayerState.IDLE;
		player = new MediaPlayer(context, mediaCodec);
		player.setScreenOnWhilePlaying(true);
		// 256 * 1024 = 262144.
		player.setBufferSize(256 * 1024);
		// Installs the wrapping callbacks with null user listeners so that prepared, duration,
		// seeking and state are tracked from the start, even if the caller never registers
		// listeners; the error wrapper is not installed here.
		resetListener();
	}

	public void resetListener() {
		setOnPreparedListener(null);
		setOnVideoSizeChangedListener(null);
		setOnSeekCompleteListener(null);
		setOnInfoListener(null);
		setOnCompletionListener(null);
		setOnBufferingUpdateListener(null);
	}

	/**
	 * Info codes compared against the `what` argument of onInfo; only BUFFERING_END changes
	 * behaviour in the wrapper below.
	 */
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;

	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	public void setDisplay(SurfaceHolder sh) {
		player.setDisplay(sh);
	}

	public void releaseDisplay() {
		player.releaseDisplay();
	}

	public void setSurface(Surface surface) {
		player.setSurface(surface);
	}

	public void setDataSource(String path) throws Exception {
		mCurrentState = PlayerState.INITIALIZED;
		dataSource = path;
		player.setDataSource(dataSource);
	}

	/**
	 * A null url does nothing at all: no state change and no call to the native player.
	 */
	public void setDataSource(String url, int contentId, int contentType) throws Exception {
		if (url != null) {
			seeking = false;

			// 有已完成的下载包，则优先播放已下载完成的包
			Downloader dl = DownloadHelper.getInstance().isFinished(url);
			// A finished download for the same url replaces it with the local file's absolute
			// path, so the parameter block below runs only if that path still contains a colon.
			if (dl != null) {
				File file = new File(dl.getFileDirectory(), dl.getFileName());
				url = file.getAbsolutePath();
			}

			switch (contentType) {
			case 1:
			case 2:
			case 3:
			case 4: {
				// 播放地址为网络串流
				if (url.indexOf(":") != -1) {
					String sec = Public.getPlayerSec(url);
					url = QLStringUtils.addParamToUrl(url, "sec", sec);
					// 平台标记处理
					url = QLStringUtils.addParamToUrl(url, "portalId", Public.portalId);

					// 类型115按111传递到后台
					int $type = contentType;
					if (contentType == 115)
						$type = 111;
					url = QLStringUtils.addParamToUrl(url, "contentType", $type); // 当前列表类型
					url = QLStringUtils.addParamToUrl(url, "pid", contentId); // 节目id

					// 网络类型
					url = QLStringUtils.addParamToUrl(url, "nettype",
							QLNetworkTool.getNetworkName(context));

					// 增加uac，标识平台
					url = QLStringUtils.addParamToUrl(url, "uac", "android");
					// smc版本
					url = QLStringUtils.addParamToUrl(url, "rid", Public.smc_rid);

					// 替换msisdn占位符
					String STR_MSISDN = "[msisdn]";
					int index = url.indexOf(STR_MSISDN);
					if (index != -1) {
						// The placeholder is replaced with "9" followed by the current millisecond
						// clock, so a clock value of 123 gives "9123".
						String msisdn = "9" + System.currentTimeMillis();
						url = url.replace(STR_MSISDN, msisdn);
					}
				}
			}
				break;
			}

			QLLog.e("最终播放 -->" + url);
			// Goes through the one-argument overload, so the state becomes INITIALIZED and
			// dataSource holds the final url, including the added parameters.
			setDataSource(url);
		}
	}

	/**
	 * The state stays PREPARING until the onPrepared wrapper sets PREPARED and records the
	 * duration.
	 */
	public void prepareAsync() {
		mCurrentState = PlayerState.PREPARING;
		player.prepareAsync();
	}

	public void prepare() throws IOException {
		mCurrentState = PlayerState.PREPARED;
		player.prepare();
	}

	public void start() {
		mCurrentState = PlayerState.PLAYING;
		player.start();
	}

	public void pause() {
		mCurrentState = PlayerState.PAUSED;
		player.pause();
	}

	public void stop() {
		mCurrentState = PlayerState.STOP;
		prepared = false;
		player.stop();
	}

	public void reset() {
		mCurrentState = PlayerState.IDLE;
		prepared = false;
		player.reset();
	}

	public void release() {
		mCurrentState = PlayerState.RELEASE;
		prepared = false;
		player.release();
	}

	/**
	 * Playback is paused, while mCurrentState stays as it was; if it is PLAYING, the seek-complete
	 * or buffering-end wrapper restarts the player.
	 */
	public void seekTo(long msec) {
		seeking = true;
		seekTo = msec;

		player.pause();

		player.seekTo(msec);

	}

	/**
	 * Before the first onPrepared, and after stop, reset or release, this returns 0 rather than a
	 * stale duration.
	 */
	public long getDuration() {
		return prepared ? duration : 0;
	}

	/**
	 * PAUSED always queries the native player; otherwise an unprepared player gives 0, and a
	 * prepared one gives seekTo during a seek (seekTo(30000) reports 30000 until onSeekComplete)
	 * or the native position.
	 */
	public long getCurrentPosition() {
		return PlayerState.PAUSED == mCurrentState ? player.getCurrentPosition() : prepared ? seeking ? seekTo
				: player.getCurrentPosition() : 0;
	}

	public Bitmap getCurrentFrame() {
		return player.getCurrentFrame();
	}

	public boolean isSeeking() {
		return seeking;
	}

	public boolean isIdle() {
		return PlayerState.IDLE == mCurrentState;
	}

	public boolean isInitialized() {
		return PlayerState.INITIALIZED == mCurrentState;
	}

	public boolean isPreparing() {
		return PlayerState.PREPARING == mCurrentState;
	}

	/**
	 * With refresh the result compares the current state, so after start() it is false; without
	 * refresh it returns the prepared flag, which is still true.
	 */
	public boolean isPrepared(boolean refresh) {
		return refresh ? PlayerState.PREPARED == mCurrentState : prepared;
	}

	public boolean isPlaying() {
		return PlayerState.PLAYING == mCurrentState;
	}

	public boolean isPlayed() {
		return PlayerState.PLAYED == mCurrentState;
	}

	public boolean isPause() {
		return PlayerState.PAUSED == mCurrentState;
	}

	public boolean isStop() {
		return PlayerState.STOP == mCurrentState;
	}

	/**
	 * Without refresh the sticky flag is returned, which stays true after the state has moved on,
	 * until a completion callback clears it.
	 */
	public boolean isError(boolean refresh) {
		return refresh ? PlayerState.ERROR == mCurrentState : error;
	}

	public boolean isRelease() {
		return PlayerState.RELEASE == mCurrentState;
	}

	/**
	 * This is a prefix match against the source last set, so "a.mp4?x=1" matches a stored "a.mp4";
	 * the result is false when either string is empty or after completion, which clears
	 * dataSource.
	 */
	public boolean isPlayingDataSource(String path) {
		return !TextUtils.isEmpty(path) && !TextUtils.isEmpty(dataSource) ? path.startsWith(dataSource) : false;
	}

	public void setOnPreparedListener(final OnPreparedListener listener) {
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Internal bookkeeping runs before the user listener so the listener already sees
				// PREPARED and a valid getDuration().
				mCurrentState = PlayerState.PREPARED;
				prepared = true;
				duration = mp.getDuration();
				if (listener != null) {
					listener.onPrepared(VitamioMediaPlayer.this);
				}
			}
		});
	}

	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
		player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				videoWidth = width;
				videoHeight = height;
				if (listener != null) {
					listener.onVideoSizeChanged(VitamioMediaPlayer.this, width, height);
				}
			}
		});
	}

	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (listener != null) {
					listener.onBufferingUpdate(VitamioMediaPlayer.this, percent);
				}
			}
		});
	}

	public void setOnInfoListener(final OnInfoListener listener) {
		player.setOnInfoListener(new MediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
				case MEDIA_INFO_BUFFERING_END:
					// 拖动后缓冲结束，恢复播放
					if (seeking && PlayerState.PLAYING == mCurrentState) {
						player.start();
					}
					break;
				}
				if (listener != null) {
					listener.onInfo(VitamioMediaPlayer.this, what, extra);
				}
				// The return value of the user listener is ignored and false is always reported
				// back to the native player.
				return false;
			}
		});
	}

	public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
		player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer mp) {
				// The flag is cleared first, so getCurrentPosition switches back to the native
				// position, and playback is restarted only if the recorded state is PLAYING.
				seeking = false;
				if (PlayerState.PLAYING == mCurrentState) {
					player.start();
				}
				if (listener != null) {
					listener.onSeekComplete(VitamioMediaPlayer.this);
				}
			}
		});
	}

	public void setOnCompletionListener(final OnCompletionListener listener) {
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mCurrentState = PlayerState.PLAYED;
				if (listener != null) {
					listener.onCompletion(VitamioMediaPlayer.this);
				}
				// These fields are cleared after the user listener runs, so the listener can still
				// read dataSource and error.
				error = false;
				dataSource = null;
			}
		});
	}

	public void setOnErrorListener(final OnErrorListener listener) {
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// A null listener is allowed: the state still becomes ERROR and the sticky error
				// flag is set.
				mCurrentState = PlayerState.ERROR;
				error = true;
				if (listener != null) {
					listener.onError(VitamioMediaPlayer.this, what, extra);
				}
				return false;
			}
		});
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public PlayerState getPlayerState() {
		return mCurrentState;
	}

	public interface OnPreparedListener {

		void onPrepared(VitamioMediaPlayer mp);
	}

	public interface OnBufferingUpdateListener {

		void onBufferingUpdate(VitamioMediaPlayer mp, int percent);
	}

	public interface OnInfoListener {

		boolean onInfo(VitamioMediaPlayer mp, int what, int extra);
	}

	public interface OnVideoSizeChangedListener {

		void onVideoSizeChanged(VitamioMediaPlayer mp, int width, int height);
	}

	public interface OnSeekCompleteListener {

		void onSeekComplete(VitamioMediaPlayer mp);
	}

	public interface OnCompletionListener {

		void onCompletion(VitamioMediaPlayer mp);
	}

	public interface OnErrorListener {

		boolean onError(VitamioMediaPlayer mp, int what, int extra);
	}

	/**
	 * 播放器播放状态
	 * 
	 */
	public enum PlayerState {
		IDLE, // 空闲状态
		INITIALIZED, // 初始化完成
		PREPARING, // 正在初始化
		PREPARED, // 缓冲完成
		PLAYING, // 正在播放
		PLAYED, // 播放完毕
		PAUSED, // 暂停
		STOP, // 停止
		ERROR, // 播放错误
		RELEASE // 释放资源（防止用户操作）
	}
}
