/*
 * ImageView that draws its drawable into an offscreen layer, then draws a mask with DST_IN so only
 * pixels under a circle or a rounded rectangle stay. The shape and corner radius come from XML
 * attributes. For circles, onMeasure also squares the view.
 */
package com.my.xcircle.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.my.xcircle.R;

/**
 * 圆形或圆角图片：先画图片，再用Xfermode按形状裁剪
 */
public class RoundImageViewByXfermode extends ImageView {

	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * DST_IN keeps the image pixels only where the mask is opaque.
	 */
	private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	private int type;
	private int borderRadius;

	/**
	 * Only the two-argument constructor exists, so the view is built from XML attributes.
	 */
	public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageViewByXfermode);
		// The radius defaults to 10 dp, converted to pixels for the current screen density.
		borderRadius = a.getDimensionPixelSize(R.styleable.RoundImageViewByXfermode_borderRadius,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
						getResources().getDisplayMetrics()));
		// TYPE_CIRCLE is used when the attribute is absent. Any value other than TYPE_ROUND is
		// drawn as a circle.
		type = a.getInt(R.styleable.RoundImageViewByXfermode_type, TYPE_CIRCLE);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (type == TYPE_CIRCLE) {
			// A 300×200 measure becomes 200×200, so the circle fills the view.
			int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
			setMeasuredDimension(size, size);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth();
		int h = getHeight();
		// createBitmap throws for a zero size, so drawing is skipped until the view has a drawable
		// and non-zero bounds.
		if (drawable == null || w == 0 || h == 0) {
			return;
		}
		// The offscreen layer makes the DST_IN mask act on this image alone and not on what lies
		// behind the view.
		int layer = canvas.saveLayer(0, 0, w, h, null);
		// The drawable is stretched to the full view. Because super.onDraw is not called,
		// scaleType has no effect.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		// The mask is allocated on every draw and recycled at the end.
		Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas maskCanvas = new Canvas(mask);
		Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (type == TYPE_ROUND) {
			maskCanvas.drawRoundRect(new RectF(0, 0, w, h), borderRadius, borderRadius, maskPaint);
		} else {
			// The circle is centred with a radius of half the shorter side. A 200×200 view gives
			// radius 100 at (100, 100).
			maskCanvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, maskPaint);
		}
		paint.setXfermode(xfermode);
		canvas.drawBitmap(mask, 0, 0, paint);
		// Cleared so the shared paint has no xfermode outside this step.
		paint.setXfermode(null);
		// Restoring the layer composites the masked image onto the canvas.
		canvas.restoreToCount(layer);
		mask.recycle();
	}
}
