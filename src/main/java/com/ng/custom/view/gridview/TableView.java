/*
 * Builds a fixed-column grid from an adapter. Each row is a horizontal LinearLayout holding
 * numColumns equal-weight RelativeLayout cells, and each cell centers at most one item view. The
 * data set observer walks positions row by row and creates rows only when the existing ones run
 * out. It passes each cell's current child to getView for reuse, empties cells past the last
 * position and removes leftover rows. A view-to-position map lets the shared click listener report
 * the position of the clicked view.
 */
package com.ng.custom.view.gridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

public class TableView extends LinearLayout {
	private int numColumns;// 每行放多少列
	private int horizontalSpacing;//行之间的间距
	private int verticalSpacing;//列之间的间距
	private BaseAdapter mAdapter;
	private DataSetObserver mDataSetObserver;
	private HashMap<View, Integer> map;
	private OnItemClickListener onItemClickListener;
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks are ignored while the whole table is disabled.
			if (onItemClickListener != null&&isEnabled()) {
				onItemClickListener.onItemClick(v, map.get(v));
			}
		}
	};

	public TableView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		numColumns = 1;// 初始为一列
	}

	public TableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		numColumns = 1;// 初始为一列
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
		if (mAdapter != null) {
			// Existing rows hold cells for the old column count, so they are discarded before
			// rebuilding.
			removeAllViews();
			mAdapter.notifyDataSetChanged();
		}
	}

	public int getHorizontalSpacing() {
		return horizontalSpacing;
	}

	/**
	 * 水平间隔
	 */
	public void setHorizontalSpacing(int horizontalSpace) {
		// Spacing is applied only when rows and cells are created, so existing rows keep their
		// margins until they are rebuilt.
		this.horizontalSpacing = horizontalSpace;
	}

	public int getVerticalSpacing() {
		return verticalSpacing;
	}

	/**
	 * 垂直间隔
	 */
	public void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	// 设置适配器
	public void setAdapter(BaseAdapter adapter) {
		if (adapter != null) {
			if (mAdapter != null && mDataSetObserver != null) {
				mAdapter.unregisterDataSetObserver(mDataSetObserver);
			}
			mAdapter = adapter;
			mDataSetObserver = new AdapterDataSetObserver();
			mAdapter.registerDataSetObserver(mDataSetObserver);
			map = new HashMap<View, Integer>();
			removeAllViews();
			mAdapter.notifyDataSetChanged();
		}
	}

	private class AdapterDataSetObserver extends DataSetObserver {


		@Override
		public void onChanged() {
			// A column count of zero or less, or an empty adapter, leaves no rows.
			if (numColumns > 0 && mAdapter.getCount() > 0) {
				int count = mAdapter.getCount();
				int i = 0;
				while (i < count) {
					LinearLayout horizontal;
					// i is a multiple of numColumns at the top of each pass, so reaching
					// numColumns times the row count means every existing row is used and a new
					// one must be appended.
					if (i >= numColumns * getChildCount()) {
						horizontal = new LinearLayout(getContext());
						LayoutParams params = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						// The first row gets no top margin, so spacing sits only between rows.
						if (horizontalSpacing > 0 && getChildCount() > 0) {
							params.topMargin = horizontalSpacing;
						}
						horizontal.setLayoutParams(params);
						horizontal.setOrientation(LinearLayout.HORIZONTAL);
						for (int j = 0; j < numColumns; j++) {
							RelativeLayout relativeLayout = new RelativeLayout(
									getContext());
							// Zero width with weight 1 splits the row width equally among the
							// cells.
							LayoutParams relativeParams = new LayoutParams(0,
									LayoutParams.WRAP_CONTENT, 1);
							// Only cells before the last get a right margin, leaving the row's
							// right edge flush.
							if (verticalSpacing > 0 && j < numColumns - 1) {
								relativeParams.rightMargin = verticalSpacing;
							}
							relativeLayout.setLayoutParams(relativeParams);
							horizontal.addView(relativeLayout);
						}
						addView(horizontal);
					} else {
						horizontal = (LinearLayout) getChildAt(i / numColumns);
					}

					for (int j = 0; j < numColumns; j++) {
						RelativeLayout layout = (RelativeLayout) horizontal
								.getChildAt(j);
						// Every cell of a row is visited. When count is not a multiple of
						// numColumns, the trailing cells fall into the branch that empties them.
						if (i < count) {
							if (layout.getChildCount() != 0) {
								View view = mAdapter
										.getView(i, layout.getChildAt(0), TableView.this);
								// When the adapter reuses the cell's view, nothing is re-added. A
								// cell always holds the same position, so its map entry stays
								// valid.
								if (view != layout.getChildAt(0)) {
									layout.removeAllViews();
									view.setOnClickListener(onClickListener);
									layout.addView(view);
									// The cast relies on addView to the RelativeLayout having
									// given the view RelativeLayout parameters. Width is then
									// forced to fill the cell.
									RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) view
											.getLayoutParams();
									viewParams.width = LayoutParams.MATCH_PARENT;
									viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
									map.put(view, i);
								}
							} else {
								View view = mAdapter.getView(i, null, TableView.this);
								view.setOnClickListener(onClickListener);
								layout.addView(view);
								RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) view
										.getLayoutParams();
								viewParams.width = LayoutParams.MATCH_PARENT;
								viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
								map.put(view, i);
							}
						} else {
							if (layout.getChildCount() != 0) {
								layout.removeAllViews();
							}
						}
						i++;
					}
				}
				// i ends as a multiple of numColumns, so this is the number of rows in use. For
				// example, 7 items in 3 columns end with i at 9 and keep 3 rows. The last row's
				// cells for positions 7 and 8 are emptied, and any fourth row is removed.
				int index = i / numColumns;
				for (int j = getChildCount() - 1; j >= index; j--) {
					removeViewAt(j);
				}
			}else{
				removeAllViews();//移除所有
			}
		}
	}

	public interface OnItemClickListener {
		// 把当前点击的视图以及position作为参数
		public void onItemClick(View v, int position);
	}
}
