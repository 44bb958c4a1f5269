/*
 * Backs a two-column grid of album covers and names, with a delete mode in which each cell shows a
 * select toggle instead of its edit button. setDatas replaces the backing list and setDelete
 * switches modes and rebinds every cell. In delete mode, deletePosition toggles one row position
 * in deleteList and restyles the tapped button directly. getDeleteIds joins the chosen positions
 * with commas, and delete removes those rows and leaves delete mode. deleteList holds list
 * positions, so it should be consumed by delete before the list is replaced or reordered.
 */
package smc.ng.activity.main.mediaself.home.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.data.Public;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.fristvideo.R;

public class VideoAdapter extends BaseAdapter{
	private Context context;
	private List<AlbumItem> datas;
	private int imgWidth;
	private QLAsyncImage asyncImage;
	private boolean delete;
	private ArrayList<Integer> deleteList;
	public VideoAdapter(Context context, QLAsyncImage asyncImage) {
		super();
		this.context = context;
		this.asyncImage = asyncImage;
		int width = Public.getScreenWidthPixels(context);
		// Each cover is requested at half the screen width, one column's share; e.g. a 1080 px
		// screen asks for 540 px wide images.
		imgWidth = width / 2;
		datas = new ArrayList<AlbumItem>();
		deleteList = new ArrayList<Integer>();
	}
	
	public void setDatas(List<AlbumItem> datas){
		this.datas = datas;
		notifyDataSetChanged();
	}
	
	public boolean isDelete() {
		return delete;
	}
	
	public void setDelete(boolean delete) {
		this.delete = delete;
		notifyDataSetChanged();
	}
	
	/**
	 * Joins positions in the order they were selected, e.g. picking 3 then 0 gives "3,0" once the
	 * trailing comma is cut. It returns null rather than an empty string when nothing is selected,
	 * so callers must check for null.
	 */
	public String getDeleteIds(){
		if(!deleteList.isEmpty()){
			StringBuilder builder = new StringBuilder();
			for(int i : deleteList){
				builder.append(i + ",");
			}
			builder.setLength(builder.length() - 1);
			return builder.toString();
		}else{
			return null;
		}
	}
	
	/**
	 * After removal the selection is cleared and delete mode is left, so one notify redraws every
	 * cell in normal mode. The list given to setDatas must support remove.
	 */
	public void delete(){
		// remove from the highest position down so earlier removals don't shift later ones
		Collections.sort(deleteList, new Comparator<Integer>() {
			@Override
			public int compare(Integer lhs, Integer rhs) {
				// rhs - lhs sorts descending, e.g. [1, 4, 2] becomes [4, 2, 1].
				return rhs - lhs;
			}
		});
		for(int i : deleteList){
			// i is a primitive int here, so this is remove(int index), not remove(Object).
			datas.remove(i);
		}
		deleteList.clear();
		delete = false;
		notifyDataSetChanged();
	}
	
	/**
	 * Toggles one position and restyles the given button at once, without notifyDataSetChanged, so
	 * the caller must pass the delete button of the cell at that position; getView applies the
	 * same drawable pairs when it rebinds.
	 */
	public void deletePosition(int position, ImageView btnDelete){
		if(deleteList.contains(position)){
			btnDelete.setImageResource(R.drawable.btn_media_self_video_btn_delete_unselected);
			btnDelete.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_unselected);
			// The Integer cast selects remove(Object); with a plain int it would remove by index
			// instead.
			deleteList.remove((Integer) position);
		}else{
			btnDelete.setImageResource(R.drawable.btn_media_self_video_btn_delete_selected);
			btnDelete.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_selected);
			deleteList.add(position);
		}
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public AlbumItem getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HashMap<String, View> holder;
		// A new view is inflated when nothing is recycled or the recycled view carries no map tag;
		// otherwise its tagged map of child views is reused.
		if(convertView == null || (holder = (HashMap<String, View>) convertView.getTag()) == null){
			convertView = View.inflate(context, R.layout.item_media_self_home_video_host_album, null);
			// Even positions get the wider left inset and odd positions the wider right one,
			// leaving 20 px at the outer edges and 10 px on each side of the gap. This padding is
			// set only when the view is inflated.
			if(position % 2 == 0){
				convertView.setPadding(20, 30, 10, 0);
			}else{
				convertView.setPadding(10, 30, 20, 0);
			}
			
			LinearLayout.LayoutParams layout;
			
			View split = convertView.findViewById(R.id.btn_edit_icon);
			layout = (LinearLayout.LayoutParams) split.getLayoutParams();
			layout.setMargins(15, 0, 10, 0);
			
			TextView btnEdit = (TextView) convertView.findViewById(R.id.btn_edit_text);
			btnEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			btnEdit.setText("编辑");
			layout = (LinearLayout.LayoutParams) btnEdit.getLayoutParams();
			layout.rightMargin = 15;
			
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			RelativeLayout.LayoutParams layout1 = (android.widget.RelativeLayout.LayoutParams) name.getLayoutParams();
			layout1.topMargin = 10;
			
			holder = new HashMap<String, View>();
			holder.put("videoPoster", convertView.findViewById(R.id.video_poster));
			holder.put("btnDelete", convertView.findViewById(R.id.btn_delete));
			holder.put("btnEdit", convertView.findViewById(R.id.btn_edit));
			holder.put("name", name);
			convertView.setTag(holder);
		}
		
		AlbumItem item = datas.get(position);
		
		// album cover
		final ImageView videoPoster = (ImageView) holder.get("videoPoster");
		final String url = Public._addParamsToImageUrl(item.getCover(), imgWidth, 0);
		// The URL tag records which image this view currently wants; the callback applies a bitmap
		// only while the tag still matches, so a recycled view doesn't show a cover from an
		// earlier position.
		videoPoster.setTag(url);
		Bitmap bmp = asyncImage.loadImage(url, new QLAsyncImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if(bitmap != null && url.equals(videoPoster.getTag())){
					videoPoster.setImageBitmap(bitmap);
				}
			}
		});
		// Without an immediate bitmap the loading placeholder is shown until the callback sets
		// one.
		if(bmp == null){
			videoPoster.setImageResource(R.drawable.img_nodata_loading_small);
		}
		
		// album name
		TextView name = (TextView) holder.get("name");
		name.setText(item.getName());
		
		// delete / edit buttons
		final ImageView btnDelete = (ImageView) holder.get("btnDelete");
		View btnEdit = holder.get("btnEdit");
		btnEdit.setOnClickListener(editClickListener);
		// The selected styling is rebuilt from deleteList on every bind, because a recycled view
		// still carries the previous cell's styling. INVISIBLE keeps each button's layout slot, so
		// the cell size doesn't change between modes.
		if(delete){
			if(deleteList.contains(position)){
				btnDelete.setImageResource(R.drawable.btn_media_self_video_btn_delete_selected);
				btnDelete.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_selected);
			}else{
				btnDelete.setImageResource(R.drawable.btn_media_self_video_btn_delete_unselected);
				btnDelete.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_unselected);
			}
			btnDelete.setVisibility(View.VISIBLE);
			btnEdit.setVisibility(View.INVISIBLE);
		}else{
			btnDelete.setVisibility(View.INVISIBLE);
			btnEdit.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Every edit button opens the edit screen with no extras, whichever album was tapped.
	 */
	private View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, MediaSelfEditActivity.class);
			context.startActivity(intent);
		}
	};
}
