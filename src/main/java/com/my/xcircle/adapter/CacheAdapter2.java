/*
 * Same selection behaviour as the video cache adapter, applied to audio rows from item_audio. It
 * uses a parallel selectList of checked flags, toggled by taps on each row's msg area while the
 * checkbox area shows. It reads the same static VideoCacheFragment.display flag, so both adapters
 * share one selection mode. deleteItem enters the mode and resets the flags; cancelItem leaves it
 * and removes the flagged rows.
 */
package com.my.xcircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.my.xcircle.R;
import com.my.xcircle.data.CacheInfo;
import com.my.xcircle.fragment.VideoCacheFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <pre>
 * message:音频缓存适配器
 * </pre>
 */
public class CacheAdapter2 extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<CacheInfo> data;
	/**
	 * Holds one checked flag per data row, by index, and is rebuilt to data.size() entries by the
	 * constructor and deleteItem.
	 */
	List<Boolean> selectList = new ArrayList<Boolean>();

	public CacheAdapter2(Context context, List<CacheInfo> data) {
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Ids are plain positions and change after cancelItem removes rows.
		return position;
	}

	/**
	 * Holds the checkbox, the checkbox area and the tappable msg area of one inflated row.
	 */
	static class ViewHolder {
		CheckBox checked;
		RelativeLayout toggle_status, msg;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// holder is always null here, so a new item view is inflated each time
		if (holder == null) {
			convertView = inflater.inflate(R.layout.item_audio, null);
			holder = new ViewHolder();
			holder.checked = (CheckBox) convertView
					.findViewById(R.id.checked);
			holder.toggle_status = (RelativeLayout) convertView.findViewById(R.id.toggle_status);
			holder.msg = (RelativeLayout) convertView.findViewById(R.id.msg);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads the flag without a bounds check, so position must be below selectList.size().
		holder.checked.setChecked(selectList.get(position));
		final CheckBox checked = holder.checked;
		final RelativeLayout toggle_status = holder.toggle_status;
		// A fresh listener per call captures the current position; taps are ignored unless
		// toggle_status is visible.
		holder.msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (toggle_status.getVisibility() == View.VISIBLE) {
					if (checked.isChecked()) {
						checked.setChecked(false);
						selectList.set(position, false);
					} else {
						checked.setChecked(true);
						selectList.set(position, true);

					}
				}

			}
		});

		// Visibility follows the shared static flag, so it changes only when the list is redrawn,
		// for example after notifyDataSetChanged in cancelItem or deleteItem.
		if (VideoCacheFragment.display) {
			holder.toggle_status.setVisibility(View.VISIBLE);
		} else {
			holder.toggle_status.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * 
	 * <pre>
	 * message:移除选中项并隐藏选择框
	 * </pre>
	 */
	public void cancelItem() {
		VideoCacheFragment.display = false;
		// Descending order keeps the indices not yet visited valid while rows are removed; with
		// flags [false,true,true], indices 2 and 1 go and only row 0 remains.
		for (int i = selectList.size() - 1; i >= 0; i--) {
			if (selectList.get(i)) {
				data.remove(i);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 
	 * <pre>
	 * message:显示选择框并重置选中状态
	 * </pre>
	 */
	public void deleteItem() {
		VideoCacheFragment.display = true;
		notifyDataSetChanged();

		// Removing the list's own elements empties it; the loop then adds one false per remaining
		// row.
		selectList.removeAll(selectList);
		for (int i = 0; i < data.size(); i++) {
			selectList.add(false);
		}
	}
}
