/*
 * Shows one clickable text tab per page of a bound ViewPager and keeps the tab selection and the
 * pager position in step. setViewPager registers the indicator as the pager's page listener and
 * builds the tabs through notifyDataSetChanged. A tab click moves the pager, and the pager's
 * onPageSelected calls back into setCurrentItem, which marks the matching tab and posts a scroll
 * that centres it. The other page events go to an optional listener set by
 * setOnPageChangeListener. onMeasure computes mMaxTabWidth, which each TabView reads in its own
 * measure pass, and setCurrentItem and notifyDataSetChanged need a bound pager first.
 */
package com.ng.custom.view.viewpager.indicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import smc.ng.fristvideo.R;

/**
 * ViewPager 的文字分栏指示器，标题取自 PagerAdapter.getPageTitle
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	/**
	 * Used when the adapter returns a null page title, so every page still gets a tab.
	 */
	private static final CharSequence EMPTY_TITLE = "";

	/**
	 * Holds the pending centring scroll, so a newer selection can cancel it and attach or detach
	 * can repost or remove it.
	 */
	private Runnable mTabSelector;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		public void onClick(View view) {
			TabView tabView = (TabView) view;
			// Only the pager is moved here; the tab highlight follows through onPageSelected.
			mViewPager.setCurrentItem(tabView.getIndex());
		}
	};

	private final LinearLayout mTabLayout;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	private int mMaxTabWidth;
	private int mSelectedTabIndex;

	/**
	 * 分栏文字大小（sp），0 为使用样式中的大小
	 */
	private float textSize;
	/**
	 * 分栏是否平分宽度
	 */
	private boolean average;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);

		// Tabs are children of this single horizontal layout, which is the scroll view's only
		// child.
		mTabLayout = new LinearLayout(context, null, R.attr.vpiTabPageIndicatorStyle);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置分栏文字
	 *
	 * @param textSize 文字大小（sp）
	 * @param average  true 时各分栏平分宽度，否则按文字宽度排列、可横向滚动
	 */
	public void setTextConfig(float textSize, boolean average) {
		this.textSize = textSize;
		this.average = average;
		if (mViewPager != null) {
			notifyDataSetChanged();
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
		// With an exact width the layout is stretched to fill the viewport, so a few short tabs
		// still span the full width.
		setFillViewport(lockedExpanded);

		final int childCount = mTabLayout.getChildCount();
		// Sets the width cap per tab in non-average mode: 40% of the available width with three or
		// more tabs, half with two, and -1 for no cap. Example: 1000 px wide with 4 tabs caps each
		// tab at 400 px.
		if (!average && childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
			if (childCount > 2) {
				mMaxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
			} else {
				mMaxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
			}
		} else {
			mMaxTabWidth = -1;
		}

		final int oldWidth = getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int newWidth = getMeasuredWidth();

		if (lockedExpanded && oldWidth != newWidth) {
			// 宽度变化后重新定位到选中项
			setCurrentItem(mSelectedTabIndex);
		}
	}

	private void animateToTab(final int position) {
		// The view is captured now; the runnable reads its left and width later, after layout has
		// placed it.
		final View tabView = mTabLayout.getChildAt(position);
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			public void run() {
				// Scroll offset that centres the tab: a tab at left 600 with width 200 in a
				// 500-wide strip gives 600 - 150 = 450.
				final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				mTabSelector = null;
			}
		};
		// Posted rather than run directly, so the positions are read after the pending layout
		// pass.
		post(mTabSelector);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reposts a scroll that was still pending when the view was detached.
		if (mTabSelector != null) {
			post(mTabSelector);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
	}

	private void addTab(int index, CharSequence text) {
		final TabView tabView = new TabView(getContext());
		tabView.mIndex = index;
		tabView.setFocusable(true);
		tabView.setOnClickListener(mTabClickListener);
		tabView.setText(text);
		if (textSize > 0) {
			tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}

		if (average) {
			// Zero width with weight 1 splits the width equally among all tabs.
			mTabLayout.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		} else {
			mTabLayout.addView(tabView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab highlight in step when the page changes by swiping.
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@SuppressWarnings("deprecation")
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager returns early without rebuilding the tabs.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// Detaches from the previous pager so it stops calling into this indicator.
			mViewPager.setOnPageChangeListener(null);
		}
		// The adapter check comes before mViewPager is replaced, so a pager without an adapter is
		// never stored.
		final PagerAdapter adapter = view.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		// This replaces any listener the pager had; other code that needs page events should
		// register through setOnPageChangeListener, which this class forwards to.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/**
	 * 按 PagerAdapter 重建分栏
	 */
	public void notifyDataSetChanged() {
		// Tabs are rebuilt from scratch, one per adapter page in adapter order, so a tab's index
		// equals its page position.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null) {
				title = EMPTY_TITLE;
			}
			addTab(i, title);
		}
		// Lowers a selection above the page count to the last index: 5 with 3 pages becomes 2.
		if (mSelectedTabIndex > count) {
			mSelectedTabIndex = count - 1;
		}
		setCurrentItem(mSelectedTabIndex);
		// A new tab count can change the width cap, so a fresh measure pass is requested.
		requestLayout();
	}

	public void setCurrentItem(int item) {
		// Throws until setViewPager has bound a pager.
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mSelectedTabIndex = item;
		mViewPager.setCurrentItem(item);

		final int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = mTabLayout.getChildAt(i);
			// Only the tab at item gets the selected state and is scrolled into view; an item
			// outside the tab range selects no tab.
			final boolean isSelected = (i == item);
			child.setSelected(isSelected);
			if (isSelected) {
				animateToTab(item);
			}
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private class TabView extends TextView {
		private int mIndex;

		public TabView(Context context) {
			// 主题未设置分栏样式时使用默认样式
			super(context, null, R.attr.vpiTabPageIndicatorStyle, R.style.Widget_TabPageIndicator);
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			// 限制单个分栏的最大宽度
			if (mMaxTabWidth > 0 && getMeasuredWidth() > mMaxTabWidth) {
				// Measures again at exactly the cap, so a long title is squeezed to mMaxTabWidth
				// instead of widening the strip.
				super.onMeasure(MeasureSpec.makeMeasureSpec(mMaxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		}

		public int getIndex() {
			return mIndex;
		}
	}
}
