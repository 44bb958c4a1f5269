/*
 * Moves channels between the subscribed and suggested grids by tapping. In edit mode, a tapped
 * subscribed channel that is not fixed moves to the front of the suggested list; outside edit
 * mode, the tap closes an open panel. A tapped suggested channel is always appended to the end of
 * the subscribed list, in edit mode or not. Both grids are redrawn after every tap.
 */
package smc.ng.activity.main;

import android.view.View;
import android.widget.AdapterView;

import smc.ng.R;

/**
 * CircleFragment 频道点击: 编辑时已订阅频道移到推荐频道, 推荐频道加入已订阅; 不在编辑时点击已订阅频道关闭面板
 */
class ItemClickListener implements AdapterView.OnItemClickListener {

	private CircleFragment fragment;

	ItemClickListener(CircleFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.drag_grid:
			if (fragment.editing) {
				if (!fragment.dragGrid.isFixedPostions(position)) {
					// The title is read before it is removed: subscribed [A,B,C] with position 1
					// tapped gives suggested [B,...] and subscribed [A,C].
					fragment.suggestedAdapter.add(0, fragment.subscribedAdapter.getItem(position));
					fragment.subscribedAdapter.remove(position);
				}
			} else if (fragment.loaded) {
				fragment.editHint.startAnimation(fragment.slideOutAnim);
			}
			break;
		case R.id.recommend_grid:
			fragment.subscribedAdapter.add(fragment.subscribedAdapter.getCount(), fragment.suggestedAdapter.getItem(position));
			fragment.suggestedAdapter.remove(position);
			break;
		}
		fragment.subscribedAdapter.notifyDataSetChanged();
		fragment.suggestedAdapter.notifyDataSetChanged();
	}
}
