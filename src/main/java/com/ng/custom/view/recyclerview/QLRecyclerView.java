/*
 * RecyclerView that adds pull-to-refresh and load-more when its adapter is a QLRecyclerAdapter.
 * Vertical drags resize the header row through RefreshViewHolder.pull and loosen. A shared
 * Scroller animates the header height, and computeScroll copies that height into the header's
 * layout params each frame. Load-more fires once when the footer scrolls into view and not again
 * until stopLoadMore clears the loading flag. Touches inside views registered with addGesturesView
 * are never intercepted, and with any other adapter the class behaves like a plain RecyclerView.
 */
package com.ng.custom.view.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;

public class QLRecyclerView extends RecyclerView {

    /**
     * Both holder fields are fetched again from the adapter before each use, because the adapter
     * drops its references when holders are recycled.
     */
    private RefreshViewHolder refreshViewHolder;
    /**
     * Holds the y of the previous touch event, so each MOVE applies the distance moved since the
     * last event, not since the finger went down.
     */
    private float oldY;
    private Scroller mScroller;
    private LoadMoreViewHolder loadMoreViewHolder;
    private QLRecyclerViewListener mListener;
    /**
     * 记录按下时是否还可以继续滚动
     * <p>
     * 与 {@link #canScrollVertically(int)} 效果一样
     * </p>
     */
    private boolean canScrollUp;
    /**
     * 处于加载进中
     */
    private boolean loading;
    /**
     * 不允许拦截其区域内触摸事件的 View
     */
    private ArrayList<View> views;

    public QLRecyclerView(Context context) {
        super(context);
        // The decelerating interpolator makes header height animations slow down near their end.
        mScroller = new Scroller(context, new DecelerateInterpolator());
        views = new ArrayList<>();
    }

