/*
 * A LinearLayout that builds one child view per adapter item, giving a non-scrolling list.
 * setAdapter registers an observer, clears the children and fires a change notification. The
 * observer then reuses or replaces children by position and records each child's position in a
 * view-to-index map. A shared click handler reads that map and forwards clicks to whichever of the
 * two listener kinds is set.
 */
package com.ng.custom.view.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.HashMap;

public class LinearLayoutForListView extends LinearLayout {
	private BaseAdapter mAdapter;
	private DataSetObserver mDataSetObserver;
	private OnItemClickListener onItemClickListener;
	/**
	 * Maps each child view to its adapter position; it is only created in setAdapter, which the
	 * observer and click handler rely on.
	 */
	private HashMap<View, Integer> map;

	private AdapterView.OnItemClickListener mOnItemClickListener;
	private OnClickListener onClickListener  = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(v, map.get(v));
			}
			if (mOnItemClickListener != null) {
				// The AdapterView-style listener receives null as the parent and 0 as the id.
				mOnItemClickListener.onItemClick(null, v, map.get(v), 0);
			}
		}
	};
	
	public LinearLayoutForListView(Context context) {
		super(context);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		// Setting one listener kind clears the other, so only one is notified at a time.
		mOnItemClickListener = null;
		this.onItemClickListener = onItemClickListener;
		if (mAdapter != null) {// 引用新的监听者时,重新设置监听
			// Re-running the observer attaches the shared click handler to the existing children.
			mAdapter.notifyDataSetChanged();
		}
	}


	public void setOnItemClickListener(
			AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = null;
		mOnItemClickListener = onItemClickListener;
		if (mAdapter != null) {// 引用新的监听者时,重新设置监听
			mAdapter.notifyDataSetChanged();
		}
	}

	// 设置适配器
	public void setAdapter(BaseAdapter adapter) {
		// A null adapter is ignored, keeping the current adapter and children.
		if (adapter != null) {
			if (mAdapter != null && mDataSetObserver != null) {
				mAdapter.unregisterDataSetObserver(mDataSetObserver);
			}
			mAdapter = adapter;
			mDataSetObserver = new AdapterDataSetObserver();
			mAdapter.registerDataSetObserver(mDataSetObserver);
			// With a fresh map and no children, the notification below builds every item with a
			// null convertView.
			map = new HashMap<View, Integer>();
			removeAllViews();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public BaseAdapter getAdapter(){
		return mAdapter;
	}

	class AdapterDataSetObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			// Example: with 5 children and a count of 3, positions 0 to 2 get the existing child
			// as convertView, and the loop after this one removes children 4 and 3.
			if (mAdapter.getCount() > 0) {
				int i;
				int count = mAdapter.getCount();
				int childCount = getChildCount();
				for (i = 0; i < count; i++) {
					if(i>=childCount){
						View item = mAdapter.getView(i, null, null);
						if (onItemClickListener!=null||mOnItemClickListener != null) {
							item.setOnClickListener(onClickListener);
						}
						addView(item, i);
						map.put(item, i);
					}else{
						View item = mAdapter.getView(i, getChildAt(i), null);
						if (onItemClickListener!=null||mOnItemClickListener != null) {
							item.setOnClickListener(onClickListener);
						}
						// A different returned view replaces the old child at the same index.
						if (item != getChildAt(i)) {// 适配器没有复用旧的View
							map.remove(getChildAt(i));
							removeViewAt(i);
							addView(item, i);
							map.put(item, i);
						}
					}
				}
				// Walking backwards keeps the indices still to visit from shifting as children are
				// removed.
				for(i = getChildCount()-1;i>=count;i--){
					map.remove(getChildAt(i));
					removeView(getChildAt(i));
				}
			} else {
				removeAllViews();
			}
		}
	}

	public interface OnItemClickListener {
		// 把当前点击的视图以及position作为参数
		public void onItemClick(View v, int position);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Any exception thrown while restoring state is discarded.
		try {
			super.onRestoreInstanceState(state);
		} catch (Exception e) {
		}
	}

}
