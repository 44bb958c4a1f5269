package com.my.xcircle.lib.proportion;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.my.xcircle.R;

/**
 * 按比例计算宽高的相对布局（同 ProportionTextView）
 */
public class ProportionRelativeLayout extends RelativeLayout {

	/**
	 * 比例类型
	 */
	public enum ProportionType {
		/**
		 * 按屏幕宽度的比例
		 */
		screenWidth,
		/**
		 * 按屏幕高度的比例
		 */
		screenHeight,
		/**
		 * 按另一边的比例
		 */
		anotherBorder
	};

	/**
	 * 屏幕方向
	 */
	public enum ScreenOrientation {
		/**
		 * 以竖屏计算屏幕高度和宽度
		 */
		portrait,
		/**
		 * 以横屏计算屏幕高度和宽度
		 */
		landscape,
		/**
		 * 不变，按传感器方向为准
		 */
		sensor
	};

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

	public ProportionRelativeLayout(Context context) {
		super(context);
	}

	public ProportionRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProportionRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.Proportion);
		widthProportion = a.getFloat(R.styleable.Proportion_widthProportion, 0f);
		heightProportion = a.getFloat(R.styleable.Proportion_heightProportion, 0f);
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
		type = a.getInt(R.styleable.Proportion_screenOrientation, 2);
		screenOrientation = ScreenOrientation.values()[type];
		a.recycle();
	}

	private int getBorder(ProportionType proportionType, int defaultBorder,
						  int anotherBorder, float proportion) {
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

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		DisplayMetrics metrics = getContext().getResources()
				.getDisplayMetrics();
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
		int myWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int myHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		if (ProportionType.anotherBorder == widthProportionType) {
			// 宽度依赖高度时，先算高度再算宽度
			if (heightProportionType != null) {
				myHeight = getBorder(heightProportionType, myHeight, myWidth,
						heightProportion);
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(myHeight,
						View.MeasureSpec.EXACTLY);
			}
			if (widthProportionType != null) {
				myWidth = getBorder(widthProportionType, myWidth, myHeight,
						widthProportion);
				widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(myWidth,
						View.MeasureSpec.EXACTLY);
			}
		}
		if (ProportionType.anotherBorder == heightProportionType
				|| (widthProportionType != ProportionType.anotherBorder && heightProportionType != ProportionType.anotherBorder)) {
			if (widthProportionType != null) {
				myWidth = getBorder(widthProportionType, myWidth, myHeight,
						widthProportion);
				widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(myWidth,
						View.MeasureSpec.EXACTLY);
			}
			if (heightProportionType != null) {
				myHeight = getBorder(heightProportionType, myHeight, myWidth,
						heightProportion);
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(myHeight,
						View.MeasureSpec.EXACTLY);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
