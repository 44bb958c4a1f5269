/*
 * Vertical seek bar made by measuring, sizing and drawing a normal SeekBar with width and height
 * swapped and the canvas turned a quarter turn. Touches are handled here rather than by SeekBar:
 * the vertical finger position becomes progress, with zero at the bottom. Changes go out through
 * its own listener interface. An internal SeekBar listener forwards progress changes to it and
 * marks touch-driven ones as coming from the user.
 */
package com.ng.custom.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直方向的拖动条，最小值在下方
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener listener;
	/**
	 * Set only around setProgress in trackTouch, because that call comes from code and SeekBar
	 * would report it as not from the user.
	 */
	private boolean fromUser;

	public VerticalSeekBar(Context context) {
		super(context);
		init();
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// This fills the platform listener slot; callers register through the overload below,
		// which takes this class's own interface.
		super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean user) {
				if (listener != null) {
					// Start and stop tracking are sent from onTouchEvent instead, so the forwarder
					// passes on only progress.
					listener.onProgressChanged(VerticalSeekBar.this, progress, fromUser || user);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// SeekBar lays out its track for the swapped size, matching the rotated drawing.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The parent measured with swapped specs, so the measured sizes are swapped back to fit
		// the vertical bounds.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// After turning minus 90 degrees, shifting by minus the height brings the horizontal
		// drawing back inside the view, with its start at the bottom.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// 旋转绘制后需重新计算滑块位置
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar returns false so the events are not consumed.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			setPressed(true);
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event);
			setPressed(false);
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		}
		// Every event on an enabled bar is consumed, including actions not listed above.
		return true;
	}

	private void trackTouch(MotionEvent event) {
		int available = getHeight() - getPaddingTop() - getPaddingBottom();
		float y = event.getY() - getPaddingTop();
		// Example: height 200 with no padding, touch at y 50 gives 1 − 50/200 = 0.75; with max 100
		// that is progress 75. With no usable height the scale is 0.
		float scale = available > 0 ? 1 - y / available : 0;
		// Drags beyond the top or bottom clamp to max or zero.
		scale = Math.max(0, Math.min(1, scale));
		fromUser = true;
		setProgress((int) (scale * getMax()));
		fromUser = false;
	}

	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar seekBar);

		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}
}
