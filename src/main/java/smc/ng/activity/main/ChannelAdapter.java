/*
 * Supplies the cells for one of the channel panel's two grids and reads them straight from a list
 * of titles, which other listeners change through add, remove and getTitles. The subscribed grid
 * shows a delete mark on editable cells, and the suggested grid shows plain cells. Callers call
 * notifyDataSetChanged after changing the list.
 */
package smc.ng.activity.main;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import smc.ng.R;
import smc.ng.data.AppConfig;

/**
 * CircleFragment 频道面板的频道适配器: 已订阅频道(可拖动排序、编辑时可删除)或推荐频道
 */
class ChannelAdapter extends BaseAdapter {

	private CircleFragment fragment;
	private boolean subscribed;
	/**
	 * Held by reference, so getTitles, add and remove all change this same list.
	 */
	private ArrayList<String> titles;

	ChannelAdapter(CircleFragment fragment, boolean subscribed, ArrayList<String> titles) {
		this.fragment = fragment;
		this.subscribed = subscribed;
		this.titles = titles;
	}

	void add(int location, String title) {
		titles.add(location, title);
	}

	void remove(int location) {
		titles.remove(location);
	}

	ArrayList<String> getTitles() {
		return titles;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public String getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (subscribed) {
			// A new cell is inflated for every position; convertView is not reused.
			view = View.inflate(fragment.getActivity(), R.layout.item_home_tab_selected, null);
			// The delete mark shows only in edit mode and only on positions the drag grid does not
			// treat as fixed.
			boolean deletable = fragment.editing && !fragment.dragGrid.isFixedPostions(position);
			view.findViewById(R.id.tab_delete).setVisibility(deletable ? View.VISIBLE : View.INVISIBLE);
		} else {
			view = View.inflate(fragment.getActivity(), R.layout.item_home_tab_unselected, null);
			view.findViewById(R.id.tab_new).setVisibility(View.INVISIBLE);
		}
		TextView text = (TextView) view.findViewById(R.id.tab_name);
		// The text size is read from the shared app setting on every bind.
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.editTextSize);
		text.setText(titles.get(position));
		return view;
	}
}
