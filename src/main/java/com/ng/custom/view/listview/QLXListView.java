/*
 * Extends ListView with a pull-down header that triggers refresh and a pull-up footer that
 * triggers load more. Touch moves grow the header's visible height or the footer's bottom margin,
 * damped by OFFSET_RADIO. On release, passing the header's own height or PULL_LOAD_MORE_DELTA
 * calls IXListViewListener, and a Scroller animates the header or footer back through
 * computeScroll. Refreshing and loading stay flagged, which blocks repeat triggers, until the
 * caller calls stopRefresh or stopLoadMore.
 */
package com.ng.custom.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import smc.ng.fristvideo.R;

/**
 * 下拉刷新、上拉加载更多的 ListView
 */
public class QLXListView extends ListView implements OnScrollListener {

	/**
	 * These tell computeScroll whether the running Scroller animation drives the header height or
	 * the footer margin.
	 */
	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;
	private final static int SCROLL_DURATION = 400;
	/**
	 * 上拉超过此距离（px）松开即加载更多
	 */
	private final static int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * 拉动阻尼
	 */
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means there is no baseline; onTouchEvent takes the first event it sees as the baseline if
	 * no DOWN arrived.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	/**
	 * 使用者的滚动监听
	 */
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	private QLXListViewHeader mHeaderView;
	private RelativeLayout mHeaderViewContent;
	/**
	 * Full height of the header content, 0 until the first layout measures it; it is both the
	 * release threshold for refresh and the height the header rests at while refreshing.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private Footer mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;
	/**
	 * 点击底部是否加载更多
	 */
	private boolean mFooterClickable = true;

	/**
	 * Total count as reported by onScroll; when the last visible position equals this count minus
	 * one, the final row is on screen.
	 */
	private int mTotalItemCount;

	public QLXListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public QLXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public QLXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// The overridden setOnScrollListener only stores the caller's listener, so super is called
		// directly to register this view.
		super.setOnScrollListener(this);

		mHeaderView = new QLXListViewHeader(context);
		mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
		addHeaderView(mHeaderView);

