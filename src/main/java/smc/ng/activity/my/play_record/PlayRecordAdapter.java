/*
 * Feeds the play-record list from the list returned by PlayRecordManager and adds a delete mode in
 * which each row shows a selection icon. A tap on a row toggles its position in deleteList.
 * getDeleteInfos turns those positions into records, and delete() removes them from infos. Rows
 * are recycled through a map of child views stored as the row's tag. Posters load asynchronously,
 * and the poster URL is kept on the ImageView so that late callbacks for a recycled row are
 * ignored.
 */
package smc.ng.activity.my.play_record;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import smc.ng.data.Public;
import smc.ng.data.manager.PlayRecordManager;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.fristvideo.R;

public class PlayRecordAdapter extends BaseAdapter{
	private Context context;
	private QLAsyncImage asyncImage;

	/**
	 * delete() removes entries from this same list object as returned by the manager.
	 */
	private List<PlayRecordInfo> infos;
	private boolean delete;//当前状态：是否是删除模式
	private int imgWidth;
	/**
	 * Holds row positions, not records, so it is only meaningful while infos keeps the same order.
	 */
	private ArrayList<Integer> deleteList;

	public PlayRecordAdapter(Context context, QLAsyncImage asyncImage){
		this.context = context;
		this.asyncImage = asyncImage;
		this.infos = PlayRecordManager.getInstance().getPlayRecordList();
		// Example: a 1080 px screen requests posters 432 px wide.
		imgWidth = (int)(Public.getScreenWidthPixels(context)/2.5);
		deleteList = new ArrayList<Integer>();
	}
	
	/**更新数据**/
	public void updateInfos(){
		// Replaces the list and redraws; the selected positions are not cleared here.
		infos = PlayRecordManager.getInstance().getPlayRecordList();
		this.notifyDataSetChanged();
	}

	/**获得当前状态**/
	public boolean isDelete(){
		return delete;
	}

	/**设置当前状态**/
	public void setDelete(boolean delete){
		this.delete = delete;
		// Redrawing lets getView show or hide the selection icons for the new mode.
		this.notifyDataSetChanged();
	}
	
	/**获得被删除的条目**/
	public ArrayList<PlayRecordInfo> getDeleteInfos(){
		// Returns null, not an empty list, when nothing is selected; records come back in the
		// order they were chosen.
		ArrayList<PlayRecordInfo> deletes = null;
		if(!deleteList.isEmpty()){
			deletes = new ArrayList<PlayRecordInfo>();
			for(int position : deleteList){
				deletes.add(infos.get(position));
			}
		}
		return deletes;
	}
	
	/**执行删除操作**/
	public void delete(){
		//按倒序进行排序，目的是先删除后面的数据
		//如果先删除靠前的数据将导致List中位置信息的更新，最终导致删除的数据不是我们想要的数据
		Collections.sort(deleteList, new Comparator<Integer>(){
			@Override
			public int compare(Integer object1, Integer object2) {
				// Descending order: selections [1, 4, 2] become [4, 2, 1], so removing index 4 and
				// then 2 leaves index 1 still pointing at its record.
				return object2 - object1;
			}
		});
		for(int i = 0, overI = deleteList.size(); i<overI; i++){
			// intValue() makes this call remove(int index) rather than remove(Object).
			infos.remove(deleteList.get(i).intValue());
		}
		deleteList.clear();
		// Leaves delete mode here as well, and the redraw hides the selection icons.
		delete = false;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public PlayRecordInfo getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HashMap<String, View> tags;
		// A new row is inflated when there is no recycled view or it has no tag map; otherwise its
		// child views come from the map without findViewById.
		if(convertView == null || (tags = (HashMap<String, View>) convertView.getTag()) == null){
			convertView = View.inflate(context, R.layout.item_play_record, null);
			convertView.setPadding(20, 20, 20, 20);
			
			View btnDelete = convertView.findViewById(R.id.btn_delete);
			btnDelete.setPadding(0, 0, 20, 0);

			LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams)convertView.findViewById(R.id.text_panel).getLayoutParams();
			lparams.leftMargin = 30;

			TextView nameText = (TextView) convertView.findViewById(R.id.name);
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);

