/*
 * Measures the grid at its full content height so it can sit inside another scrolling container.
 */
package com.ng.custom.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 按内容撑开高度的 GridView，可嵌在 ScrollView、ListView 中
 */
public class QLGridView extends GridView {

	public QLGridView(Context context) {
		super(context);
	}

	public QLGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QLGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits in the 30-bit size field of a
		// MeasureSpec; with AT_MOST, the grid measures every row instead of clipping.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
