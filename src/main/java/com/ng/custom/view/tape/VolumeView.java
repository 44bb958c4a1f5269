/*
 * Shows a scrolling volume trace as vertical bars between top, middle and bottom guide lines. Each
 * added volume pushes every existing bar 3 pixels right and adds a new bar at the left edge,
 * centred on the midline with a height proportional to the volume. Bars that move past the right
 * edge are dropped from the head of the list.
 */
package com.ng.custom.view.tape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

/**
 * 音量大小显示
 * 
 *
 */
public class VolumeView extends View {

	/**
	 * 视图宽度
	 */
	private int width;

	/**
	 * 视图高度
	 */
	private int height;

	/**
	 * 横向中线
	 */
	private float midline;

	private Paint paint;

	/**
	 * 音量集合
	 */
	private LinkedList<RectF> volumes;

	/**
	 * 临时使用的音量区域
	 */
	private RectF tempRect;

	public VolumeView(Context context) {
		super(context);
		init();
	}

	public VolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getSize(widthMeasureSpec) > 0 && MeasureSpec.getSize(heightMeasureSpec) > 0) {
			width = MeasureSpec.getSize(widthMeasureSpec);
			height = MeasureSpec.getSize(heightMeasureSpec);
			// Integer division, so an odd height puts the midline half a pixel above the true
			// centre.
			midline = height / 2;
		}
	}

	/**
	 * Loop state shared by onDraw and addVolume, so both must run on the same thread.
	 */
	private int tempSize;
	private int tempIndex;

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawLine(0, 0, width, 0, paint);
		canvas.drawLine(0, midline, width, midline, paint);
		canvas.drawLine(0, height, width, height, paint);
		tempSize = volumes.size();
		for (tempIndex = 0; tempIndex < tempSize; tempIndex++) {
			tempRect = volumes.get(tempIndex);
			// Only the left edge is set by addVolume, so each bar is drawn as a vertical line at
			// that x.
			canvas.drawLine(tempRect.left, tempRect.top, tempRect.left, tempRect.bottom, paint);
		}
	}

	private void init() {
		paint = new Paint();
		paint.setColor(Color.rgb(187, 187, 187));
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);
		volumes = new LinkedList<RectF>();
	}

	/**
	 * 添加音量
	 * 
	 * @param volume
	 *            音量与最大音量的比例
	 */
	public void addVolume(float volume) {
		tempSize = volumes.size();
		for (tempIndex = 0; tempIndex < tempSize; tempIndex++) {
			volumes.get(tempIndex).left += 3;
		}
		tempRect = new RectF();
		// Volumes at or above the maximum are clamped to the full view height.
		if (volume >= 1) {
			tempRect.top = 0;
			tempRect.bottom = height;
		} else {
			// Symmetric about the midline: with height 100 and volume 0.4, top is 30 and bottom is
			// 70.
			tempRect.top = midline - height * volume / 2;
			tempRect.bottom = height - tempRect.top;
		}
		volumes.add(tempRect);
		// The head is the oldest and rightmost bar; since each call shifts bars by only 3,
		// removing one per call keeps up.
		if (volumes.get(0).left > width) {
			volumes.remove(0);
		}
		// Uses invalidate, so addVolume must be called on the UI thread, unlike clearVolumes,
		// which uses postInvalidate.
		invalidate();
	}

	public void clearVolumes() {
		volumes.clear();
		postInvalidate();
	}
}