		// 未开启上拉加载时不显示底部
		mFooterView = new Footer(context);
		mFooterView.hide();

		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Waits for the first layout that gives the header content a height, then stops
				// listening; a refresh started before that point is expanded to full height here.
				mHeaderViewHeight = mHeaderViewContent.getHeight();
				if (mHeaderViewHeight > 0) {
					mHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					if (mPullRefreshing) {
						mHeaderView.setVisiableHeight(mHeaderViewHeight);
					}
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部最后加入，保证在最下方
		if (!mIsFooterReady) {
			// The flag keeps repeated setAdapter calls from adding the footer twice.
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE rather than GONE keeps the header content's measured height.
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Each call resets clickability and the custom hint. Disabling collapses the footer and
		// removes its click handler; enabling clears any loading flag and shows the default hint.
		mFooterClickable = true;
		mFooterView.setHint(null);
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(Footer.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mFooterClickable) {
						startLoadMore();
					}
				}
			});
		}
	}

	/**
	 * 设置上拉加载，底部保持显示提示文字
	 *
	 * @param footerHint 底部提示
	 * @param clickable  点击底部是否加载更多
	 */
	public void setPullLoadEnable(boolean enable, String footerHint, boolean clickable) {
		// Runs the plain setter first, then overrides its reset of clickability and shows the
		// footer with the hint, even when enable is false.
		setPullLoadEnable(enable);
		mFooterClickable = clickable;
		mFooterView.show();
		mFooterView.setHint(footerHint);
	}

	/**
	 * 显示刷新状态并通知刷新
	 */
	public void startRefresh() {
		mPullRefreshing = true;
		mHeaderView.setState(QLXListViewHeader.STATE_REFRESHING);
		// If the header has not been measured yet, the global layout listener expands it later.
		if (mHeaderViewHeight > 0) {
			mHeaderView.setVisiableHeight(mHeaderViewHeight);
		}
		setSelection(0);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(QLXListViewHeader.STATE_NORMAL);
			// With the flag now cleared, resetHeaderHeight animates the header fully closed.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(Footer.STATE_NORMAL);
		}
	}

	private void updateHeaderHeight(float delta) {
		// The caller has already damped delta. The header turns READY once its visible height
		// exceeds the full content height: with 60 px of content, a 150 px drag adds about 83 px
		// and turns READY.
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView.setState(QLXListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(QLXListViewHeader.STATE_NORMAL);
			}
		}
		setSelection(0); // 保持在顶部
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		// Chooses the target: nothing if the header is closed; stay put while refreshing at or
		// below full height; back to full height while refreshing above it; otherwise closed.
		// Refreshing at 100 px with a 60 px header scrolls from 100 by -40.
		if (height == 0) {
			return;
		}
		// 刷新中且未完全显示时不回弹
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = 0;
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// delta is positive when the finger moves up. Beyond 50 px of margin the footer switches
		// to READY, and setBottomMargin ignores a negative height, so the margin never drops below
		// 0.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			if (height > PULL_LOAD_MORE_DELTA) {
				mFooterView.setState(Footer.STATE_READY);
			} else {
				mFooterView.setState(Footer.STATE_NORMAL);
			}
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Repeat triggers are ignored until stopLoadMore clears the flag.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(Footer.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}

		// Any action other than DOWN and MOVE, such as UP or CANCEL, is treated as a release.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive deltaY means the finger moved down. The header branch wins when both apply,
			// and an open header or footer keeps following the finger in either direction; moving
			// up 90 px adds 50 px of footer margin.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				// 第一项显示时，下拉或头部已拉出
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// 最后一项显示时，上拉或底部已拉出
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			mLastY = -1; // 重置
			// Release handling runs for the header only while the first row is visible and for the
			// footer only while the last row is; each starts its action if past its threshold,
			// then animates back.
			if (getFirstVisiblePosition() == 0) {
				// 松开时可刷新
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderView.setState(QLXListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// 松开时可加载更多
				if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Returns super's result, so normal list scrolling still happens alongside the pulls.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller's current value and requests another frame until the
		// animation ends.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The listener is only stored; this view stays the registered listener and forwards both
		// callbacks to it.
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * 加载更多的底部
	 */
	private static class Footer extends LinearLayout {
		/**
		 * NORMAL shows the hint text, READY shows the release text, and LOADING shows the progress
		 * bar.
		 */
		static final int STATE_NORMAL = 0;
		static final int STATE_READY = 1;
		static final int STATE_LOADING = 2;

		private View mContentView;
		private View mProgressBar;
		private TextView mHintView;
		private String hint;

		Footer(Context context) {
			super(context);
			// Inflated without a parent, so the layout params are set in code after adding the
			// view.
			LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ql_xlistview_footer, null);
			addView(moreView);
			moreView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			mContentView = moreView.findViewById(R.id.xlistview_footer_content);
			mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
			mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		}

		void setState(int state) {
			// Both views are hidden first so exactly one shows per state; NORMAL uses the custom
			// hint if one is set, otherwise the default text.
			mHintView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				mHintView.setVisibility(View.VISIBLE);
				mHintView.setText(R.string.ql_xlistview_footer_hint_ready);
			} else if (state == STATE_LOADING) {
				mProgressBar.setVisibility(View.VISIBLE);
			} else {
				mHintView.setVisibility(View.VISIBLE);
				if (hint != null) {
					mHintView.setText(hint);
				} else {
					mHintView.setText(R.string.ql_xlistview_footer_hint_normal);
				}
			}
		}

		void setHint(String hint) {
			this.hint = hint;
			// Also switches to NORMAL, so setting a hint replaces a LOADING display.
			setState(STATE_NORMAL);
		}

		void setBottomMargin(int height) {
			if (height < 0) {
				return;
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			lp.bottomMargin = height;
			mContentView.setLayoutParams(lp);
		}

		int getBottomMargin() {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			return lp.bottomMargin;
		}

		void hide() {
			// Collapses only the content height; the footer row itself stays in the list.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			lp.height = 0;
			mContentView.setLayoutParams(lp);
		}

		void show() {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			lp.height = LayoutParams.WRAP_CONTENT;
			mContentView.setLayoutParams(lp);
		}
	}
}