    public QLRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        views = new ArrayList<>();
    }

    @Override
    public void computeScroll() {
        // While the animation runs, the Scroller's current y is used directly as the header
        // height. postInvalidate schedules the next computeScroll until computeScrollOffset
        // returns false.
        if (mScroller.computeScrollOffset() && getAdapter() instanceof QLRecyclerAdapter) {
            refreshViewHolder = ((QLRecyclerAdapter) getAdapter()).getRefreshViewHolder();
            if (refreshViewHolder != null) {
                LayoutParams lp = (LayoutParams) refreshViewHolder.itemView.getLayoutParams();
                lp.height = mScroller.getCurrY();
                refreshViewHolder.itemView.setLayoutParams(lp);
                postInvalidate();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean yes = false;
        // 触摸点落在已添加的 View 内时，不拦截事件
        int[] location = new int[2];
        // Each registered view's rectangle on screen is compared with the raw screen coordinates
        // of the touch. Example: a view at (0, 300) sized 1080×200 covers y 300 to 500. A hit
        // returns false before super runs, so the list never starts intercepting that touch.
        for (View v : views) {
            v.getLocationOnScreen(location);
            Rect rect = new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
            if (rect.contains((int) e.getRawX(), (int) e.getRawY())) {
                return yes;
            }
        }
        yes = super.onInterceptTouchEvent(e);
        return yes;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (getAdapter() instanceof QLRecyclerAdapter) {
            refreshViewHolder = ((QLRecyclerAdapter) getAdapter()).getRefreshViewHolder();
            loadMoreViewHolder = ((QLRecyclerAdapter) getAdapter()).getLoadMoreViewHolder();
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    /**用于记录手按下的位置*/
                    this.oldY = e.getY();

                    // Stored at finger-down so the footer check during MOVE uses whether the list
                    // could still scroll down when the gesture began.
                    this.canScrollUp = canScrollVertically(1);
                    break;
                case MotionEvent.ACTION_UP:
                    // loosen is evaluated before the listener check, so the header animates back
                    // even without a listener. onRefresh is posted after SHRINK_DURATION (400 ms)
                    // so it runs once the header has settled.
                    if (refreshViewHolder != null && refreshViewHolder.loosen(mScroller) && mListener != null) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onRefresh();
                            }
                        }, refreshViewHolder.SHRINK_DURATION);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (refreshViewHolder != null) {
                        // Shrinking is allowed only while the finger moves up, the header is
                        // showing and the list cannot scroll further down. Otherwise pull only
                        // grows the header on downward drags.
                        if (e.getY() <
                                oldY && refreshViewHolder.isStretch() && !canScrollVertically(1)) {
                            refreshViewHolder.pull(e.getY() - oldY, true);
                        } else {
                            refreshViewHolder.pull(e.getY() - oldY, false);
                        }
                    }

                    // When the header is stretched, the finger moves up, the footer's bottom meets
                    // this view's bottom and the list could not scroll at finger-down, the
                    // header's layout height is set to 5 px below its current bottom.
                    if (loadMoreViewHolder != null && refreshViewHolder != null &&
                            refreshViewHolder.isStretch() && e.getY() < oldY && loadMoreViewHolder.itemView.getBottom() == getHeight() && !canScrollUp) {
                        LayoutParams lp = (LayoutParams) refreshViewHolder.itemView.getLayoutParams();
                        lp.height = refreshViewHolder.itemView.getBottom() - 5;
                    }

                    // Updated on every MOVE so the next delta is incremental.
                    oldY = e.getY();
                    break;
            }
        }
        // super always runs, so normal scrolling continues alongside the header resizing.
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        if (getAdapter() instanceof QLRecyclerAdapter) {
            // Only vertical movement counts. A footer top above this view's height means the
            // footer is at least partly visible, and the loading flag allows one onLoadMore per
            // cycle.
            if (dy != 0) {
                loadMoreViewHolder = ((QLRecyclerAdapter) getAdapter()).getLoadMoreViewHolder();
                if (loadMoreViewHolder != null && !loadMoreViewHolder.isNoMore() && !loading && loadMoreViewHolder.itemView.getTop() < getHeight()) {
                    loading = true;
                    loadMoreViewHolder.setState(LoadMoreViewHolder.STATE_LOADING);
                    if (mListener != null) {
                        mListener.onLoadMore();
                    }
                }
            }
        }
        super.onScrolled(dx, dy);
    }

    /**
     * 设置自定义控件监听器
     */
    public void setQLRecyclerViewListener(QLRecyclerViewListener listener) {
        this.mListener = listener;
    }

    /**
     * 开始刷新
     */
    public void startRefresh() {
        // If no header is bound, onRefresh runs at once without animation. With another adapter
        // nothing happens.
        if (getAdapter() instanceof QLRecyclerAdapter) {
            refreshViewHolder = ((QLRecyclerAdapter) getAdapter()).getRefreshViewHolder();
            if (refreshViewHolder != null) {
                refreshViewHolder.startRefresh(mScroller);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                }, refreshViewHolder.SHRINK_DURATION);
            } else if (mListener != null) {
                mListener.onRefresh();
            }
        }
    }

    /**
     * 停止刷新
     */
    public void stopRefresh() {
        if (getAdapter() instanceof QLRecyclerAdapter) {
            refreshViewHolder = ((QLRecyclerAdapter) getAdapter()).getRefreshViewHolder();
            // Acts only while the header has a measured height above zero.
            if (refreshViewHolder != null && refreshViewHolder.isStretch()) {
                refreshViewHolder.stopRefresh(mScroller, (QLRecyclerAdapter) getAdapter());
            }
        }
    }

    /**
     * 开始加载更多
     */
    public void startLoadMore() {
        // The loading flag is not set here, so this call does not block the load-more triggered by
        // scrolling.
        if (getAdapter() instanceof QLRecyclerAdapter) {
            loadMoreViewHolder = ((QLRecyclerAdapter) getAdapter()).getLoadMoreViewHolder();
            if (loadMoreViewHolder != null) {
                loadMoreViewHolder.setState(LoadMoreViewHolder.STATE_LOADING);
            }
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    /**
     * 停止加载更多
     */
    public void stopLoadMore() {
        // Only clears the flag; the footer's state is left as it is. Until this is called,
        // scrolling triggers no further onLoadMore.
        loading = false;
    }

    /**
     * 设置是否还有更多
     */
    public void setNoMore(boolean noMore) {
        if (getAdapter() instanceof QLRecyclerAdapter) {
            ((QLRecyclerAdapter) getAdapter()).setNoMore(noMore);
        }
    }

    /**
     * 控件监听回调接口
     */
    public interface QLRecyclerViewListener {
        /**
         * 加载更多数据
         */
        public void onLoadMore();

        /**
         * 刷新数据
         */
        public void onRefresh();
    }

    /**
     * 添加到此处的 View，触摸点落在其区域内时，此 RecyclerView 不拦截触摸事件。
     */
    public void addGesturesView(View view) {
        // Duplicates are ignored, and the list keeps each view until it is removed.
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    /**
     * @see #addGesturesView(View)
     */
    public void removeGesturesView(View view) {
        // Does nothing when the view was never added.
        views.remove(view);
    }
}
