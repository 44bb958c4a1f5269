/*
 * Draws a translucent pill-shaped background behind its children: a filled half-ellipse at each
 * end joined by a rectangle, all painted with one shared paint. The three shapes stay zero-sized
 * until the first measure with a positive height sets them, and onDraw then paints them left to
 * right.
 */
package com.ng.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ng.custom.view.proportion.ProportionRelativeLayout;

public class CornersRectangle extends ProportionRelativeLayout {

	private Paint paint;
	private RectF ovalLeft;
	private RectF rect;
	private RectF ovalRight;
	private boolean measure;

	public CornersRectangle(Context context) {
		super(context);
		init();
	}

	public CornersRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Layouts skip onDraw by default, so clearing this flag is what lets the shapes appear.
		setWillNotDraw(false);
		paint = new Paint();
		paint.setAntiAlias(true);
		measure = true;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(204, 255, 195, 77));
		ovalLeft = new RectF(0, 0, 0, 0);
		rect = new RectF(0, 0, 0, 0);
		ovalRight = new RectF(0, 0, 0, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Starting at 90 degrees and sweeping 180 covers the left half of the ellipse, and the
		// fill closes it along its vertical diameter.
		canvas.drawArc(ovalLeft, 90, 180, false, paint);
		canvas.drawRect(rect, paint);
		canvas.drawArc(ovalRight, 270, 180, false, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Lay out the rounded ends once, as soon as a real height is known
		if (measure && getMeasuredHeight() > 0) {
			measure = false;
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			// Example: height 60 gives r 50 and padding 25, so with width 200 the left end spans 0
			// to 50, the rectangle 25 to 175, and the right end 150 to 200.
			int r = (int) (height / 1.2);
			int padding = r / 2;
			setPadding(padding, 0, padding, 0);
			ovalLeft.right = r;
			ovalLeft.bottom = height;

			rect.left = padding;
			rect.right = width - r / 2;
			rect.bottom = height;

			ovalRight.left = width - r;
			ovalRight.right = width;
			ovalRight.bottom = height;
		}
	}
}
