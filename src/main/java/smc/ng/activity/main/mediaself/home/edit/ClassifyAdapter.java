/*
 * Backs a single-choice list of categories drawn as fixed-height, one-line, centred text cells.
 * currentPosition marks the highlighted row. setClassifys with an id looks up the first category
 * having that id before swapping in the list, while setCurrentPosition moves the highlight and
 * rebinds only when it actually changes. getView colours each cell from currentPosition on every
 * bind, so recycled cells never keep a stale highlight.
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
import java.util.List;

import smc.ng.data.Public;
import smc.ng.data.pojo.MediaSelfClassify;
import smc.ng.fristvideo.R;

public class ClassifyAdapter extends BaseAdapter{
	private Context context;
	private List<MediaSelfClassify> classifys;
	private int currentPosition;
	private int itemHeight;
	
	public ClassifyAdapter(Context context, int itemHeight) {
		this.context = context;
		this.itemHeight = itemHeight;
		classifys = new ArrayList<MediaSelfClassify>();
	}
	
	/**
	 * If no category has currentClassifyId, currentPosition keeps its earlier value (0 on a new
	 * adapter), so that row stays highlighted. classifys must not be null.
	 */
	public void setClassifys(List<MediaSelfClassify> classifys, int currentClassifyId){
		int size = classifys.size();
		for(int i = 0;i < size;i ++){
			if(classifys.get(i).getId() == currentClassifyId){
				currentPosition = i;
				break;
			}
		}
		setClassifys(classifys);
	}
	
	public void setClassifys(List<MediaSelfClassify> classifys){
		this.classifys = classifys;
		notifyDataSetChanged();
	}
	
	public void setCurrentPosition(int position){
		if(position != currentPosition){
			currentPosition = position;
			notifyDataSetChanged();
		}
	}
	
	public int getCurrentPosition(){
		return currentPosition;
	}
	
	@Override
	public int getCount() {
		return classifys.size();
	}

	@Override
	public MediaSelfClassify getItem(int position) {
		return classifys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are built in code rather than inflated, so any recycled convertView is one of
		// these TextViews and the casts below hold.
		if(convertView == null){
			TextView textView = new TextView(context);
			textView.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
			textView.setGravity(Gravity.CENTER);
			textView.setMaxLines(1);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			convertView = textView;
		}
		
		if(currentPosition == position){
			((TextView)convertView).setTextColor(Color.rgb(120, 79, 46));
			convertView.setBackgroundResource(R.drawable.shape_item_mediaself_classify_press);
		}else{
			((TextView)convertView).setTextColor(Color.rgb(169, 120, 23));
			convertView.setBackgroundResource(R.drawable.shape_item_mediaself_classify_default);
		}
		((TextView)convertView).setText(classifys.get(position).getName());
		return convertView;
	}

}
