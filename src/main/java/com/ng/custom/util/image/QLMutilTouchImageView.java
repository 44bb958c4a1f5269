/*
 * Shows a bitmap with pinch zoom and one-finger drag by combining two matrices: a fit-to-view
 * base, set when the bitmap is assigned, and a user matrix that gestures scale and translate.
 * After every change, center() shifts the user matrix so the image stays centred when it is
 * smaller than the view and leaves no empty edge when it is larger. It then applies the base
 * followed by the user matrix as the image matrix.
 */
package com.ng.custom.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、单指拖动的图片视图
 */
public class QLMutilTouchImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	/**
	 * 适应视图的基础变换
	 */
	private final Matrix baseMatrix = new Matrix();
	/**
	 * 用户缩放、拖动的附加变换
	 */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private Bitmap bitmap;
	private ScaleGestureDetector scaleDetector;
	private float lastX;
	private float lastY;

	public QLMutilTouchImageView(Context context) {
		super(context);
		init();
	}

	public QLMutilTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// getScale reads the user matrix only, so 1 means fitted. A step that would leave
				// the range 1 to 4 is dropped whole: 3.8 times 1.1 gives 4.18, so nothing changes.
				// Returning true anyway makes the next factor relative to this event.
				float scale = getScale() * detector.getScaleFactor();
				if (scale < 1f || scale > MAX_ZOOM) {
					return true;
				}
				suppMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				center();
				return true;
			}
		});
	}

	/**
	 * 设置图片并重新计算基础变换
	 *
	 * @param resetSupp 是否清除缩放、拖动
	 * @param center    是否居中
	 */
	public void setImageRotateBitmapResetBase(Bitmap bitmap, boolean resetSupp, boolean center) {
		this.bitmap = bitmap;
		// Before layout there is no view size to fit against, so the bitmap is shown now and the
		// fit is retried in a posted message; that retry does nothing if the view still has no
		// width.
		if (getWidth() <= 0) {
			final Bitmap bm = bitmap;
			final boolean reset = resetSupp;
			final boolean c = center;
			post(new Runnable() {
				@Override
				public void run() {
					if (getWidth() > 0) {
						setImageRotateBitmapResetBase(bm, reset, c);
					}
				}
			});
			super.setImageBitmap(bitmap);
			return;
		}
		super.setImageBitmap(bitmap);
		if (bitmap != null) {
			// The fit scale keeps the whole image visible and centred. A 2000 by 1000 bitmap in a
			// 1080 by 1920 view scales by 0.54 to 1080 by 540 and moves down by 690.
			float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			baseMatrix.reset();
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
		} else {
			baseMatrix.reset();
		}
		if (resetSupp) {
			suppMatrix.reset();
		}
		if (center) {
			center();
		} else {
			setImageMatrix(getImageViewMatrix());
		}
	}

	private Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/**
	 * Only the X scale is read; every postScale here uses the same factor on both axes, so X and Y
	 * stay equal.
	 */
	private float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * 图片小于视图时居中，大于视图时不留空边
	 */
	private void center() {
		if (bitmap == null) {
			return;
		}
		// The bitmap bounds are mapped through the combined matrix to find where the image sits on
		// screen. If the image is wider than the view and its left edge is at 100, dx is -100,
		// which closes the gap.
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float dx = 0;
		float dy = 0;
		if (rect.width() < getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() < getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		suppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				suppMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				center();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When a finger lifts, tracking switches to another pointer, so the next one-finger
			// move does not jump.
			lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
			lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
			break;
		}
		// Always consumes the event so the view keeps receiving the rest of the gesture.
		return true;
	}
}
