/*
 * Shows withdrawal requests as rows of time, amount and status text. Each row's views are cached
 * in Myholder. getView trims the time, appends the yuan sign to the amount, and maps
 * requests_status codes 0 to 4 to pending, paid, approved awaiting payment, failed for low
 * balance, or failed for unmet conditions.
 */
package smc.ng.fristvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import smc.ng.fristvideo.R;
import smc.ng.fristvideo.entity.ListWithDrawalasInfo;

public class WithDrawalasAdapter extends BaseAdapter {
	private List<ListWithDrawalasInfo> list;
	private Context context;
	/**
	 * The status label is written to this field and then read into the row, so it holds whatever
	 * value the latest getView call set.
	 */
	private String result;

	public WithDrawalasAdapter(List<ListWithDrawalasInfo> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ListWithDrawalasInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Myholder holder = null;
		if (convertView == null) {
			holder = new Myholder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.withdrawals_item_adapter, null);
			holder.data_tv = (TextView) convertView
					.findViewById(R.id.withdrawlas_Data_tv);
			holder.money_tv = (TextView) convertView
					.findViewById(R.id.withdrawlas_Rmb_tv);
			holder.result_tv = (TextView) convertView
					.findViewById(R.id.withdrawlas_Result_tv);
			convertView.setTag(holder);
		} else {
			holder = (Myholder) convertView.getTag();
		}
		// Only the first 16 characters are shown, e.g. yyyy-MM-dd HH:mm from a full timestamp; a
		// shorter string throws.
		holder.data_tv.setText(list.get(position).getCreate_update_time()
				.substring(0, 16));
		// The float text is followed by the yuan sign, so 12.5 shows as "12.5元".
		holder.money_tv.setText(list.get(position).getTake_pay_amount() + "元");
		int result_status = list.get(position).getRequests_status();
		if (result_status == 0) {
			result = "待处理";
		}
		if (result_status == 1) {
			result = "成功，已经支付";
		}
		if (result_status == 2) {
			result = "成功，待支付";
		}
		if (result_status == 3) {
			result = "失败，余额不足";
		}
		if (result_status == 4) {
			result = "失败，条件不符";
		}
		holder.result_tv.setText(result);
		return convertView;

	}

	class Myholder {
		/* 时间 */
		TextView data_tv;
		/* 金额 */
		TextView money_tv;
		/* 结果 */
		TextView result_tv;
	}

}
