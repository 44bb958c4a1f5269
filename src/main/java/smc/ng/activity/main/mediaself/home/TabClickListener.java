/*
 * Switches the video list's sort order between creation time and play count, both descending. A
 * tap on the order already in effect returns early. Otherwise the new order is stored, the tapped
 * tab is coloured active and the other inactive, and the list is reloaded. VideoCallback checks
 * its request's order against the stored one, so replies for the old order are dropped.
 */
package smc.ng.activity.main.mediaself.home;

import android.view.View;

/**
 * MediaSelfHomeVideoFragment 的排序标签: 最新 / 最热, 切换后重新加载列表
 */
class TabClickListener implements View.OnClickListener {

	private MediaSelfHomeVideoFragment fragment;

	TabClickListener(MediaSelfHomeVideoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Any view other than hotTab counts as the latest tab.
		String orderBy = v == fragment.hotTab ? "playCount desc" : "createTime desc";
		if (orderBy.equals(fragment.orderBy)) return;
		fragment.orderBy = orderBy;
		fragment.latestTab.setTextColor(v == fragment.latestTab ? 0xFFA97817 : 0xFF7E7E7E);
		fragment.hotTab.setTextColor(v == fragment.hotTab ? 0xFFA97817 : 0xFF7E7E7E);
		fragment.refreshList();
	}
}
