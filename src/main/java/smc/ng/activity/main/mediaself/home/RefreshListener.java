/*
 * Drives paging for the video list. Pull-down refresh resets the fragment to page 1, load-more
 * moves to the next page, and both request PAGE_SIZE items in the current sort order. pageIndex
 * changes before the request; VideoCallback reads it to decide between replacing and appending,
 * and steps it back when a reply fails to parse.
 */
package smc.ng.activity.main.mediaself.home;

import com.ng.custom.view.listview.QLXListView;

/**
 * MediaSelfHomeVideoFragment 列表的下拉刷新(第一页)与加载更多(下一页)
 */
class RefreshListener implements QLXListView.IXListViewListener {

	/** 每页条数, 与 MediaSelfHomeVideoFragment 的 pageSize 相同 */
	static final int PAGE_SIZE = 8;

	private MediaSelfHomeVideoFragment fragment;

	RefreshListener(MediaSelfHomeVideoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		fragment.pageIndex = 1;
		fragment.loadVideos(fragment.pageIndex, PAGE_SIZE, fragment.orderBy);
	}

	@Override
	public void onLoadMore() {
		fragment.pageIndex++;
		fragment.loadVideos(fragment.pageIndex, PAGE_SIZE, fragment.orderBy);
	}
}
