/*
 * Backs a multi-select list of tags supplied as one comma-separated string. setTabs splits that
 * string and marks as selected each index whose tag appears in currentTabs. selected toggles one
 * index, and getTabs joins the chosen tags back with commas. getView styles each fixed-height text
 * cell from selectedItems on every bind.
 */
package smc.ng.activity.main.mediaself.home.edit;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import smc.ng.data.Public;
import smc.ng.fristvideo.R;

public class TabAdapter extends BaseAdapter{
	private Context context;
	private String[] tabs;
	private int itemHeight;
	private ArrayList<Integer> selectedItems;
	
	public TabAdapter(Context context, int itemHeight) {
		this.context = context;
		this.itemHeight = itemHeight;
		selectedItems = new ArrayList<Integer>();
	}
	
	/**
	 * The selection is reset first so it never refers to an earlier tab array. Each match adds its
	 * index, so repeated tags can add one index more than once, e.g. tabs "a,b" with current "b,b"
	 * gives [1, 1].
	 */
	public void setTabs(String tabs, String currentTabs){
		selectedItems.clear();
		if(tabs != null){
			this.tabs = tabs.split(",");
			if(currentTabs != null){
				String[] currentArrayTabs = currentTabs.split(",");
				int currentTabsLength = currentArrayTabs.length;
				int tabsLength = this.tabs.length;
				for(int i = 0;i < currentTabsLength;i ++){
					String currentTab = currentArrayTabs[i];
					for(int j = 0;j < tabsLength;j ++){
						if(currentTab.equals(this.tabs[j])){
							selectedItems.add(j);
						}
					}
				}
			}
		}else{
			this.tabs = null;
		}
		notifyDataSetChanged();
	}
	
	public void selected(int position){
		if(selectedItems.contains(position)){
			// The Integer cast removes the value, not the element at that index.
			selectedItems.remove((Integer) position);
		}else{
			selectedItems.add(position);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Tags come out in selection order, not list order; e.g. tabs "a,b,c" with taps on 2 then 0
	 * gives "c,a". An empty selection gives an empty string.
	 */
	public String getTabs(){
		if(!selectedItems.isEmpty()){
			StringBuilder builder = new StringBuilder();
			for(int i : selectedItems){
				builder.append(tabs[i]+",");
			}
			builder.setLength(builder.length() - 1);
			return builder.toString();
		}else{
			return "";
		}
	}
	
	@Override
	public int getCount() {
		// A null tabs string leaves the list empty.
		return tabs != null ? tabs.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself; the tag text isn't exposed per row.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			TextView textView = new TextView(context);
			textView.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
			textView.setGravity(Gravity.CENTER);
			textView.setMaxLines(1);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setTextColor(Color.rgb(120, 79, 46));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			convertView = textView;
		}
		
		if(selectedItems.contains(position)){
			((TextView)convertView).setTextColor(Color.rgb(120, 79, 46));
			convertView.setBackgroundResource(R.drawable.shape_item_mediaself_tab_press);
		}else{
			((TextView)convertView).setTextColor(Color.rgb(169, 120, 23));
			convertView.setBackgroundResource(R.drawable.shape_item_mediaself_tab_default);
		}
		((TextView)convertView).setText(tabs[position]);
		return convertView;
	}
}
