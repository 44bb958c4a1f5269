/*
 * Lists system notifications and supports a selection mode. selectList holds one Boolean per row,
 * parallel to data. The static flag SysInformActivity.display decides whether each row's
 * toggle_status area is visible. A tap flips a row's checkbox and its mark only while that area is
 * visible. deleteItem turns selection mode on and clears all marks, and cancelItem turns it off
 * and removes every marked item from data.
 */
package com.my.xcircle.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.xcircle.R;
import com.my.xcircle.data.SysInformInfo;
import com.my.xcircle.lib.proportion.ProportionLinearLayout;
import com.my.xcircle.manager.SysInformActivity;

import java.util.ArrayList;
import java.util.List;

import smc.ng.data.AppConfig;

/**
 * 系统通知适配器
 */
public class SysInformAdapter extends BaseAdapter {

	private Context context;
	private List<SysInformInfo> data;
	private LayoutInflater inflater;
	/**
	 * Index i holds the checked state of row i in data. The constructor fills it with one false
	 * per item.
	 */
	List<Boolean> selectList = new ArrayList<Boolean>();

	public SysInformAdapter(Context context, List<SysInformInfo> data) {
		this.context = context;
		this.data = data;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < this.data.size(); i++) {
			selectList.add(false);
		}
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
		// Unlike the other adapters here, this one reuses recycled rows. Every per-row state below
		// must therefore be set again on each call.
		if (view == null) {
			view = inflater.inflate(R.layout.item_sysmsg_info, null);
			holder = new ViewHolder();
			holder.checked = (CheckBox) view.findViewById(R.id.checked);
			holder.sys_title = (TextView) view.findViewById(R.id.sys_title);
			holder.sys_time = (TextView) view.findViewById(R.id.sys_time);
			holder.msg_content = (TextView) view.findViewById(R.id.msg_content);
			holder.more = (TextView) view.findViewById(R.id.more);
			holder.msg = (ProportionLinearLayout) view.findViewById(R.id.msg);
			holder.toggle_status = (RelativeLayout) view
					.findViewById(R.id.toggle_status);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The bounds check shows a row as unchecked when its position has no entry in selectList.
		holder.checked.setChecked(i < selectList.size() && selectList.get(i));
		holder.sys_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.normalTextSize);
		holder.sys_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.normalTextSize);
		holder.msg_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.normalTextSize);
		holder.more.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.normalTextSize);
		// Final copies let the listener capture this row's own views. The listener is replaced on
		// every bind, so a recycled row toggles only its current index i.
		final RelativeLayout toggle_status = holder.toggle_status;
		final CheckBox checked = holder.checked;
		holder.msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while the selection area is hidden, that is, outside selection
				// mode.
				if (toggle_status.getVisibility() == View.VISIBLE) {
					if (checked.isChecked()) {
						checked.setChecked(false);
						selectList.set(i, false);
					} else {
						checked.setChecked(true);
						selectList.set(i, true);
					}
				}
			}
		});
		if (SysInformActivity.display) {
			holder.toggle_status.setVisibility(View.VISIBLE);
		} else {
			holder.toggle_status.setVisibility(View.GONE);
		}
		return view;
	}

	static class ViewHolder {
		CheckBox checked;
		TextView more;
		ProportionLinearLayout msg;
		TextView sys_title;
		TextView sys_time;
		TextView msg_content;
		RelativeLayout toggle_status;
	}

	public void deleteItem() {
		SysInformActivity.display = true;
		notifyDataSetChanged();
		// removeAll on the list itself empties it. It is then refilled with one false per current
		// item, so a new selection starts with nothing marked.
		selectList.removeAll(selectList);
		for (int i = 0; i < data.size(); i++) {
			selectList.add(false);
		}
	}

	public void cancelItem() {
		SysInformActivity.display =false;
		// Walking from the end keeps the indices not yet checked from shifting. For example, with
		// marks at 1 and 3 out of 5 items, index 3 is removed first, then 1. selectList keeps its
		// old length here until deleteItem rebuilds it.
		for (int j = selectList.size()-1; j >= 0; j--) {
			if (selectList.get(j) == true) {
				data.remove(j);
			}
		}
		notifyDataSetChanged();
	}
}
