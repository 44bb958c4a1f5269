/*
 * ImageView that passes its incoming measure specs to a ProportionMeasurer and measures itself
 * with the specs it gets back, so each side can follow the screen size or the other side. The XML
 * constructor reads the ratios from attributes. The plain constructor leaves them unset, and the
 * two setters change the height ratio and its reference afterwards.
 */
package com.ng.custom.view.proportion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按比例计算宽高的 ImageView（计算见 ProportionMeasurer）
 */
public class ProportionImageView extends ImageView {

    private final ProportionMeasurer measurer;

    public ProportionImageView(Context context) {
        super(context);
        measurer = new ProportionMeasurer();
    }

    public ProportionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        measurer = new ProportionMeasurer(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = measurer.measure(getContext(), widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }

    public void setHeightProportion(float heightProportion) {
        // The new value is used at the next measure pass; nothing here requests one.
        measurer.heightProportion = heightProportion;
    }

    public void setHeightProportionType(ProportionType heightProportionType) {
        measurer.heightProportionType = heightProportionType;
    }

    /**
     * 比例的参照对象
     */
    public enum ProportionType {
        /**
         * The measurer maps the integer XML attribute to a constant by position in values(), so
         * reordering these changes what existing layouts mean.
         */
        screenWidth, screenHeight, anotherBorder
    }
}