			TextView watchTimeText = (TextView) convertView.findViewById(R.id.watch_time);
			watchTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);

			TextView seriesProgressText = (TextView) convertView.findViewById(R.id.series_progress);
			seriesProgressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);

			TextView videoProgressText = (TextView) convertView.findViewById(R.id.video_progress);
			videoProgressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);

			tags = new HashMap<String, View>();
			tags.put("btnDelete", btnDelete);
			tags.put("img", convertView.findViewById(R.id.img));
			tags.put("name", nameText);
			tags.put("watchTime", watchTimeText);
			tags.put("seriesProgress", seriesProgressText);
			tags.put("videoProgress", videoProgressText);
			convertView.setTag(tags);
		}

		final ImageView btnDelete = (ImageView) tags.get("btnDelete");
		if(delete){//状态切换为删除模式
			if(btnDelete.getVisibility() != View.VISIBLE){
				btnDelete.setVisibility(View.VISIBLE);
			}
			// The icon is set on every bind, because a recycled row may still show another
			// position's state.
			if(deleteList.contains(position)){
				btnDelete.setImageResource(R.drawable.my_choose);
			}else{
				btnDelete.setImageResource(R.drawable.my_choose_2);
			}
			convertView.setOnClickListener(new OnClickListener() {//点击条目时选择该条目
				@Override
				public void onClick(View v) {
					if(deleteList.contains(position)){
						btnDelete.setImageResource(R.drawable.my_choose_2);
						// The cast makes remove() delete the value itself rather than the element
						// at that index.
						deleteList.remove((Integer)position);
					}else{
						btnDelete.setImageResource(R.drawable.my_choose);
						deleteList.add(position);
					}
				}
			});
		}else{//正常模式
			if(btnDelete.getVisibility() == View.VISIBLE){
				btnDelete.setVisibility(View.GONE);
			}
			convertView.setClickable(false);
		}
		
		PlayRecordInfo info = infos.get(position);

		//load poster
		final ImageView img = (ImageView) tags.get("img");
		// The requested URL is stored as the tag; the callback compares it so that a row recycled
		// for another record ignores an old bitmap.
		img.setTag(Public._addParamsToImageUrl(info.getPoster(), imgWidth, 0));
		Bitmap bitmap = asyncImage.loadImage(img.getTag().toString(), new QLAsyncImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if(bitmap != null && imageUrl.equals(img.getTag().toString())){
					img.setImageBitmap(bitmap);
				}
			}
		});
		// A null result means the image is not ready yet, so a placeholder shows until the
		// callback arrives.
		if(bitmap == null){
			img.setScaleType(ScaleType.FIT_CENTER);
			img.setImageResource(R.drawable.img_nodata_loading_small);
		}

		//name
		((TextView)tags.get("name")).setText(info.getName());
		//watchTime
		((TextView)tags.get("watchTime")).setText(Public.formatter.format(new Date(info.getWatchTime())));
		//seriesProgress
		TextView seriesProgressText = (TextView) tags.get("seriesProgress");
		switch(info.getContentType()){
		// For content types 3 and 115 the name is followed by the series name parsed as an
		// integer; if the parse throws, the raw series name is shown by itself.
		case 3:
		case 115:
			try{
				seriesProgressText.setText(info.getName()+"   "+Integer.parseInt(info.getSeriesName()));
			}catch(Exception e){
				seriesProgressText.setText(info.getSeriesName());
			}
			seriesProgressText.setVisibility(View.VISIBLE);
			break;
		default:
			seriesProgressText.setVisibility(View.GONE);
			break;
		}
		//videoProgress
		if(info.isComplete()){
			((TextView)tags.get("videoProgress")).setText("已看完");
		}else{
			// The watched share is truncated to a whole percent: 45 of 600 gives 7.5, shown as 7;
			// a result of 0 is shown as 1.
			int progress = (int)(info.getWatchDuration()*1.0/info.getVideoDuration()*100);
			TextView videoProgressText = (TextView) tags.get("videoProgress");
			videoProgressText.setText("已观看"+(progress==0?1:progress)+"%");
		}
		return convertView;
	}
}
