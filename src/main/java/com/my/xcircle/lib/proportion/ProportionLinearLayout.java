/*
 * LinearLayout that sends its incoming specs through a ProportionMeasurer and then measures
 * normally with the result, so its size can follow screen dimensions or its other side.
 */
package com.my.xcircle.lib.proportion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 按比例计算宽高的线性布局（同 ProportionTextView，计算见 ProportionMeasurer）
 */
public class ProportionLinearLayout extends LinearLayout {

	private final ProportionMeasurer measurer;

	public ProportionLinearLayout(Context context) {
		super(context);
		// The measurer built in code has no types set, so measuring leaves the specs as they
		// arrive.
		measurer = new ProportionMeasurer();
	}

	public ProportionLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProportionLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		measurer = new ProportionMeasurer(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int[] specs = measurer.measure(getContext(), widthMeasureSpec, heightMeasureSpec);
		// The rewritten specs go to the normal linear pass, so weights and children use the
		// proportional size.
		super.onMeasure(specs[0], specs[1]);
	}
}
