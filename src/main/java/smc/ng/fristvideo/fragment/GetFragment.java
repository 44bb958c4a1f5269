/*
 * Sets up TipRecordFragment for tips this user received. It passes this tab's layout and view ids,
 * the PayeeUserRecord endpoint, the 共收到 count label and a Gson type for a list of ListGiveInfo,
 * and its rows are drawn by GiveInfoAdapter.
 */
package smc.ng.fristvideo.fragment;

import android.widget.BaseAdapter;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.adapter.GiveInfoAdapter;
import smc.ng.fristvideo.entity.ListGiveInfo;

/**
 * 我的打赏 - 收到
 */
public class GetFragment extends TipRecordFragment<ListGiveInfo> {

	public GetFragment() {
		super(R.layout.get_fragmtn, R.id.get_refresh_view, R.id.get_lv, R.id.getFragment_tv, R.id.getRmbFragment_tv, R.id.get_user_icon,
				"/dShang/PayeeUserRecord", "收到的打赏", "共收到", new TypeToken<List<ListGiveInfo>>() {}.getType());
	}

	@Override
	BaseAdapter createAdapter(List<ListGiveInfo> list) {
		return new GiveInfoAdapter(list, getActivity());
	}

	/** 收款人id即视频所属用户的id */
	@Override
	String userId(UserInfo user) {
		// Sends the plain numeric id, unlike the prefixed id that SendFragment sends.
		return String.valueOf(user.getId());
	}
}
