/*
 * Lays an adapter's item views out in rows that wrap like flowing text. Each row is a horizontal
 * LinearLayout stacked inside this vertical one, and items are placed one at a time. The data set
 * observer adds an item hidden, then waits for a global layout pass to learn its measured right
 * edge. It either keeps the item or moves it to a fresh row before asking for the next position.
 * Item views are mapped to their positions, so the shared click listener can report the clicked
 * view, the previously selected one and the position.
 */
package com.ng.custom.view.gridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.HashMap;

import smc.ng.fristvideo.R;

public class IrregularGridView extends LinearLayout {
	private BaseAdapter mAdapter;
	private DataSetObserver mDataSetObserver;
	/**
	 * Set as the top margin of every row, the first included. The two-argument constructor reads
	 * it from the styleable's first attribute, with 0 as the default. A change only affects rows
	 * created afterwards.
	 */
	private int horizontalSpace;// 行与行之间的间距
	private HashMap<View, Integer> map;
	private OnItemClickListener onItemClickListener;
	private View selected;// 当前选中的Item
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (onItemClickListener != null) {
				// The old selection is passed before it is replaced, so the listener can restyle
				// both. The selection only moves while a listener is set.
				onItemClickListener.onItemClick(v, selected, map.get(v));
				selected = v;
			}
		}
	};

	public IrregularGridView(Context context) {
		super(context, null);
		setOrientation(LinearLayout.VERTICAL);
	}

	public IrregularGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs,
					R.styleable.IrregularGridView);// 此处便是AttributeSet的使用
			horizontalSpace = (int) array
					.getDimension(0,
							0);
			array.recycle();// 记得回收
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setHorizontalSpace(int horizontalSpace) {
		this.horizontalSpace = horizontalSpace;
	}

	private LinearLayout addHorizontal() {
		LinearLayout horizontal = new LinearLayout(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.topMargin = horizontalSpace;
		horizontal.setLayoutParams(params);
		horizontal.setOrientation(LinearLayout.HORIZONTAL);
		addView(horizontal);
		return horizontal;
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
			// A fresh map drops keys from the previous adapter's views. notifyDataSetChanged then
			// runs onChanged to build the rows.
			map = new HashMap<View, Integer>();
			removeAllViews();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Placement state lives in fields because it carries across asynchronous layout callbacks.
	 * item is the view being placed, horizontal the row it sits in and index its position.
	 * generation counts rebuilds.
	 */
	class AdapterDataSetObserver extends DataSetObserver {
		private View item;
		private LinearLayout horizontal;
		private int index;
		private int generation;

		@Override
		public void onChanged() {
			removeAllViews();
			// Bumping generation makes callbacks still registered from an earlier build remove
			// themselves without touching the new rows.
			generation++;
			map.clear();
			if (mAdapter.getCount() > 0) {
				horizontal = addHorizontal();
				index = 0;
				item = mAdapter.getView(index, null, IrregularGridView.this);
				item.setOnClickListener(onClickListener);
				// Kept invisible until its row is settled, so an item that will move to the next
				// row never shows at the end of the current one.
				item.setVisibility(View.INVISIBLE);
				map.put(item, index);
				// The first item starts as the selection, so the first click reports it as the old
				// view.
				selected = item;
				if (item != null) {
					addItem();
				}
			}
		}

		private void addItem() {
			// A null item means the previous one was accepted and index already points at the next
			// position. A non-null item is one being moved to a new row and is reused as is.
			if (item == null) {
				item = mAdapter.getView(index, null, IrregularGridView.this);
				if (item == null) {
					return;
				}
				item.setOnClickListener(onClickListener);
				item.setVisibility(View.INVISIBLE);
				map.put(item, index);
			}
			horizontal.addView(item);
			final int gen = generation;
			getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							if (gen != generation) {
								getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
								return;
							}
							// Waits until the item has been measured; earlier passes leave the
							// listener in place.
							if (item.getWidth() > 0 || item.getHeight() > 0) {
								// 防止出现onGlobalLayout方法被调用两次
								getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
								// An item whose right edge reaches the row's width does not fit.
								// For example, with a 300 px row and 150 px items, the second ends
								// at 300 and moves down. A lone item is kept even when too wide,
								// because a new row would not help and placement would never
								// advance.
								if (item.getRight() >= horizontal.getWidth()) {
									if (1 == horizontal.getChildCount()) {
										item.setVisibility(View.VISIBLE);
										item = null;
										index++;
										if (index < mAdapter.getCount()) {
											addItem();
										}
									} else {
										horizontal.removeView(item);
										horizontal = addHorizontal();
										addItem();
									}
								} else {
									item.setVisibility(View.VISIBLE);
									item = null;
									index++;
									if (index < mAdapter.getCount()) {
										addItem();
									}
								}
							}
						}
					});
		}
	}

	public interface OnItemClickListener {
		// 把当前点击的视图以及点击前选中的视图,position作为参数
		public void onItemClick(View v, View old, int position);
	}
}
