/*
 * Shows play-record rows. Each row is a newly inflated item_record layout whose content container
 * receives three item_record_list children, all sized from AppConfig. The row count comes from the
 * PlayRecordInfo list, but getView reads no element, so every row shows the same three entries
 * with their layout-default text. The item_title and item_time fields are scratch references,
 * reused while sizing each child.
 */
package com.my.xcircle.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.my.xcircle.R;
import com.my.xcircle.data.PlayRecordInfo;

import java.util.List;

import smc.ng.data.AppConfig;

public class PlayRecordAdapter extends BaseAdapter {
	private List<PlayRecordInfo> data;
	private LayoutInflater inflater;
	/**
	 * These are reassigned three times per getView call. Afterwards they point at the views of the
	 * last child added.
	 */
	private TextView item_title;
	private TextView item_time;

	private Context context;

	public PlayRecordAdapter(Context context, List<PlayRecordInfo> data) {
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
		return position;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewgroup) {
		ViewHolder holder = null;
		// a fresh row is always inflated, so record views are not added twice to a recycled row
		if (true) {
			view = inflater.inflate(R.layout.item_record, null);
			holder = new ViewHolder();
			holder.content = (LinearLayout) view.findViewById(R.id.content);
			holder.day = (TextView) view.findViewById(R.id.day);
			holder.day.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.normalTextSize);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Three separate inflations are needed because a View can have only one parent. Adding one
		// instance twice to content would throw IllegalStateException.
		View view_record = inflater.inflate(
				R.layout.item_record_list, null);
		View view_record_short = inflater.inflate(
				R.layout.item_record_list, null);
		View view_record_long = inflater.inflate(
				R.layout.item_record_list, null);
		item_title = (TextView) view_record.findViewById(R.id.item_title);
		item_time = (TextView) view_record.findViewById(R.id.item_time);
		item_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.normalTextSize);
		item_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.normalTextSize);
		// Children are appended in the order view_record, view_record_short, view_record_long.
		// Each child is sized before it is added.
		holder.content.addView(view_record);
		item_title = (TextView) view_record_short.findViewById(R.id.item_title);
		item_time = (TextView) view_record_short.findViewById(R.id.item_time);
		item_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.normalTextSize);
		item_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.normalTextSize);
		holder.content.addView(view_record_short);
		item_title = (TextView) view_record_long.findViewById(R.id.item_title);
		item_time = (TextView) view_record_long.findViewById(R.id.item_time);
		item_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.normalTextSize);
		item_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.normalTextSize);
		holder.content.addView(view_record_long);
		
		return view;
	}

	static class ViewHolder {
		LinearLayout content;
		TextView day;
		/**
		 * Nothing in getView assigns scroll.
		 */
		ScrollView scroll;
	}
}
