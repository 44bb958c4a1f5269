package smc.ng.fristvideo.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.adapter.SendInfoAdapter;
import smc.ng.fristvideo.entity.ListSendInfo;
import smc.ng.fristvideo.views.CircularImage;

/**
 * 我的打赏 - 送出
 */
public class SendFragment extends Fragment {
	private static final String SEND_URL = "/dShang/PaymentUserRecord";

	private SwipeRefreshLayout refreshView;
	private TextView countTv, rmbTv;
	private CircularImage userIcon;
	private List<ListSendInfo> list = new ArrayList<ListSendInfo>();
	private SendInfoAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.send_fragment, container, false);
		refreshView = (SwipeRefreshLayout) view.findViewById(R.id.send_refresh_view);
		ListView listView = (ListView) view.findViewById(R.id.send_lv);
		countTv = (TextView) view.findViewById(R.id.sendFragment_tv);
		rmbTv = (TextView) view.findViewById(R.id.sendRmb_tv);
		userIcon = (CircularImage) view.findViewById(R.id.send_user_icon);
		adapter = new SendInfoAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
		showUser();
		loadData();
		return view;
	}

	/** 显示自己的头像 */
	private void showUser() {
		UserInfo user = UserManager.getInstance().getLoginedUserInfo();
		if (user == null) return;
		String icon = user.getLoginType() == 1 && !user.isBinding() ? user.getThirdImg() : user.getHeadimg();
		new QLAsyncImage(getActivity()).loadImage(Public._addParamsToImageUrl(icon, userIcon.getWidth(), 0),
				new QLAsyncImage.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null) userIcon.setImageBitmap(bitmap);
					}
				});
	}

	/** 读取送出的打赏记录, 打赏人id与打赏时相同: ty_z_/ty_t_ 加用户id */
	private void loadData() {
		UserInfo user = UserManager.getInstance().getLoginedUserInfo();
		if (user == null) {
			refreshView.setRefreshing(false);
			return;
		}
		String uid = (user.getLoginType() == 1 ? "ty_t_" : "ty_z_") + user.getId();
		QLHttpUtil http = new SMCHttpGet(getActivity());
		http.setName("送出的打赏");
		http.setUseCache(false);
		http.setUrl(Public._getUrl(SEND_URL) + "?user_id=" + uid);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (getActivity() == null) return;
				refreshView.setRefreshing(false);
				JSONObject json = reply == null ? null : QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (json == null) return;
				List<ListSendInfo> record = Public.getGson().fromJson(QLJsonUtil.doString(json.get("record"), "[]"),
						new TypeToken<List<ListSendInfo>>() {}.getType());
				list.clear();
				if (record != null) list.addAll(record);
				adapter.notifyDataSetChanged();
				countTv.setText("共送出" + QLJsonUtil.doInt(json.get("all_count"), 0) + "次");
				rmbTv.setText("￥" + QLJsonUtil.doFloat(json.get("sum_amount")));
			}
		});
	}
}
