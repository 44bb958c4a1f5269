/*
 * Called by the drag grid when dragging changes. If the fragment is not editing, a drag start
 * switches it into edit mode with the same texts and immediate-drag setting as the edit button,
 * and both grids are redrawn. Returns true in that case and false when the fragment was already
 * editing.
 */
package smc.ng.activity.main;

import android.widget.ListAdapter;

import com.ng.custom.view.gridview.DragGridView;

/**
 * CircleFragment 长按开始拖动时进入编辑状态; 已在编辑状态时由拖动控件自行处理
 */
class DragStatusListener implements DragGridView.OnDragStatusChangeListener {

	private CircleFragment fragment;

	DragStatusListener(CircleFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean change(ListAdapter adapter, boolean dragStatus) {
		boolean result = !fragment.editing;
		if (result) {
			if (dragStatus) {
				fragment.editing = true;
				fragment.editText.setText("完成");
				fragment.clickHint.setText("长按频道可拖动进行排序，单击可删除频道");
				fragment.dragGrid.setImmediately(true);
			}
			// The grids are redrawn outside edit mode even when dragStatus is false.
			fragment.subscribedAdapter.notifyDataSetChanged();
			fragment.suggestedAdapter.notifyDataSetChanged();
		}
		return result;
	}
}
