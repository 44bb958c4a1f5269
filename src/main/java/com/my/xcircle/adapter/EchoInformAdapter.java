/*
 * Backs a list of EchoInformInfo entries with rows inflated from item_echo_inform. Each getView
 * finds the row's name, comment, content and time text views and sets their size from
 * AppConfig.textSize. The count and items are read directly from the list given to the
 * constructor.
 */
package com.my.xcircle.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.xcircle.R;
import com.my.xcircle.data.EchoInformInfo;

import java.util.List;

import smc.ng.data.AppConfig;

/**
 * 
 * <pre>
 * message:点赞通知适配器
 * </pre>
 */
public class EchoInformAdapter extends BaseAdapter {
	private List<EchoInformInfo> data;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * Holds the caller's list itself, so additions or removals there change what getCount reports.
	 */
	public EchoInformAdapter(Context context, List<EchoInformInfo> data) {
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) context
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
		// Positions serve as ids.
		return position;
	}

	/**
	 * Stores the image view and four text views of one inflated row.
	 */
	static class ViewHolder {
		ImageView checked;
		TextView name, name_comment, main_content, time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// holder is always null here, so a new item view is inflated each time
		if (holder == null) {
			convertView = inflater.inflate(R.layout.item_echo_inform, null);
			holder = new ViewHolder();
			holder.checked = (ImageView) convertView.findViewById(R.id.checked);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.name_comment = (TextView) convertView
					.findViewById(R.id.name_comment);
			holder.main_content = (TextView) convertView
					.findViewById(R.id.main_content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Sizes are reapplied on each call, so rows redrawn after AppConfig.textSize changes pick
		// up the new size.
		holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSize);
		holder.name_comment
				.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSize);
		holder.main_content.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				AppConfig.textSize);
		holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSize);
		return convertView;
	}
}
