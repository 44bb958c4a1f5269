/*
 * Base adapter that puts a pull-to-refresh header at position 0 and a load-more footer at the last
 * position around a subclass's rows. All other rows go to the underscore-prefixed abstract
 * methods. It keeps the currently bound header and footer holders so QLRecyclerView can drive
 * them, and drops each one when it is recycled. It also stores the noMore flag and reapplies it
 * every time the footer is bound.
 */
package com.ng.custom.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import smc.ng.fristvideo.R;

public abstract class QLRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type 0 and Integer.MAX_VALUE are reserved for the header and footer. _getItemViewType has to
     * return other values, or its rows would be routed to these holders.
     */
    private final int TYPE_REFRESH = 0;
    private final int TYPE_LOADMORE = Integer.MAX_VALUE;
    private RefreshViewHolder refreshViewHolder;
    private LoadMoreViewHolder loadMoreViewHolder;
    private boolean noMore;

    @Override
    final public int getItemCount() {
        // Two extra rows: with 0 content rows the count is 2, the header at 0 and the footer at 1.
        return _getItemCount() + 2;
    }

    @Override
    final public int getItemViewType(int position) {
        int type;
        // The footer test comes before the header switch. With 5 content rows, position 0 is the
        // header, 1 to 5 are content and 6 is the footer.
        if (_getItemCount() + 1 == position) {
            type = TYPE_LOADMORE;
        } else {

            switch (position) {
                case 0:
                    type = TYPE_REFRESH;
                    break;
                default:
                    // _getItemViewType gets the raw adapter position, while _onBindViewHolder gets
                    // the position minus one.
                    type = _getItemViewType(position);
                    break;
            }
        }
        return type;
    }

    @Override
    final public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_REFRESH:
                // Inflated without a parent; each holder's constructor sets its own layout params.
                viewHolder = new RefreshViewHolder(View.inflate(parent.getContext(), R.layout.ql_recycler_adapter_refresh, null));
                break;
            case TYPE_LOADMORE:
                viewHolder = new LoadMoreViewHolder(View.inflate(parent.getContext(), R.layout.ql_recycler_adapter_loadmore, null));
            break;
            default:
                viewHolder = _onCreateViewHolder(parent, viewType);
                break;
        }
        return viewHolder;
    }

    @Override
    final public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by the holder's view type, not by position.
        switch (holder.getItemViewType()) {
            case TYPE_REFRESH:
                refreshViewHolder = (RefreshViewHolder) holder;
                break;
            case TYPE_LOADMORE:
                loadMoreViewHolder = (LoadMoreViewHolder) holder;
                // The stored flag is reapplied so a footer bound again after recycling shows the
                // latest noMore value.
                if(noMore){
                    loadMoreViewHolder.setState(LoadMoreViewHolder.STATE_NOMORE);
                }else{
                    loadMoreViewHolder.setState(LoadMoreViewHolder.STATE_LOADING);
                }
                break;
            default:
                _onBindViewHolder(holder, position - 1);
                break;
        }
    }

    @Override
    final public void onViewRecycled(RecyclerView.ViewHolder holder) {
        switch (holder.getItemViewType()) {
            case TYPE_REFRESH:
                ((RefreshViewHolder) holder).recycled();
                // The reference is cleared only if it points at this holder, so a newer bound
                // header is not lost.
                if (refreshViewHolder == holder) {
                    refreshViewHolder = null;
                }
                break;
            case TYPE_LOADMORE:
                if (loadMoreViewHolder == holder) {
                    loadMoreViewHolder = null;
                }
                break;
            default:
                _onViewRecycled(holder);
                break;
        }
    }

    @Override
    final public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        // With null params nothing runs, not even the subclass hook. Otherwise the header and
        // footer span every column of a staggered grid.
        if (lp != null) {
            switch (holder.getItemViewType()) {
                case TYPE_REFRESH:
                case TYPE_LOADMORE:
                    lp.setFullSpan(true);
                    break;
                default:
                    _onViewAttachedToWindow(holder);
                    break;
            }
        }
    }

    /**
     * Number of content rows, not counting the header and footer.
     */
    public abstract int _getItemCount();

    public abstract int _getItemViewType(int position);

    public abstract void _onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder _onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void _onViewAttachedToWindow(RecyclerView.ViewHolder holder);

    public abstract void _onViewRecycled(RecyclerView.ViewHolder holder);

    /**
     * 获取 下拉刷新 ViewHolder 。
     */
    public RefreshViewHolder getRefreshViewHolder() {
        // Null until a header has been bound, and again after it is recycled.
        return refreshViewHolder;
    }

    /**
     * 获取 上拉加载更多 ViewHolder 。
     */
    public LoadMoreViewHolder getLoadMoreViewHolder() {
        return loadMoreViewHolder;
    }

    /**
     * 设置是否还有更多
     */
    public void setNoMore(boolean noMore) {
        // Kept for later footer binds and applied at once to a footer that is already bound.
        this.noMore = noMore;
        if (loadMoreViewHolder != null) {
            if (noMore) {
                loadMoreViewHolder.setState(LoadMoreViewHolder.STATE_NOMORE);
            } else {
                loadMoreViewHolder.setState(LoadMoreViewHolder.STATE_LOADING);
            }
        }
    }

}
