/*
 * Draws its image clipped to the largest circle centred in the view, so an avatar shows round.
 */
package smc.ng.fristvideo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像
 */
public class CircularImage extends ImageView {
	/**
	 * Reused and reset on each draw instead of building a new path every frame.
	 */
	private Path path = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		path.reset();
		// For a 100 by 80 view, the circle is centred at 50,40 with radius 40.
		path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);// 按圆形裁剪
		super.onDraw(canvas);
		canvas.restore();
	}
}
