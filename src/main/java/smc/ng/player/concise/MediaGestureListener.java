/*
 * Translates touches on the video area into player actions. A double tap in portrait triggers the
 * player's screen switch, and a single tap toggles the seek bar of the portrait or landscape
 * controller. The first scroll of a gesture fixes the adjustment kind in adjust: a mostly vertical
 * drag on the left part adjusts brightness, on the right part volume, and a mostly horizontal drag
 * scrubs the position shown in seekTime. The actual seek and the hiding of the slide overlays
 * happen on ACTION_UP in the touch listener, which feeds every event to the GestureDetector and
 * then resets adjust. Gestures are processed only while videoPlayer.isActivity() is true.
 */
package smc.ng.player.concise;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ng.custom.util.QLStringUtils;

import smc.ng.data.Public;
import smc.ng.player.VideoPlayer;

public class MediaGestureListener extends GestureDetector.SimpleOnGestureListener {

	// 手势相关标记
	private int adjust;
	/**
	 * Last finger position: set on ACTION_DOWN and after each scroll, so every scroll step
	 * measures movement since the previous one.
	 */
	private PointF move;
	/**
	 * Length in pixels used to turn finger movement into a brightness or volume fraction; it is
	 * set only when a gesture's adjustment kind is chosen.
	 */
	private int percent;
	private GestureDetector mGestureDetector;

	/**
	 * True while a progress scrub is in progress; it makes the starting position be read only once
	 * per gesture, and it gates the seek on ACTION_UP.
	 */
	private boolean touchUp;
	private TextView seekTime;
	/**
	 * Scrub target in whole seconds, clamped to the range 0 to endSeconds.
	 */
	private long movedSeconds;
	private long endSeconds;

	/** 不调节 */
	private final int ADJUST_NO = 0;
	/** 调节亮度 */
	private final int ADJUST_BRIGHTNESS = 1;
	/** 调节音量 */
	private final int ADJUST_VOLUME = 2;
	/** 调节进度 */
	private final int ADJUST_PROGRESS_RATE = 3;

	private Activity activity;
	private VideoPlayer videoPlayer;
	private VideoPlayerPortrait videoPlayerPortrait;
	private VideoPlayerLandscape videoPlayerLandscape;

	public MediaGestureListener(Activity activity, VideoPlayer videoPlayer, VideoPlayerPortrait videoPlayerPortrait, VideoPlayerLandscape videoPlayerLandscape, TextView seekTime) {
		super();
		this.activity = activity;

		adjust = ADJUST_NO;
		move = new PointF();

		mGestureDetector = new GestureDetector(activity, this);

		this.videoPlayer = videoPlayer;
		this.videoPlayerPortrait = videoPlayerPortrait;
		this.videoPlayerLandscape = videoPlayerLandscape;

		this.seekTime = seekTime;
	}

