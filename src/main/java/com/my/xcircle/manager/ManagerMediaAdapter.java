/*
 * BaseAdapter that backs a grid with a list of ManagerMediaInfo, one cell per element. getView
 * only inflates or reuses the item layout and binds no data, so every cell shows the layout as
 * inflated.
 */
package com.my.xcircle.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.my.xcircle.R;
import com.my.xcircle.data.ManagerMediaInfo;

import java.util.List;

/**
 * 自媒体管理的网格
 */
public class ManagerMediaAdapter extends BaseAdapter {

	private List<ManagerMediaInfo> data;
	private LayoutInflater inflater;

	public ManagerMediaAdapter(Context context, List<ManagerMediaInfo> data) {
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list is read live on each call, so it must not be null.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is returned as is. Inflation happens only when the grid has no view to
		// reuse.
		if (convertView == null) {
			// attachToRoot is false because the AdapterView adds each returned cell itself.
			convertView = inflater.inflate(R.layout.item_manager_media, parent, false);
		}
		return convertView;
	}
}
