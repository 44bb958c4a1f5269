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
import smc.ng.fristvideo.adapter.GiveInfoAdapter;
import smc.ng.fristvideo.entity.ListGiveInfo;
import smc.ng.fristvideo.views.CircularImage;

/**
 * 我的打赏 - 收到
 */
public class GetFragment extends Fragment {
	private static final String GET_URL = "/dShang/PayeeUserRecord";

	private SwipeRefreshLayout refreshView;
	private TextView countTv, rmbTv;
	private CircularImage userIcon;
	private List<ListGiveInfo> list = new ArrayList<ListGiveInfo>();
	private GiveInfoAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.get_fragmtn, container, false);
		refreshView = (SwipeRefreshLayout) view.findViewById(R.id.get_refresh_view);
		ListView listView = (ListView) view.findViewById(R.id.get_lv);
		countTv = (TextView) view.findViewById(R.id.getFragment_tv);
		rmbTv = (TextView) view.findViewById(R.id.getRmbFragment_tv);
		userIcon = (CircularImage) view.findViewById(R.id.get_user_icon);
		adapter = new GiveInfoAdapter(list, getActivity());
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

	/** 读取收到的打赏记录, 收款人id即视频所属用户的id */
	private void loadData() {
		UserInfo user = UserManager.getInstance().getLoginedUserInfo();
		if (user == null) {
			refreshView.setRefreshing(false);
			return;
		}
		QLHttpUtil http = new SMCHttpGet(getActivity());
		http.setName("收到的打赏");
		http.setUseCache(false);
		http.setUrl(Public._getUrl(GET_URL) + "?user_id=" + user.getId());
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (getActivity() == null) return;
				refreshView.setRefreshing(false);
				JSONObject json = reply == null ? null : QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (json == null) return;
				List<ListGiveInfo> record = Public.getGson().fromJson(QLJsonUtil.doString(json.get("record"), "[]"),
						new TypeToken<List<ListGiveInfo>>() {}.getType());
				list.clear();
				if (record != null) list.addAll(record);
				adapter.notifyDataSetChanged();
				countTv.setText("共收到" + QLJsonUtil.doInt(json.get("all_count"), 0) + "次");
				rmbTv.setText("￥" + QLJsonUtil.doFloat(json.get("sum_amount")));
			}
		});
	}
}
