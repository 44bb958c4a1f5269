/*
 * Horizontal paging AdapterView that keeps only a window of child views around the current adapter
 * position and shifts that window as pages change. setSelection rebuilds the window, and touch
 * handling drags the content and snaps with a Scroller. When a snap ends, computeScroll calls
 * postViewSwitched, which adds a view on the leading side, drops one on the trailing side and
 * notifies the indicator and listener. It keeps two indices in step: the adapter position and the
 * child's index in the loaded list. A main-looper Handler can move one page forward at a fixed
 * interval while no drag is in progress.
 */
package com.ng.custom.view.viewflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.LinkedList;

import smc.ng.fristvideo.R;

/**
 * 横向逐屏滑动的 AdapterView，可定时自动翻页（轮播图）
 * <p>
 * 当前项两侧各保留 sideBuffer 个已加载的视图；轮播时适配器数量可为 Integer.MAX_VALUE，
 * sideBuffer 设为实际数量，指示器按它画圆点。
 */
public class ViewFlow extends AdapterView<Adapter> {

	private static final int SNAP_VELOCITY = 1000;
	private static final int INVALID_SCREEN = -1;
	private final static int TOUCH_STATE_REST = 0;
	private final static int TOUCH_STATE_SCROLLING = 1;

	/**
	 * Same order as the children, left to right, so an index here is also a child index.
	 */
	private LinkedList<View> mLoadedViews;
	/**
	 * Index within mLoadedViews of the current view; it differs from mCurrentAdapterIndex once
	 * views are trimmed on the left.
	 */
	private int mCurrentBufferIndex;
	private int mCurrentAdapterIndex;
	private int mSideBuffer = 2;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private int mTouchSlop;
	private int mMaximumVelocity;
	/**
	 * Child index the scroll rests on; the resting scroll is this times the width.
	 */
	private int mCurrentScreen;
	/**
	 * Target of a running snap; computeScroll commits it when the Scroller finishes.
	 */
	private int mNextScreen = INVALID_SCREEN;
	/**
	 * The initial scroll can only be applied once the width is known, so the first measure applies
	 * it.
	 */
	private boolean mFirstLayout = true;
	private ViewSwitchListener mViewSwitchListener;
	private Adapter mAdapter;
	/**
	 * Sign tells postViewSwitched which side to extend; zero means the page did not change.
	 */
	private int mLastScrollDirection;
	private AdapterDataSetObserver mDataSetObserver;
	private FlowIndicator mIndicator;

