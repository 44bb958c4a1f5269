/*
 * Draws a filled, anti-aliased circle in the chosen colour at the centre of the view; setTextColor
 * triggers a redraw.
 */
package com.ng.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 弹幕文字颜色选项：以圆点显示颜色
 */
public class BarrageTextColor extends View {

	private Paint paint;
	private int textColor = Color.WHITE;

	public BarrageTextColor(Context context) {
		super(context);
		init();
	}

	public BarrageTextColor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(textColor);
		// 留出边距，使选中背景可见
		float radius = Math.min(getWidth(), getHeight()) * 0.35f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}
