/*
 * Shows a list of notification categories. Each getView call inflates a new row and applies text
 * sizes from AppConfig. Positions 0, 1 and 2 each get a click handler that opens
 * SysInformActivity, ComInformActivity or EchoInformActivity. Positions 1 and 2 also get a fixed
 * icon, title and count, while position 0 keeps what the layout provides. The MsgInformInfo list
 * sets only the row count, because getView never reads its elements.
 */
package com.my.xcircle.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.xcircle.R;
import com.my.xcircle.data.MsgInformInfo;
import com.my.xcircle.manager.ComInformActivity;
import com.my.xcircle.manager.EchoInformActivity;
import com.my.xcircle.manager.SysInformActivity;

import java.util.List;

import smc.ng.data.AppConfig;

/**
 * 通知适配器
 */
public class MsgInformAdapter extends BaseAdapter {

	private List<MsgInformInfo> data;
	private LayoutInflater inflater;

	/**
	 * This context inflates rows and also starts the activities from the click listeners, so it
	 * must be one that can launch activities.
	 */
	Context context;

	public MsgInformAdapter(Context context, List<MsgInformInfo> data) {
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
		// The id is the position itself, so ids change whenever items are inserted or removed
		// before a row.
		return position;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewgroup) {
		ViewHolder holder = null;
		// a fresh row is always inflated; recycled views are not reused
		if (true) {
			view = inflater.inflate(R.layout.item_msg_info, null);
			holder = new ViewHolder();
			holder.msg = (LinearLayout) view.findViewById(R.id.msg);
			holder.msg_iv = (ImageView) view.findViewById(R.id.msg_iv);
			holder.msg_tv = (TextView) view.findViewById(R.id.msg_tv);
			holder.msg_content = (TextView) view.findViewById(R.id.msg_content);
			holder.msg_time = (TextView) view.findViewById(R.id.msg_time);
			holder.msg_count = (TextView) view.findViewById(R.id.msg_count);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Sizes are set on every call, so any row drawn after AppConfig sizes change uses the new
		// values.
		holder.msg_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.largeTextSize);
		holder.msg_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.normalTextSize);
		holder.msg_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.normalTextSize);
		holder.msg_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.normalTextSize);
		// Row 0 gets only a click target. Its icon, title and count stay as defined in
		// item_msg_info.
		if(i == 0){
			holder.msg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,SysInformActivity.class);
					context.startActivity(intent);
				}
			});
		}
		if (i == 1) {
			holder.msg_iv.setImageResource(R.drawable.msg_iv2);
			holder.msg_tv.setText("评论通知");
			// The count is a fixed string, not derived from data. For example, the comment row
			// always shows 3.
			holder.msg_count.setText("3");
			holder.msg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,ComInformActivity.class);
					context.startActivity(intent);
				}
			});
		}
		if (i == 2) {
			holder.msg_iv.setImageResource(R.drawable.msg_iv1);
			holder.msg_tv.setText("回复通知");
			holder.msg_count.setText("5");
			holder.msg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,EchoInformActivity.class);
					context.startActivity(intent);
				}
			});
		}

		return view;
	}

	static class ViewHolder {
		ImageView msg_iv;
		LinearLayout msg;
		TextView msg_tv;
		TextView msg_content;
		TextView msg_time;
		TextView msg_count;
	}

}
