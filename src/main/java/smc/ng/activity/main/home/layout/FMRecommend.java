/*
 * Shows a section's FM recommendations as a vertical list of names inside a
 * LinearLayoutForListView. The constructor inflates the layout, attaches a private FMAdapter and
 * then fetches the section's content list. The reply replaces the adapter's list and refreshes it,
 * and tapping a row passes that row's item to PlayerManager.
 */
package smc.ng.activity.main.home.layout;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.listview.LinearLayoutForListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.fristvideo.R;

public class FMRecommend {

	private Context context;
	private LinearLayoutForListView list;
	private FMAdapter adapter;
	private View view;

	public FMRecommend(Context context, ViewGroup.LayoutParams layout, int id) {
		this.context = context;
		
		view = View.inflate(context, R.layout.home_tab_layout_fm_recommend, null);
		view.setLayoutParams(layout);
		init();
		getSectionContentInfo(id);
	}

	/** 首页FM推荐 */
	private void init() {
		// Uses the private adapter declared below, so getItem returns a SectionContentInfo with no
		// cast.
		adapter = new FMAdapter();
		list = (LinearLayoutForListView) view.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				SectionContentInfo info = adapter.getItem(position);
				PlayerManager.play(context, info.getType(), info.getSectionId(), info.getId());
			}
		});
	}

	/** 获取 FM推荐 布局 */
	public View getView() {
		return this.view;
	}

	/** FM列表适配器 */
	private class FMAdapter extends BaseAdapter {

		private List<SectionContentInfo> infos = new ArrayList<SectionContentInfo>();

		public FMAdapter() {}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public SectionContentInfo getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and does not reuse convertView.
			View view = View.inflate(context, R.layout.item_home_tab_layout_fm_recommend, null);

			TextView name = (TextView) view.findViewById(R.id.name);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			name.setPadding(80, 20, 80, 20);
			name.setText(infos.get(position).getShowName());
			
			// Hides the divider on the last row, so a separator appears only between rows.
			if (position == getCount() - 1) {
				view.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
			}

			return view;
		}
	}

	/** 获取内容数据 */
	private void getSectionContentInfo(int id) {
		QLHttpUtil httpUtil = new SMCHttpGet(context);
		httpUtil.setUrl(Public._getUrl("/topic-service/section/contentList.to"));
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", 1);
		entity.put("limit", 1000);
		entity.put("portalId", Public.portalId);
		entity.put("id", id);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null){
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg().toString());
					if (jsonObj != null) {
						String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
						List<SectionContentInfo> list = Public.getGson().fromJson(jsonStr,
								new TypeToken<List<SectionContentInfo>>(){}.getType());
						// Replaces the adapter's list outright, so each reply shows only the
						// latest fetch.
						adapter.infos = list;
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
}
