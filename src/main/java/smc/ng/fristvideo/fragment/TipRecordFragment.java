/*
 * Shows one tab of tip records: the logged-in user's avatar, the record list, and the record count
 * and total amount. Subclasses pass the layout, view ids, endpoint, labels and Gson list type to
 * the constructor, and they supply the adapter and the user_id value. onCreateView binds the
 * views, builds the adapter once over a single shared list, draws the avatar and starts a load. A
 * pull to refresh runs loadData again, and each reply refills that same list in place.
 */
package smc.ng.fristvideo.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.views.CircularImage;

/**
 * 我的打赏的一页 (送出 / 收到): 自己的头像, 打赏记录列表, 次数与金额
 */
public abstract class TipRecordFragment<T> extends Fragment {
	private final int layout, refreshId, listId, countId, rmbId, iconId;
	private final String url, name, countWord;
	/**
	 * Gson target type for the record array, such as a list of ListGiveInfo; it is needed because
	 * T is erased at run time.
	 */
	private final Type type;

	TipRecordFragment(int layout, int refreshId, int listId, int countId, int rmbId, int iconId,
			String url, String name, String countWord, Type type) {
		this.layout = layout;
		this.refreshId = refreshId;
		this.listId = listId;
		this.countId = countId;
		this.rmbId = rmbId;
		this.iconId = iconId;
		this.url = url;
		this.name = name;
		this.countWord = countWord;
		this.type = type;
	}

	/** 记录列表的适配器 */
	abstract BaseAdapter createAdapter(List<T> list);

	/** 请求参数 user_id */
	abstract String userId(UserInfo user);

	private SwipeRefreshLayout refreshView;
	private TextView countTv, rmbTv;
	private CircularImage userIcon;
	/**
	 * Created once and handed to createAdapter; each reply clears and refills this same object
	 * before the adapter is notified.
	 */
	private List<T> list = new ArrayList<T>();
	private BaseAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(layout, container, false);
		refreshView = (SwipeRefreshLayout) view.findViewById(refreshId);
		ListView listView = (ListView) view.findViewById(listId);
		countTv = (TextView) view.findViewById(countId);
		rmbTv = (TextView) view.findViewById(rmbId);
		userIcon = (CircularImage) view.findViewById(iconId);
		adapter = createAdapter(list);
		listView.setAdapter(adapter);
		refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
		// Both calls run on every view creation, so a tab whose view is rebuilt loads its records
		// again.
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

	/** 读取打赏记录 */
	private void loadData() {
		UserInfo user = UserManager.getInstance().getLoginedUserInfo();
		// With no logged-in user there is nothing to request, so the spinner is stopped to keep a
		// pull to refresh from spinning on.
		if (user == null) {
			refreshView.setRefreshing(false);
			return;
		}
		QLHttpUtil http = new SMCHttpGet(getActivity());
		http.setName(name);
		http.setUseCache(false);
		// On the receive tab with user id 42, the query ends in
		// /dShang/PayeeUserRecord?user_id=42, with the path resolved by Public._getUrl.
		http.setUrl(Public._getUrl(url) + "?user_id=" + userId(user));
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				// The reply can arrive after the fragment has left its activity, and in that case
				// no view is touched.
				if (getActivity() == null) return;
				// The spinner stops before parsing, so a null or unparsable reply still ends the
				// refresh and leaves the old list on screen.
				refreshView.setRefreshing(false);
				JSONObject json = reply == null ? null : QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (json == null) return;
				List<T> record = Public.getGson().fromJson(QLJsonUtil.doString(json.get("record"), "[]"), type);
				list.clear();
				if (record != null) list.addAll(record);
				adapter.notifyDataSetChanged();
				// On the receive tab, an all_count of 3 shows 共收到3次, and a missing count shows 0.
				countTv.setText(countWord + QLJsonUtil.doInt(json.get("all_count"), 0) + "次");
				rmbTv.setText("￥" + QLJsonUtil.doFloat(json.get("sum_amount")));
			}
		});
	}
}
