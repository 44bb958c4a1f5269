// Stand-in for Vitamio's io.vov.vitamio.MediaPlayer (4.x), the video decoder/renderer.
// Plain: it decodes nothing. It goes through the player's states the way the decoder reports them, on the
// main thread: prepareAsync → onVideoSizeChanged, onBufferingUpdate(100), onPrepared; start/pause; seekTo →
// onInfo(701), onInfo(702), onSeekComplete; the position advances with the clock while playing, and
// reaching the duration gives onCompletion. A local file that does not exist gives onError.
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

public class MediaPlayer {

	public static final int MEDIA_ERROR_UNKNOWN = 1;
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;

	/** Every stream the stand-in "decodes" lasts a minute at 640x360. */
	private static final long DURATION = 60 * 1000;
	private static final int VIDEO_WIDTH = 640;
	private static final int VIDEO_HEIGHT = 360;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private String dataSource;
	private boolean prepared;
	private boolean playing;
	private long position;
	private long startedAt;

	private OnPreparedListener onPreparedListener;
	private OnVideoSizeChangedListener onVideoSizeChangedListener;
	private OnBufferingUpdateListener onBufferingUpdateListener;
	private OnInfoListener onInfoListener;
	private OnSeekCompleteListener onSeekCompleteListener;
	private OnCompletionListener onCompletionListener;
	private OnErrorListener onErrorListener;

	/**
	 * Both arguments are ignored in this stub, unlike Vitamio, which uses them to set up its
	 * decoder.
	 */
	public MediaPlayer(Context ctx, boolean preferHWDecoder) {
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
	}

	public void setBufferSize(long bufSize) {
	}

	/**
	 * setDisplay, releaseDisplay and setSurface do nothing in this stub, so no frame is ever
	 * drawn. Vitamio renders into the given surface.
	 */
	public void setDisplay(SurfaceHolder sh) {
	}

	public void releaseDisplay() {
	}

	public void setSurface(Surface surface) {
	}

	public void setDataSource(String path) throws IOException {
		dataSource = path;
	}

	public void prepare() throws IOException {
		if (!sourceExists()) {
			throw new IOException("file not found: " + dataSource);
		}
		prepared = true;
		position = 0;
	}

	public void prepareAsync() {
		final String source = dataSource;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (source == null || !source.equals(dataSource)) {
					return;
				}
				if (!sourceExists()) {
					if (onErrorListener != null) {
						onErrorListener.onError(MediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
					}
					return;
				}
				prepared = true;
				position = 0;
				if (onVideoSizeChangedListener != null) {
					onVideoSizeChangedListener.onVideoSizeChanged(MediaPlayer.this, VIDEO_WIDTH, VIDEO_HEIGHT);
				}
				if (onBufferingUpdateListener != null) {
					onBufferingUpdateListener.onBufferingUpdate(MediaPlayer.this, 100);
				}
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(MediaPlayer.this);
				}
			}
		});
	}

	private boolean sourceExists() {
		if (dataSource == null) {
			return false;
		}
		// Any address with a scheme counts as playable without being opened, unlike Vitamio, which
		// connects to the stream.
		if (dataSource.indexOf("://") != -1) {
			return true;
		}
		return new File(dataSource.startsWith("file:") ? dataSource.substring(5) : dataSource).exists();
	}

	public void start() {
		if (!prepared || playing) {
			return;
		}
		if (position >= DURATION) {
			position = 0;
		}
		playing = true;
		startedAt = SystemClock.uptimeMillis();
		handler.removeCallbacks(completion);
		handler.postDelayed(completion, DURATION - position);
	}

	public void pause() {
		if (playing) {
			position = getCurrentPosition();
			playing = false;
			handler.removeCallbacks(completion);
		}
	}

	public void stop() {
		pause();
		prepared = false;
	}

	public void reset() {
		stop();
		handler.removeCallbacksAndMessages(null);
		dataSource = null;
		position = 0;
	}

	public void release() {
		reset();
	}

	public void seekTo(long msec) {
		if (!prepared) {
			return;
		}
		boolean wasPlaying = playing;
		pause();
		position = Math.max(0, Math.min(msec, DURATION));
		if (wasPlaying) {
			start();
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onInfoListener != null) {
					onInfoListener.onInfo(MediaPlayer.this, MEDIA_INFO_BUFFERING_START, 0);
					onInfoListener.onInfo(MediaPlayer.this, MEDIA_INFO_BUFFERING_END, 0);
				}
				if (onSeekCompleteListener != null) {
					onSeekCompleteListener.onSeekComplete(MediaPlayer.this);
				}
			}
		});
	}

	private final Runnable completion = new Runnable() {
		@Override
		public void run() {
			playing = false;
			position = DURATION;
			if (onCompletionListener != null) {
				onCompletionListener.onCompletion(MediaPlayer.this);
			}
		}
	};

	public long getCurrentPosition() {
		if (playing) {
			return Math.min(DURATION, position + SystemClock.uptimeMillis() - startedAt);
		}
		return position;
	}

	/**
	 * In this stub the duration is always one minute once prepared, unlike Vitamio, which reports
	 * the stream's real length.
	 */
	public long getDuration() {
		return prepared ? DURATION : -1;
	}

	/**
	 * In this stub this is a blank 640x360 bitmap, unlike Vitamio, which returns the decoded
	 * current frame.
	 */
	public Bitmap getCurrentFrame() {
		return Bitmap.createBitmap(VIDEO_WIDTH, VIDEO_HEIGHT, Bitmap.Config.ARGB_8888);
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		onVideoSizeChangedListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		onBufferingUpdateListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		onInfoListener = listener;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		onSeekCompleteListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}
}
