/*
 * Draws a recording timeline bar whose x positions are times scaled by maxDuration across the view
 * width. It shows a yellow fill up to the end of the last PCMFile segment and black separators at
 * the other segment ends. When delete is set, a red overlay covers the last segment. A green line
 * marks the minimum duration until progress passes it. A Handler ticks every DELAY_MILLIS while
 * the view is attached, redrawing and blinking a white cursor. The min and max durations must be
 * set before measuring, because the boundary is derived there.
 */
package com.ng.custom.view.tape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import smc.ng.activity.tape.PCMFile;

/**
 * 录音建立时间进度
 *
 */
public class TapeProgress extends View {

	/**
	 * 视图的宽度
	 */
	private int viewWidth;

	/**
	 * 视图的高度
	 */
	private int viewHeight;

	/**
	 * 子文件集合
	 */
	private ArrayList<PCMFile> pcmFiles;

	/**
	 * 用于绘制的画笔
	 */
	private Paint paint;

	/**
	 * 光标区域
	 */
	private RectF cursorRect;

	/**
	 * 是否绘制光标
	 */
	private boolean cursorDraw;

	/**
	 * 标记是否执行删除任务
	 */
	private boolean delete;

	/**
	 * 背景颜色
	 */
	private final int COLOR_BACKGROUND = Color.rgb(68, 68, 68);

	/**
	 * 进度的颜色
	 */
	private final int COLOR_PROGRESS = Color.rgb(255, 222, 49);

	/**
	 * 删除区域进度的颜色
	 */
	private final int COLOR_DELETE = Color.rgb(241, 73, 72);

	/**
	 * 光标闪烁的定时器
	 */
	private Handler handler;

	/**
	 * 延时
	 */
	private final int DELAY_MILLIS = 100;

	/**
	 * 最小录制时间
	 */
	private int minDuration;

	/**
	 * 最大录制时间
	 */
	private int maxDuration;

	/**
	 * 当前进度
	 */
	private float progress;

	/**
	 * 最小录制时间对应的进度位置
	 */
	private float boundary;

	public TapeProgress(Context context) {
		super(context);
		init();
	}

	public TapeProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getSize(widthMeasureSpec) > 0 && MeasureSpec.getSize(heightMeasureSpec) > 0) {
			viewWidth = MeasureSpec.getSize(widthMeasureSpec);
			viewHeight = MeasureSpec.getSize(heightMeasureSpec);
			// Example: width 600, minDuration 3000 and maxDuration 15000 give a boundary at x 120.
			boundary = viewWidth * (1.0f * minDuration / maxDuration);
			// Until segments exist, the cursor is a 10 pixel wide strip at the left edge.
			cursorRect.right = 10;
			cursorRect.bottom = viewHeight;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starts the repeating tick; each tick schedules the next, so it runs until the detach
		// removes it.
		handler.sendEmptyMessageDelayed(0, DELAY_MILLIS);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeMessages(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// 背景
		paint.setColor(COLOR_BACKGROUND);
		canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
		paint.setShader(null);

		if (pcmFiles != null && !pcmFiles.isEmpty()) {

			// 最后时间，绘制进度区域
			paint.setColor(COLOR_PROGRESS);
			// Kept in a field because the boundary check and the cursor read it later; with an
			// empty list it keeps its last drawn value.
			progress = getProgress(pcmFiles.get(pcmFiles.size() - 1).getEnd());
			canvas.drawRect(0, 0, progress, viewHeight, paint);

			if (!pcmFiles.isEmpty()) {
				// 绘制删除区域
				if (delete) {
					paint.setColor(COLOR_DELETE);
					canvas.drawRect(getProgress(pcmFiles.get(pcmFiles.size() - 1).getBegin()), 0, progress, viewHeight, paint);
				}

				paint.setColor(Color.BLACK);
				// Stops one short of the last segment, whose end is already the edge of the fill.
				for (int i = 0, size = pcmFiles.size() - 1; i < size; i++) {
					canvas.drawLine(getProgress(pcmFiles.get(i).getEnd()), 0, getProgress(pcmFiles.get(i).getEnd()), viewHeight, paint);
				}
			}

		}

		// Once the recording reaches the minimum length, the green marker is no longer drawn.
		if (progress < boundary) { // 最小时间段
			paint.setColor(Color.GREEN);
			canvas.drawLine(boundary, 0, boundary, viewHeight, paint);
		}

		// 绘制当前时间游标
		if (cursorDraw) {
			paint.setColor(Color.WHITE);
			if (pcmFiles != null && !pcmFiles.isEmpty()) {
				// The cursor follows the end of the fill; with no segments it stays where
				// onMeasure placed it.
				cursorRect.left = progress;
				cursorRect.right = progress + 10;
			}
			canvas.drawRect(cursorRect, paint);
		}

	}

	/**
	 * 初始化
	 */
	private void init() {
		paint = new Paint();
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.FILL);

		cursorRect = new RectF();

		handler = new Handler() {

			private int timing;

			@Override
			public void handleMessage(Message msg) {

				// Timing goes 0, 100, 200, 300 and then toggles on the fourth tick, so the cursor
				// blinks about every 400 milliseconds while the view still redraws every tick.
				if (300 == timing) {
					timing = 0;
					cursorDraw = !cursorDraw;

				} else {
					timing += DELAY_MILLIS;
				}

				invalidate();

				sendEmptyMessageDelayed(0, DELAY_MILLIS);
			}

		};
	}

	/**
	 * 根据时间获取当前进度
	 * 
	 * @param time
	 *            时间
	 * @return 进度
	 */
	private float getProgress(long time) {
		// Example: time 7500 with maxDuration 15000 on a 600 wide view gives x 300.
		return time * 1.0f / maxDuration * viewWidth;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
		// Redraws at once rather than waiting for the next tick.
		invalidate();
	}

	public void setMinDuration(int minDuration) {
		this.minDuration = minDuration;
	}

	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
	}

	public void setPCMFiles(ArrayList<PCMFile> pcmFiles) {
		// Stored by reference with no invalidate; later changes to the list show up on the next
		// timer tick.
		this.pcmFiles = pcmFiles;
	}
}
