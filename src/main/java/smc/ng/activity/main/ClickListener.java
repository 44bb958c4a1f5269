/*
 * Handles the fragment's three buttons. Open and close start the slide-in or slide-out animation
 * only when loaded says the panel is in the opposite state, and AnimationListener updates loaded
 * when the animation ends. Edit toggles editing, updates the button and hint texts, switches the
 * drag grid's immediate-drag mode, and redraws both grids so the delete marks appear or disappear.
 */
package smc.ng.activity.main;

import android.view.View;

import smc.ng.R;

/**
 * CircleFragment 的按钮: 打开频道面板(testtest)、关闭面板(close)、编辑/完成(edit)
 */
class ClickListener implements View.OnClickListener {

	private CircleFragment fragment;

	ClickListener(CircleFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.testtest:
			if (!fragment.loaded) {
				// The panel is made visible before it slides in, so the animation can be seen.
				fragment.editHint.setVisibility(View.VISIBLE);
				fragment.editHint.startAnimation(fragment.slideInAnim);
			}
			break;
		case R.id.close:
			if (fragment.loaded) {
				fragment.editHint.startAnimation(fragment.slideOutAnim);
			}
			break;
		case R.id.edit:
			fragment.editing = !fragment.editing;
			fragment.editText.setText(fragment.editing ? "完成" : "编辑");
			fragment.clickHint.setText(fragment.editing ? "长按频道可拖动进行排序，单击可删除频道" : "点击进入频道");
			fragment.dragGrid.setImmediately(fragment.editing);
			fragment.subscribedAdapter.notifyDataSetChanged();
			fragment.suggestedAdapter.notifyDataSetChanged();
			break;
		}
	}
}
