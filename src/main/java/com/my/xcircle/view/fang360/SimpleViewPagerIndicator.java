/*
 * Draws a tab strip for a ViewPager. setTitles builds one text tab per title with thin divider
 * views between them, changColor highlights the current tab, and scroll moves a line drawn under
 * the children. setTitles must come before layout, changColor or scroll, since these divide by or
 * index from the title count, and setViewPager must come before any tab is tapped.
 */
package com.my.xcircle.view.fang360;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import smc.ng.data.Public;

/**
 * 整个标题栏的指示器 包括指示线的绘制及几个Tab的绘制
 */
public class SimpleViewPagerIndicator extends LinearLayout {
	/**
	 * Colours for highlighted tab text, grey unselected text, dividers and the default white
	 * indicator line.
	 */
	private static final int COLOR_TEXT_NORMAL = Color.rgb(169, 120, 23);
	private static final int COLOR_TEXT_NOT = Color.rgb(169, 169, 169);
	private static final int COLOR_DELIVER = Color.rgb(255, 231, 147);
	private static final int COLOR_INDICATOR_COLOR = 0xFFFFFFFF;

	ViewPager viewPager;
	private String[] mTitles;
	private int mTabCount;
	private int mTabWidth;
	private int mIndicatorColor = COLOR_INDICATOR_COLOR;
	private Paint mPaint = new Paint();
	private float mTranslationX;
	private Context context;

	public SimpleViewPagerIndicator(Context context) {
		this(context, null);

	}

	public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mPaint.setColor(mIndicatorColor);
		mPaint.setStrokeWidth(9.0F);

	}

	private void generateTitleView() {
		if (getChildCount() > 0)
			this.removeAllViews();
		final int count = mTitles.length;
		// Tabs and dividers alternate, so n titles give 2n-1 children: with 3 titles, tabs sit at
		// 0, 2 and 4 and dividers at 1 and 3.
		int mCount = count * 2 - 1;

		for (int i = 0; i < mCount; i++) {
			// 分开添加文字和分割线
			if ((i + 10) % 2 == 0) {

				// The condition above tests only parity, and an even child index i maps to tab and
				// title i / 2, including 0.
				final int tabIndex = (i == 0 ? 0 : i / 2);
				TextView tv = new TextView(getContext());
				// Tab width is the screen width divided by the title count, not this view's width.
				LayoutParams lp = new LayoutParams(
						Public.getScreenWidthPixels(context) / count,
						LayoutParams.MATCH_PARENT);

				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(COLOR_TEXT_NOT);
				if (i == 0) {
					tv.setText(mTitles[0]);
				} else {
					tv.setText(mTitles[i / 2]);
				}

				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				tv.setLayoutParams(lp);
				// 设置点击事件
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPager.setCurrentItem(tabIndex);
					}
				});

				addView(tv);

			} else {
				TextView tv = new TextView(getContext());

				// Dividers are 2 px wide and 4.5% of the screen height tall.
				LayoutParams lp = new LayoutParams(2, (int) (Public
						.getScreenHeightPixels(context) * 0.045));

				tv.setGravity(Gravity.CENTER);
				tv.setBackgroundColor(COLOR_DELIVER);
				tv.setLayoutParams(lp);
				addView(tv);

			}
		}
	}

	/**
	 * 将代表标题的文字的颜色变化
	 * 
	 * @param currentPage
	 */
	public void changColor(int currentPage) {

		final int count = mTitles.length;
		int mCount = count * 2 - 1;

		for (int i = 0; i < mCount; i++) {
			if ((i + 10) % 2 == 0) {

				((TextView) getChildAt(i)).setTextColor(COLOR_TEXT_NOT);
				// Page currentPage maps to child currentPage * 2, and every tab was just reset to
				// grey, so only one stays highlighted.
				if (currentPage * 2 == i
						|| (currentPage == i && currentPage == 0)) {
					((TextView) getChildAt(i)).setTextColor(COLOR_TEXT_NORMAL);
				}
			}
		}

	}

	/**
	 * 根据paint指定的形状画指示线
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		canvas.save();
		// The line is drawn after the children so it lies on top, 2 px above the bottom edge,
		// spanning one tab width from the current offset.
		canvas.translate(mTranslationX, getHeight() - 2);
		canvas.drawLine(0, 0, mTabWidth, 0, mPaint);
		canvas.restore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// This width follows the view's own width, so it can differ from the screen-based tab
		// widths if the view is narrower than the screen.
		mTabWidth = w / mTabCount;
	}

	// 根据ViewPager的滑动实时改变指示器的移动位置
	public void scroll(int position, float offset) {
		// The width is divided by the tab count in integers before scaling: 1080 px with 3 tabs,
		// position 1 and offset 0.5 gives 360 * 1.5 = 540.
		mTranslationX = getWidth() / mTabCount * (position + offset);
		invalidate();
	}

	// 指定线条颜色
	public void setIndicatorColor(int indicatorColor) {
		this.mIndicatorColor = indicatorColor;
		mPaint.setColor(indicatorColor);
		// Redraws so the new colour shows at once.
		invalidate();
	}

	// 指定标题
	public void setTitles(String[] mTitles) {
		this.mTitles = mTitles;
		mTabCount = mTitles.length;
		// Rebuilding removes earlier tabs, so every tab starts grey again until changColor is
		// called.
		generateTitleView();
	}

	// 与ViewPage进行关联
	public void setViewPager(ViewPager v) {
		viewPager = v;
	}

}
