/*
 * Adapts a list of CircleInfo rows, cycling through three row layouts by position and reusing rows
 * through a ViewHolder kept as the view tag. getViewTypeCount and getItemViewType keep recycled
 * views of one layout for positions with the same remainder, which getView relies on when it reads
 * the holder back. Each row's frame opens DisPlayActivity and its outer layout opens
 * HotChatActivity.
 */
package com.my.xcircle.view.fang360;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.xcircle.R;
import com.my.xcircle.activity.DisPlayActivity;
import com.my.xcircle.activity.HotChatActivity;
import com.my.xcircle.data.CircleInfo;
import com.my.xcircle.lib.proportion.ProportionFrameLayout;

import java.util.List;

public class MyListviewAdapter extends BaseAdapter {

	Context context;

	private List<CircleInfo> data;
	/* 布局填充器 */
	private LayoutInflater inflater;

	// 构造器
	public MyListviewAdapter(Context context, List<CircleInfo> data) {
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
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row id is just the position.
		return arg0;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// For example, position 4 gives type 1, the s4 layout, and only a view inflated for type 1
		// comes back as its convertView.
		return position % 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// The holder lookups assume all three layouts contain the mainmain, all and main_tv ids;
		// the title view is found but not filled here.
		if (convertView == null) {
			// 按位置轮流使用三种布局
			if (position % 3 == 0) {
				convertView = inflater.inflate(R.layout.tf, null);
			}
			if (position% 3 == 1) {
				convertView = inflater.inflate(R.layout.s4, null);
			}
			if (position % 3 == 2) {
				convertView = inflater.inflate(R.layout.s3, null);
			}

			holder = new ViewHolder();
			holder.fLayout = (ProportionFrameLayout) convertView
					.findViewById(R.id.mainmain);
			holder.all = (RelativeLayout) convertView.findViewById(R.id.all);
			holder.title = (TextView) convertView.findViewById(R.id.main_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Listeners are set on every bind, replacing those left from the row's earlier position.
		holder.fLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context, DisPlayActivity.class);
				context.startActivity(mIntent);
			}
		});

		holder.all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context, HotChatActivity.class);
				context.startActivity(mIntent);
			}
		});

		return convertView;
	}

	/**
	 * 在getView参数中有一个convertView，里面是新转换的跟要刷新的子View中的一些控件，
	 * 所以我们可以把一些ImageView、TextView存起来，只更新里面的内容。
	 * 
	 */
	// 相当于一个容器 用来放置Cell子项中显示的各类控件的基本信息。
	static class ViewHolder {
		// 当前的相对布局
		RelativeLayout all;
		ProportionFrameLayout fLayout;
		TextView title;
	}

}