	/**
	 * 自动翻页间隔
	 */
	private long timeSpan = 3000;
	/**
	 * Each message schedules the next, so the timer runs until removeMessages. It skips a page
	 * while dragging or when there are no children.
	 */
	private Handler handler;
	/**
	 * 是否禁止手指滑动
	 */
	private boolean noScroll;

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		mSideBuffer = styledAttrs.getInt(R.styleable.ViewFlow_sidebuffer, 3);
		styledAttrs.recycle();
		init();
	}

	private void init() {
		mLoadedViews = new LinkedList<View>();
		mScroller = new Scroller(getContext());
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (getChildCount() > 0 && mTouchState == TOUCH_STATE_REST) {
					// At the last loaded child the clamp in snapToScreen keeps the page where it
					// is.
					snapToScreen(mCurrentScreen + 1);
				}
				sendEmptyMessageDelayed(0, timeSpan);
			}
		};
	}

	/**
	 * 开始自动翻页
	 */
	public void startAutoFlowTimer() {
		// Clearing first keeps repeated starts from running two chains of messages.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, timeSpan);
	}

	/**
	 * 停止自动翻页
	 */
	public void stopAutoFlowTimer() {
		handler.removeMessages(0);
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public int getmSideBuffer() {
		return mSideBuffer;
	}

	public void setmSideBuffer(int mSideBuffer) {
		this.mSideBuffer = mSideBuffer;
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	/**
	 * 是否正在被手指拖动（此时父视图不应拦截触摸）
	 */
	public boolean isScroll() {
		return !noScroll && mTouchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int maxHeight = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Each child is as wide as this view and gets the parent's height spec.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Without an exact height, the tallest child plus padding sets the height.
		if (heightMode != MeasureSpec.EXACTLY) {
			setMeasuredDimension(width, maxHeight + getPaddingTop() + getPaddingBottom());
		}

		if (mFirstLayout) {
			// A zero-duration scroll places the initial screen once the width is known.
			mScroller.startScroll(0, 0, mCurrentScreen * width, 0, 0);
			mFirstLayout = false;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				// Children sit side by side, so child i starts at i times the width and the scroll
				// shows one child at a time.
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the current page aligned when the width changes.
		scrollTo(mCurrentScreen * w, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!startTouch(ev)) {
			return false;
		}

		final int action = ev.getAction();
		final float x = ev.getX();

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// Once horizontal movement passes the slop, the gesture is taken from the children and
			// continues in onTouchEvent.
			if ((int) Math.abs(x - mLastMotionX) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!startTouch(ev)) {
			return false;
		}

		final int action = ev.getAction();
		final float x = ev.getX();

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - mLastMotionX);
			if (xDiff > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// 跟随手指滑动
				final int deltaX = (int) (mLastMotionX - x);
				// A finger moving left gives a positive delta, which scrolls the content right.
				mLastMotionX = x;

				final int scrollX = getScrollX();
				if (deltaX < 0) {
					// The clamp stops at the left edge: scrollX 30 with delta −50 scrolls only
					// −30.
					if (scrollX > 0) {
						scrollBy(Math.max(-scrollX, deltaX), 0);
					}
				} else if (deltaX > 0) {
					// Room left before the right edge of the last child passes the right edge of
					// the view.
					final int availableToScroll = getChildAt(getChildCount() - 1).getRight() - scrollX - getWidth();
					if (availableToScroll > 0) {
						scrollBy(Math.min(availableToScroll, deltaX), 0);
					}
				}
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				final VelocityTracker velocityTracker = mVelocityTracker;
				// Velocity in pixels per second, capped at the system fling maximum.
				velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityX = (int) velocityTracker.getXVelocity();

				// A fling faster than 1000 px/s moves one page in its direction; a slower release
				// snaps to the nearest page.
				if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
					snapToScreen(mCurrentScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
					snapToScreen(mCurrentScreen + 1);
				} else {
					snapToDestination();
				}
			}
			releaseVelocity();
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			releaseVelocity();
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	/**
	 * 两个触摸回调共用的开头：无子 View 或禁止滑动时返回 false；否则记录速度，按下时停住滚动
	 */
	private boolean startTouch(MotionEvent ev) {
		if (getChildCount() == 0 || noScroll) {
			return false;
		}
		trackVelocity(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = ev.getX();
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
		}
		return true;
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void releaseVelocity() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			// 换算成适配器中的滚动位置
			int hPerceived = h + (mCurrentAdapterIndex - mCurrentBufferIndex) * getWidth();
			// Example: adapter index 5, buffer index 2, width 720, h 1440 gives 1440 + 3 × 720 =
			// 3600, which is page 5.
			mIndicator.onScrolled(hPerceived, v, oldh, oldv);
		}
	}

	private void snapToDestination() {
		final int screenWidth = getWidth();
		if (screenWidth == 0) {
			return;
		}
		// Rounds to the nearest page: scroll 1100 with width 720 gives (1100 + 360) / 720 = 2.
		final int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
		snapToScreen(whichScreen);
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mLastScrollDirection = whichScreen - mCurrentScreen;
		// A new snap is ignored while another is still running.
		if (!mScroller.isFinished()) {
			return;
		}

		mNextScreen = whichScreen;

		final int newX = whichScreen * getWidth();
		final int delta = newX - getScrollX();
		// The duration is twice the distance in milliseconds: a 720-pixel move takes 1440 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			// The snap is done: commit the screen and shift the loaded window in the scroll
			// direction.
			mCurrentScreen = Math.max(0, Math.min(mNextScreen, getChildCount() - 1));
			mNextScreen = INVALID_SCREEN;
			postViewSwitched(mLastScrollDirection);
		}
	}

	/**
	 * 切换到当前视图，不经过动画
	 */
	private void setVisibleView(int indexInBuffer, boolean uiThread) {
		mCurrentScreen = Math.max(0, Math.min(indexInBuffer, getChildCount() - 1));
		// A zero-duration scroll jumps straight to the page, since the children under it have just
		// moved.
		int dx = (mCurrentScreen * getWidth()) - mScroller.getCurrX();
		mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(), dx, 0, 0);
		// With no movement no scroll callback fires, so the indicator is updated by hand for the
		// new adapter index.
		if (dx == 0) {
			onScrollChanged(mScroller.getCurrX() + dx, mScroller.getCurrY(), mScroller.getCurrX() + dx,
					mScroller.getCurrY());
		}
		// Callers off the UI thread pass false so the redraw is posted.
		if (uiThread) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	public void setOnViewSwitchListener(ViewSwitchListener l) {
		mViewSwitchListener = l;
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		// The previous adapter stops reporting to this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}

		mAdapter = adapter;

		if (mAdapter != null) {
			mDataSetObserver = new AdapterDataSetObserver();
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		// Nothing is built for a null or empty adapter.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}

		setSelection(initialPosition);
	}

	@Override
	public View getSelectedView() {
		return (mCurrentBufferIndex < mLoadedViews.size() ? mLoadedViews.get(mCurrentBufferIndex) : null);
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		mIndicator.setViewFlow(this);
	}

	@Override
	public void setSelection(int position) {
		mNextScreen = INVALID_SCREEN;
		mScroller.forceFinished(true);
		if (mAdapter == null) {
			return;
		}

		position = Math.max(position, 0);
		// Clamps into the adapter range: with 10 items, 15 becomes 9.
		position = Math.min(position, mAdapter.getCount() - 1);

		mLoadedViews.clear();
		removeAllViewsInLayout();
		if (mAdapter.getCount() == 0) {
			requestLayout();
			return;
		}

		View currentView = makeAndAddView(position, true);
		mLoadedViews.addLast(currentView);

		// Loads up to mSideBuffer views on each side. Position 5, side buffer 2 and 10 items load
		// adapter 3 to 7 with buffer index 2; position 0 loads 0 to 2 with buffer index 0.
		for (int offset = 1; mSideBuffer - offset >= 0; offset++) {
			int leftIndex = position - offset;
			int rightIndex = position + offset;
			if (leftIndex >= 0) {
				mLoadedViews.addFirst(makeAndAddView(leftIndex, false));
			}
			if (rightIndex < mAdapter.getCount()) {
				mLoadedViews.addLast(makeAndAddView(rightIndex, true));
			}
		}

		mCurrentBufferIndex = mLoadedViews.indexOf(currentView);
		mCurrentAdapterIndex = position;

		requestLayout();
		// Passing false posts the redraw.
		setVisibleView(mCurrentBufferIndex, false);
		if (mIndicator != null) {
			mIndicator.onSwitched(mLoadedViews.get(mCurrentBufferIndex), mCurrentAdapterIndex);
		}
		if (mViewSwitchListener != null) {
			mViewSwitchListener.onSwitched(mLoadedViews.get(mCurrentBufferIndex), mCurrentAdapterIndex);
		}
	}

	private void resetFocus() {
		// After a data change the window is rebuilt at the same adapter position.
		setSelection(mCurrentAdapterIndex);
	}

	/**
	 * 翻页完成后补充、回收两侧视图
	 */
	private void postViewSwitched(int direction) {
		// No page change means nothing to load or drop.
		if (direction == 0) {
			return;
		}

		if (direction > 0) { // 向右
			mCurrentAdapterIndex++;
			mCurrentBufferIndex++;

			// 回收左侧多余视图
			if (mCurrentAdapterIndex > mSideBuffer) {
				// With side buffer 2, moving from position 2 to 3 drops adapter 0 on the left; the
				// buffer index goes back down to keep pointing at the same view.
				removeViewInLayout(mLoadedViews.removeFirst());
				mCurrentBufferIndex--;
			}

			// Adds the view a full side buffer ahead, if the adapter has one.
			int newBufferIndex = mCurrentAdapterIndex + mSideBuffer;
			if (newBufferIndex < mAdapter.getCount()) {
				mLoadedViews.addLast(makeAndAddView(newBufferIndex, true));
			}
		} else { // 向左
			mCurrentAdapterIndex--;
			mCurrentBufferIndex--;

			// 回收右侧多余视图
			if (mAdapter.getCount() - 1 - mCurrentAdapterIndex > mSideBuffer) {
				// Trimming at the tail leaves the buffer index unchanged.
				removeViewInLayout(mLoadedViews.removeLast());
			}

			int newBufferIndex = mCurrentAdapterIndex - mSideBuffer;
			if (newBufferIndex > -1) {
				mLoadedViews.addFirst(makeAndAddView(newBufferIndex, false));
				// Inserting at the front shifts the current view one place right in the list.
				mCurrentBufferIndex++;
			}
		}

		requestLayout();
		// The children moved relative to the scroll, so the scroll jumps to the current view
		// without animation.
		setVisibleView(mCurrentBufferIndex, true);
		if (mIndicator != null) {
			mIndicator.onSwitched(mLoadedViews.get(mCurrentBufferIndex), mCurrentAdapterIndex);
		}
		if (mViewSwitchListener != null) {
			mViewSwitchListener.onSwitched(mLoadedViews.get(mCurrentBufferIndex), mCurrentAdapterIndex);
		}
	}

	private View makeAndAddView(int position, boolean addToEnd) {
		View child = mAdapter.getView(position, null, this);
		LayoutParams p = child.getLayoutParams();
		if (p == null) {
			// Without params from the adapter, a child fills the width and wraps its height.
			p = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
		}
		// Index -1 appends and 0 prepends, keeping child order the same as mLoadedViews.
		addViewInLayout(child, addToEnd ? -1 : 0, p, true);
		return child;
	}

	class AdapterDataSetObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			// Any data change rebuilds all loaded views.
			resetFocus();
		}

		@Override
		public void onInvalidated() {
		}
	}

	/**
	 * 翻页回调
	 */
	public interface ViewSwitchListener {

		void onSwitched(View view, int position);
	}
}
