/*
 * Shows the names of a section's first two items as two tappable lines, filled from the same
 * content-list request that the header uses. The constructor inflates the layout, applies the
 * caller's layout params, styles the top and bottom name views and then starts the request. When
 * the reply holds at least two items, each name view gets its item's show name and a click
 * listener that plays that item; with fewer items, both views keep whatever the layout set.
 */
package smc.ng.activity.main.home.layout;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.fristvideo.R;

/** 只有网络直播才有的推荐 **/

public class LiveRecommend {
	private View view;
	private Context context;

	/**
	 * Index 0 is the top line and index 1 the bottom line, matching items 0 and 1 of the reply.
	 */
	private TextView[] names;

	@SuppressWarnings("deprecation")
	public LiveRecommend(Context context, ViewGroup.LayoutParams layout, int id) {
		this.context = context;

		view = View.inflate(context, R.layout.home_tab_layout_live_recommend, null);
		// The caller's params are applied directly, so they must suit the parent that will hold
		// this view.
		view.setLayoutParams(layout);

		names = new TextView[2];

		names[0] = (TextView) view.findViewById(R.id.name_top);
		names[0].setPadding(20, 0, 0, 0);
		names[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);

		names[1] = (TextView) view.findViewById(R.id.name_bottom);
		names[1].setPadding(20, 0, 0, 0);
		names[1].setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);

		// Sent last, so the names array is filled before the reply callback writes to it.
		getSectionContentInfo(id);
	}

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
				if (reply.getReplyMsg() != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg().toString());
					if (jsonObj != null) {
						// The "[]" default yields an empty list, which fails the size check below.
						String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
						List<SectionContentInfo> list = Public.getGson().fromJson(jsonStr, new TypeToken<List<SectionContentInfo>>() {
						}.getType());

						int size = list.size();
						// Both lines are filled or neither is; a reply of exactly one item changes
						// nothing.
						if (size >= 2) {
							for (int index = 0; index < 2; index++) {
								// Final so that each click listener keeps its own item rather than
								// the last one in the loop.
								final SectionContentInfo info = list.get(index);

								names[index].setText(info.getShowName());
								names[index].setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										PlayerManager.play(context, info.getType(), info.getSectionId(), info.getId());
									}
								});
							}
						}
					}
				}
			}
		});
	}

	public View getView() {
		return view;
	}
}
