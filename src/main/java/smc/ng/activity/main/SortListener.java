/*
 * Applies a drag reorder in place to the title list of the adapter it is given.
 */
package smc.ng.activity.main;

import android.widget.ListAdapter;

import com.ng.custom.view.gridview.DragGridView;

import java.util.ArrayList;

/**
 * CircleFragment 已订阅频道拖动排序: 把 from 位置的频道移到 to 位置
 */
class SortListener implements DragGridView.OnSortChangeListener {

	private CircleFragment fragment;

	SortListener(CircleFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void change(ListAdapter adapter, int from, int to) {
		ArrayList<String> titles = ((ChannelAdapter) adapter).getTitles();
		// Removes, then inserts, so to counts positions after the removal: [A,B,C,D] with from 0
		// and to 2 gives [B,C,A,D].
		titles.add(to, titles.remove(from));
	}

	@Override
	public void notifyDataSetChanged(ListAdapter adapter) {
		((ChannelAdapter) adapter).notifyDataSetChanged();
	}
}
