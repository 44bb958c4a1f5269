/*
 * Handles one reply for the video list, tied to the sort order it was requested with. A reply is
 * ignored if its order is no longer current or the list view is gone. A parsed page replaces the
 * adapter data when pageIndex is 1 and is appended otherwise. A reply that does not parse as JSON
 * steps pageIndex back, so the next load-more asks for the same page again.
 */
package smc.ng.activity.main.mediaself.home;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;

import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.pojo.MediaSelfContent;

/**
 * MediaSelfHomeVideoFragment 加载视频列表的回调: 排序已变的结果丢弃, 第一页替换列表, 之后的页追加
 */
class VideoCallback implements QLHttpResult {

	private MediaSelfHomeVideoFragment fragment;
	private String orderBy;

	VideoCallback(MediaSelfHomeVideoFragment fragment, String orderBy) {
		this.fragment = fragment;
		this.orderBy = orderBy;
	}

	@Override
	public void reply(QLHttpReply reply) {
		if (!orderBy.equals(fragment.orderBy) || fragment.listView == null) return;

		JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
		if (jsonObj != null) {
			// A missing jsonObject field falls back to an empty array, which gives an empty list.
			String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
			List<MediaSelfContent> list = Public.getGson().fromJson(jsonStr, new TypeToken<List<MediaSelfContent>>() {
			}.getType());
			// The choice uses the fragment's pageIndex when the reply arrives, not when the
			// request was sent.
			if (fragment.pageIndex == 1) {
				fragment.videoAdapter.setDatas(list);
			} else {
				fragment.videoAdapter.addDatas(list);
			}
			fragment.videoAdapter.notifyDataSetChanged();
			// A full page means more may exist: 8 items keeps load-more on, 5 turns it off.
			fragment.listView.setPullLoadEnable(list.size() == RefreshListener.PAGE_SIZE);
		} else if (fragment.pageIndex > 1) {
			fragment.pageIndex--;
		}
		// Both loading indicators stop for every reply that passed the first check.
		fragment.listView.stopRefresh();
		fragment.listView.stopLoadMore();
	}
}
