package com.my.xcircle.lib.proportion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 按比例计算宽高的相对布局（同 ProportionTextView，计算见 ProportionMeasurer）
 */
public class ProportionRelativeLayout extends RelativeLayout {

	private final ProportionMeasurer measurer;

	public ProportionRelativeLayout(Context context) {
		super(context);
		// Without attributes all proportion types stay null, so measure returns the incoming specs
		// unchanged.
		measurer = new ProportionMeasurer();
	}

	public ProportionRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProportionRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		measurer = new ProportionMeasurer(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Either spec may come back as EXACTLY with the computed size before RelativeLayout places
		// its children.
		int[] specs = measurer.measure(getContext(), widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(specs[0], specs[1]);
	}
}