	/**
	 * 双击
	 * 
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// In landscape a double tap is consumed and does nothing.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (videoPlayer.isActivity()) {
				videoPlayer.onScreen();
			}
		}
		return true;
	}

	/**
	 * 单击
	 * 
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// The confirmed tap is reported with its original down event, so this test normally
		// passes.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {

			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (videoPlayerPortrait.isShowSeekBar())
					videoPlayerPortrait.hideSeekBar(false);
				else
					videoPlayerPortrait.showSeekBar(true);
			} else {
				if (videoPlayerLandscape.isShowSeekBar())
					videoPlayerLandscape.hideSeekBar(false);
				else
					videoPlayerLandscape.showSeekBar(true);
			}
		}
		return true;
	}

	/**
	 * 滑动
	 * 
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (!videoPlayer.isActivity()) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		// The adjustment kind is chosen once per gesture and kept until ACTION_UP resets it, so a
		// drag that later turns sideways keeps adjusting the same thing.
		if (adjust == ADJUST_NO) {
			int wimdow = 0;
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				wimdow = videoPlayer.getScreenHeight() / 2;
				percent = videoPlayer.getScreenWidth();
			} else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				wimdow = videoPlayer.getScreenWidth() / 2;
				percent = videoPlayer.getSurfaceHeightAtPortrait();
			}

			// 横向距离小于竖向距离的时候才进行亮度或音量的调节
			if (Math.abs(distanceX) < Math.abs(distanceY)) {
				// 亮度
				if (e1.getX() < wimdow)
					adjust = ADJUST_BRIGHTNESS;
				else // 音量
					adjust = ADJUST_VOLUME;
			} else {
				// 进度
				adjust = ADJUST_PROGRESS_RATE;
			}
		}

		final int brightnessAndVolumeSlider = 25;
		if (ADJUST_BRIGHTNESS == adjust) {
			// 调节亮度
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// The fraction is the upward movement divided by percent: with percent 1080, a
				// finger rising 108 px gives 0.1.
				videoPlayerLandscape.onBrightnessSlide(activity, (move.y - e2.getY()) / percent);
			} else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				videoPlayerPortrait.onBrightnessSlide(activity, (move.y - e2.getY()) / percent);
			}
		} else if (ADJUST_VOLUME == adjust) {
			// 调节音量
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// The divisor uses integer division: 1080 / 25 = 43, so a 108 px rise gives about
				// 2.5.
				videoPlayerLandscape.onVolumeSlide((move.y - e2.getY()) / (percent / brightnessAndVolumeSlider));
			} else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				videoPlayerPortrait.onVolumeSlide((move.y - e2.getY()) / (percent / brightnessAndVolumeSlider));
			}
		} else if (ADJUST_PROGRESS_RATE == adjust) {

			if (!touchUp) {

				// The starting point is read only at the first progress step of a gesture, because
				// touchUp is set just below.
				movedSeconds = videoPlayer.getCurrentPosition() / 1000;
				endSeconds = videoPlayer.getDuration() / 1000;

			}

			// 调节进度
			touchUp = true;
			final double progressRate = 0.6;
			// Each step adds 0.6 s per pixel, truncated: a 10 px move adds 6 s, but a 1 px move
			// adds 0.6, which truncates to 0.
			movedSeconds += (long) ((e2.getX() - move.x) * progressRate);
			if (movedSeconds < 0) {
				movedSeconds = 0;
			} else if (movedSeconds > endSeconds) {
				movedSeconds = endSeconds;
			}
			if (seekTime.getVisibility() != View.VISIBLE) {
				if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					seekTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
				} else {
					seekTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
				}
				seekTime.setVisibility(View.VISIBLE);
			}
			seekTime.setText(QLStringUtils.generateTime(movedSeconds * 1000));
		}
		// The position is updated for every adjustment kind, so the next step measures only its
		// own movement.
		move.x = e2.getX();
		move.y = e2.getY();

		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (videoPlayer.isActivity()) {

				// 手势已处理则直接返回true
				if (mGestureDetector.onTouchEvent(event)) {
					return true;
				}

				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					move.x = event.getX();
					move.y = event.getY();
					break;
				case MotionEvent.ACTION_UP:

					switch (adjust) {
					case ADJUST_BRIGHTNESS:
					case ADJUST_VOLUME:
						if (videoPlayerLandscape != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							videoPlayerLandscape.hideSlide();
						} else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							videoPlayerPortrait.hideSlide();
						}
						break;
					case ADJUST_PROGRESS_RATE:
						if (touchUp) {
							touchUp = false;
							seekTime.setVisibility(View.INVISIBLE);
							// The cast applies to movedSeconds before the multiplication, so 125 s
							// becomes 125000 ms in int arithmetic.
							videoPlayer.seekTo((int) movedSeconds * 1000);
						}
						break;
					case ADJUST_NO:
						break;
					}
					// Reset on every ACTION_UP, so the next gesture picks its adjustment kind
					// again.
					adjust = ADJUST_NO;

					break;
				}

				return true;
			}

			return false;
		}
	};

	public View.OnTouchListener getOnTouchListener() {
		return onTouchListener;
	}

}
