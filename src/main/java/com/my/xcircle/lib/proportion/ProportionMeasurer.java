/*
 * Reads proportion attributes once, then turns a view's incoming MeasureSpecs into new ones on
 * each measure call. Each side can be unset, a fraction of the screen width, a fraction of the
 * screen height, or a fraction of the other side. When one side depends on the other, the
 * independent side is computed first. Every side it computes becomes an EXACTLY spec, and unset
 * sides pass through unchanged. The screen size fields are refreshed on every call before any side
 * is derived.
 */
package com.my.xcircle.lib.proportion;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.my.xcircle.R;
import com.my.xcircle.lib.proportion.ProportionTextView.ProportionType;
import com.my.xcircle.lib.proportion.ProportionTextView.ScreenOrientation;

/**
 * 按比例计算宽高（ProportionFrameLayout、ProportionLinearLayout、ProportionRelativeLayout 共用，同 ProportionTextView）
 */
class ProportionMeasurer {

	/**
	 * widthProportion proportionType = number * widthProportionType
	 */
	private float widthProportion;
	/**
	 * 宽比例的类型
	 */
	private ProportionType widthProportionType;
	/**
	 * 高比例的类型
	 */
	private ProportionType heightProportionType;
	/**
	 * heightProportion proportionType = number * heightProportionType
	 */
	private float heightProportion;
	/**
	 * 默认按传感器的为准 即自适应的屏幕方向
	 */
	private ScreenOrientation screenOrientation;

	/**
	 * 当前屏幕的宽度
	 */
	private int screenWidth;
	/**
	 * 当屏幕的高度
	 */
	private int screenHeight;

	/**
	 * Leaves every type and the orientation null. In that state measure returns both specs as they
	 * came in.
	 */
	ProportionMeasurer() {
	}

	/**
	 * Runs once per view, so attributes are read a single time and later calls only recompute
	 * sizes.
	 */
	ProportionMeasurer(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.Proportion);
		widthProportion = a.getFloat(R.styleable.Proportion_widthProportion, 0f);
		heightProportion = a.getFloat(R.styleable.Proportion_heightProportion, 0f);
		// values().length is used as a sentinel for an absent attribute, and the type then stays
		// null, meaning the width is not controlled. Any other value must be a valid
		// ProportionType ordinal.
		int type = a.getInt(R.styleable.Proportion_widthProportionType,
				ProportionType.values().length);
		if (type != ProportionType.values().length) {
			widthProportionType = ProportionType.values()[type];
		}
		type = a.getInt(R.styleable.Proportion_heightProportionType,
				ProportionType.values().length);
		if (type != ProportionType.values().length) {
			heightProportionType = ProportionType.values()[type];
		}
		// Index 2 is used when the attribute is absent. Any value given must be a valid
		// ScreenOrientation ordinal, or values()[type] throws.
		type = a.getInt(R.styleable.Proportion_screenOrientation, 2);
		screenOrientation = ScreenOrientation.values()[type];
		// Frees the TypedArray. Its values were all copied into fields above.
		a.recycle();
	}

	/**
	 * Multiplies the chosen base by the proportion and truncates. For example, screenWidth type
	 * with 1080 px and 0.5 gives 540. Any type other than the two screen types uses anotherBorder,
	 * so a 400 px other side with 1.5 gives 600.
	 */
	private int getBorder(ProportionType proportionType, int anotherBorder,
						  float proportion) {
		int border;
		if (ProportionType.screenWidth == proportionType) {
			border = (int) (screenWidth * proportion);
		} else if (ProportionType.screenHeight == proportionType) {
			border = (int) (screenHeight * proportion);
		} else {
			border = (int) (anotherBorder * proportion);
		}
		return border;
	}

	/**
	 * 按比例算出宽高的 MeasureSpec，返回 {widthMeasureSpec, heightMeasureSpec}，交给 super.onMeasure
	 */
	int[] measure(Context context, int widthMeasureSpec, int heightMeasureSpec) {
		DisplayMetrics metrics = context.getResources()
				.getDisplayMetrics();
		// Portrait takes the smaller metric as the width, so the result does not change with
		// rotation. Metrics of 1920×1080 give width 1080 and height 1920. Landscape swaps them,
		// and any other orientation uses the metrics as reported.
		if (ScreenOrientation.portrait == screenOrientation) {
			screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
			screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
		} else if (ScreenOrientation.landscape == screenOrientation) {
			screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
			screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
		} else {
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
		}
		// Only the sizes are taken from the incoming specs. They serve as the base for an
		// anotherBorder side and are returned untouched when a side is unset.
		int myWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int myHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		// Width depends on height, so height is derived first. With height as screenHeight 0.25 on
		// a 1920 px screen, height becomes 480, and a width proportion of 1.5 then gives 720.
		if (ProportionType.anotherBorder == widthProportionType) {
			// 宽度依赖高度时，先算高度再算宽度
			if (heightProportionType != null) {
				myHeight = getBorder(heightProportionType, myWidth, heightProportion);
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(myHeight,
						View.MeasureSpec.EXACTLY);
			}
			if (widthProportionType != null) {
				myWidth = getBorder(widthProportionType, myHeight, widthProportion);
				widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(myWidth,
						View.MeasureSpec.EXACTLY);
			}
		}
		// Runs when height depends on width, or when neither side depends on the other. Width is
		// computed first so height can use it. If both sides are anotherBorder, this runs after
		// the block above and recomputes both sides from the height it produced.
		if (ProportionType.anotherBorder == heightProportionType
				|| (widthProportionType != ProportionType.anotherBorder && heightProportionType != ProportionType.anotherBorder)) {
			if (widthProportionType != null) {
				myWidth = getBorder(widthProportionType, myHeight, widthProportion);
				widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(myWidth,
						View.MeasureSpec.EXACTLY);
			}
			if (heightProportionType != null) {
				myHeight = getBorder(heightProportionType, myWidth, heightProportion);
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(myHeight,
						View.MeasureSpec.EXACTLY);
			}
		}
		// Sides whose type is null keep their original spec, including its mode.
		return new int[] { widthMeasureSpec, heightMeasureSpec };
	}
}
