/*
 * RelativeLayout that measures with specs rewritten by a ProportionMeasurer, the same way
 * ProportionImageView does. Only the XML constructor reads ratio attributes. With the code-only
 * constructor both references are null, so the incoming specs pass through unchanged.
 */
package com.ng.custom.view.proportion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 按比例计算宽高的相对布局（计算见 ProportionMeasurer）
 */
public class ProportionRelativeLayout extends RelativeLayout {

    private final ProportionMeasurer measurer;

    public ProportionRelativeLayout(Context context) {
        super(context);
        measurer = new ProportionMeasurer();
    }

    public ProportionRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        measurer = new ProportionMeasurer(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = measurer.measure(getContext(), widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
