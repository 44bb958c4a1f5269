/*
 * Shows TuCaoInfo rows, each a newly inflated item_tugou_info layout. The only change per row is
 * hiding the pfl frame on the first row. Every other row shows the layout exactly as inflated.
 */
package com.my.xcircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.my.xcircle.R;
import com.my.xcircle.data.TuCaoInfo;
import com.my.xcircle.lib.proportion.ProportionFrameLayout;

import java.util.List;

/**
 * 吐槽适配器
 */
public class TuCaoAdapter extends BaseAdapter {

	private List<TuCaoInfo> data;
	private LayoutInflater inflater;
	private Context context;

	public TuCaoAdapter(Context context, List<TuCaoInfo> data) {
		this.context = context;
		this.data = data;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it does not stay tied to an item when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder holder = null;
		// a fresh row is always inflated; recycled views are not reused
		if (true) {
			view = inflater.inflate(R.layout.item_tugou_info, null);
			holder = new ViewHolder();
			holder.pfl = (ProportionFrameLayout) view.findViewById(R.id.pfl);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		TuCaoInfo tuCaoInfo = data.get(i);
		// Every row is newly inflated, so hiding pfl here cannot carry over to other positions
		// through view recycling.
		if (i == 0) {
			holder.pfl.setVisibility(View.GONE);
		}
		return view;
	}

	static class ViewHolder {
		ProportionFrameLayout pfl;
	}

}
