/*
 * Sets up TipRecordFragment for tips this user sent, pointing it at the PaymentUserRecord endpoint
 * with the 共送出 label and a Gson list type of ListSendInfo shown through SendInfoAdapter.
 */
package smc.ng.fristvideo.fragment;

import android.widget.BaseAdapter;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.adapter.SendInfoAdapter;
import smc.ng.fristvideo.entity.ListSendInfo;

/**
 * 我的打赏 - 送出
 */
public class SendFragment extends TipRecordFragment<ListSendInfo> {

	public SendFragment() {
		super(R.layout.send_fragment, R.id.send_refresh_view, R.id.send_lv, R.id.sendFragment_tv, R.id.sendRmb_tv, R.id.send_user_icon,
				"/dShang/PaymentUserRecord", "送出的打赏", "共送出", new TypeToken<List<ListSendInfo>>() {}.getType());
	}

	@Override
	BaseAdapter createAdapter(List<ListSendInfo> list) {
		return new SendInfoAdapter(getActivity(), list);
	}

	/** 打赏人id与打赏时相同: ty_z_/ty_t_ 加用户id */
	@Override
	String userId(UserInfo user) {
		// Login type 1 gives the ty_t_ prefix and any other type gives ty_z_; for example, type 1
		// with id 42 sends user_id=ty_t_42.
		return (user.getLoginType() == 1 ? "ty_t_" : "ty_z_") + user.getId();
	}
}
