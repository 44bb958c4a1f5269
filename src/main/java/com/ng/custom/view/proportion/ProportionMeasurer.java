/*
 * Turns ratios into exact measure specs for the proportion views. Each side has a ratio and a
 * reference, which is screen width, screen height or the other side; a null reference leaves that
 * side's spec as it came in. measure orders the two calculations so that a side depending on the
 * other is computed second. It returns both specs as an array for super.onMeasure.
 */
package com.ng.custom.view.proportion;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;

import com.ng.custom.view.proportion.ProportionImageView.ProportionType;

import smc.ng.fristvideo.R;

/**
 * 按比例计算宽高（ProportionImageView、ProportionRelativeLayout 共用）
 */
class ProportionMeasurer {

    /**
     * 宽度比例，参照对象由 widthProportionType 决定。
     */
    float widthProportion;
    /**
     * 高度比例，参照对象由 heightProportionType 决定。
     */
    float heightProportion;
    /**
     * 宽度占比
     * <p>
     * null，不进行计算，使用原先计算值，即使用 wrap_content 或 match_parent 属性对应的值
     * <p>
     * screenWidth，占屏幕的宽的比例
     * <p>
     * screenHeight，占屏幕的高的比例
     * <p>
     * anotherBorder，占另一边的比例
     */
    ProportionType widthProportionType;
    /**
     * 高度占比，取值同 widthProportionType
     */
    ProportionType heightProportionType;

    ProportionMeasurer() {
    }

    ProportionMeasurer(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Proportion);
        widthProportion = typedArray.getFloat(R.styleable.Proportion_widthProportion, 0);
        heightProportion = typedArray.getFloat(R.styleable.Proportion_heightProportion, 0);

        // The constant count is a sentinel default meaning the attribute is absent: with three
        // constants a missing attribute yields 3 and leaves the type null, while 0 to 2 pick a
        // constant.
        int pmax = ProportionType.values().length;
        int widthPorType = typedArray.getInt(R.styleable.Proportion_widthProportionType, pmax);
        if (widthPorType != pmax) {
            widthProportionType = ProportionType.values()[widthPorType];
        }
        int hegihtPorType = typedArray.getInt(R.styleable.Proportion_heightProportionType, pmax);
        if (hegihtPorType != pmax) {
            heightProportionType = ProportionType.values()[hegihtPorType];
        }
        // The TypedArray is returned to the pool; its values must not be read after this.
        typedArray.recycle();
    }

    /**
     * 按比例算出宽高的 MeasureSpec，返回 {widthMeasureSpec, heightMeasureSpec}，交给 super.onMeasure
     */
    int[] measure(Context context, int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // When the width follows the height, the height is computed first. Example: width
        // anotherBorder 0.5, height screenWidth 0.25 on a 1080-pixel-wide screen gives height 270,
        // then width 135.
        if (ProportionType.anotherBorder == widthProportionType) {
            if (heightProportionType != null) {
                height = getBorder(context, heightProportionType, width, heightProportion);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
            if (widthProportionType != null) {
                width = getBorder(context, widthProportionType, height, widthProportion);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
        }
        // Otherwise the width goes first. Example: width null, height anotherBorder 0.5625,
        // incoming width 1000 leaves the width spec as it is and makes height EXACTLY 562.
        if (ProportionType.anotherBorder == heightProportionType || (
                widthProportionType != ProportionType.anotherBorder &&
                        heightProportionType != ProportionType.anotherBorder)) {
            if (widthProportionType != null) {
                width = getBorder(context, widthProportionType, height, widthProportion);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            if (heightProportionType != null) {
                height = getBorder(context, heightProportionType, width, heightProportion);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        return new int[] { widthMeasureSpec, heightMeasureSpec };
    }

    /**
     * The product is cast to int, which truncates: 1080 × 0.333 = 359.64 becomes 359.
     */
    private static int getBorder(Context context, ProportionType borderType, int antherBorder, float proportion) {
        int border;
        if (ProportionType.screenWidth == borderType) {
            border = (int) (context.getResources().getDisplayMetrics().widthPixels *
                    proportion);
        } else if (ProportionType.screenHeight == borderType) {
            border = (int) (context.getResources().getDisplayMetrics().heightPixels *
                    proportion);
        } else {
            // anotherBorder uses the size passed in, which is the other side's value at that point
            // in measure.
            border = (int) (antherBorder * proportion);
        }
        return border;
    }
}
