/*
 * Dot indicator for a ViewFlow. It draws one inactive dot for each side-buffer slot and one larger
 * active dot placed in proportion to the flow's scroll. ViewFlow calls setViewFlow when attached
 * and onScrolled on each scroll, and onScrolled stores the offset wrapped to one cycle of dots and
 * redraws. With a fade-out time set, each scroll shows the view and restarts a delayed fade that
 * hides it. Sizes, colours, styles and centring come from XML attributes.
 */
package com.ng.custom.view.viewflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.ng.custom.view.animation.AnimationAdapter;

import smc.ng.fristvideo.R;

/**
 * ViewFlow 的圆点指示器：画 sideBuffer 个圆点，当前位置的圆点随滑动移动
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	private float radius = 4;
	/**
	 * Defaults to three radii: 12 for radius 4.
	 */
	private float circleSeparation = 2 * radius + radius;
	private float activeRadius = 0.5f;
	/**
	 * 停止滑动后多久淡出，0 为不淡出
	 */
	private int fadeOutTime = 0;
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow;
	private int currentScroll = 0;
	private int flowWidth = 0;
	private boolean mCentered = false;

	/**
	 * Fades the view out over fadeOutTime milliseconds and sets it GONE when the fade ends;
	 * onScrolled sets it visible again.
	 */
	private final Runnable fadeOut = new Runnable() {
		@Override
		public void run() {
			Animation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(fadeOutTime);
			animation.setAnimationListener(new AnimationAdapter() {
				@Override
				public void onAnimationEnd(Animation animation) {
					setVisibility(View.GONE);
				}
			});
			startAnimation(animation);
		}
	};

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);

		int activeType = a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL);
		int activeColor = a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF);
		int inactiveType = a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE);
		int inactiveColor = a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF);

		radius = a.getDimension(R.styleable.CircleFlowIndicator_vf_radius, 4.0f);
		// The default follows the radius just read, so a radius of 6 gives a separation of 18.
		circleSeparation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation, 2 * radius + radius);
		activeRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, 0.5f);
		fadeOutTime = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		mCentered = a.getBoolean(R.styleable.CircleFlowIndicator_vf_centered, false);
		a.recycle();

		initColors(activeColor, inactiveColor, activeType, inactiveType);
	}

	private void initColors(int activeColor, int inactiveColor, int activeType, int inactiveType) {
		mPaintInactive.setStyle(inactiveType == STYLE_FILL ? Style.FILL : Style.STROKE);
		mPaintInactive.setColor(inactiveColor);
		// The inactive paint strokes unless the type is STYLE_FILL, and the active paint fills
		// unless it is STYLE_STROKE.
		mPaintActive.setStyle(activeType == STYLE_STROKE ? Style.STROKE : Style.FILL);
		mPaintActive.setColor(activeColor);
	}

	private int getCount() {
		// Three dots are drawn until a flow is attached.
		return viewFlow != null ? viewFlow.getmSideBuffer() : 3;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();

		float centeringOffset = 0;
		int leftPadding = getPaddingLeft();
		if (mCentered) {
			// Example: width 200, no padding, 3 dots, separation 12, radius 4 gives (200 − 24 − 8)
			// / 2 = 84.
			centeringOffset = (getWidth() - leftPadding - getPaddingRight() - (count - 1) * circleSeparation - 2 * radius) / 2;
		}

		// 未选中的圆点
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(leftPadding + radius + (i * circleSeparation) + centeringOffset, getPaddingTop() + radius,
					radius, mPaintInactive);
		}
		// 当前圆点
		float cx = 0;
		if (flowWidth != 0) {
			// One page of scroll moves the dot one separation: with flow width 720 and scroll
			// 1080, cx = 1080 × 12 / 720 = 18, halfway between the second and third dots.
			cx = (currentScroll * circleSeparation) / flowWidth;
		}
		canvas.drawCircle(leftPadding + radius + cx + centeringOffset, getPaddingTop() + radius, radius + activeRadius,
				mPaintActive);
	}

	@Override
	public void onSwitched(View view, int position) {
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		// The width may still be zero before layout; onScrolled reads it again.
		flowWidth = viewFlow.getWidth();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		if (fadeOutTime > 0) {
			setVisibility(View.VISIBLE);
			clearAnimation();
			// Removing the pending fade restarts the delay, so the dot hides only after scrolling
			// has been idle for fadeOutTime.
			removeCallbacks(fadeOut);
			postDelayed(fadeOut, fadeOutTime);
		}
		// setViewFlow must have been called first; the flow is read with no null check.
		flowWidth = viewFlow.getWidth();
		int count = getCount();
		if (count * flowWidth != 0) {
			// Wraps the offset to one cycle of dots: 3 dots, width 720, h 2520 gives 2520 % 2160 =
			// 360.
			currentScroll = h % (count * flowWidth);
		} else {
			currentScroll = h;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}
		int count = getCount();
		// Fits all dots plus the enlarged active dot: radius 4, separation 12, 3 dots, active 0.5
		// and no padding give 8 + 24 + 1 + 1 = 34.
		int result = (int) (getPaddingLeft() + getPaddingRight() + 2 * radius + (count - 1) * circleSeparation
				+ 2 * activeRadius + 1);
		if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}
		// With radius 4 and active radius 0.5 this is 8 + 1 + 1 = 10 plus padding.
		int result = (int) (2 * radius + 2 * activeRadius + getPaddingTop() + getPaddingBottom() + 1);
		if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}
}
