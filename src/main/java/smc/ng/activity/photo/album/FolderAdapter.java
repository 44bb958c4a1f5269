/*
 * Builds the rows of the album folder list, one per PhotoFolder, each with a square thumbnail of
 * the folder's first path and its name. Thumbnails come from a NativeImageLoader passed in and
 * shared with the photo grid, and rows are recycled with their child views kept in a tag map.
 * Index 0 is expected to hold the all-images entry, which getAllPath skips.
 */
package smc.ng.activity.photo.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ng.custom.util.Listener;
import com.ng.custom.util.image.NativeImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import smc.ng.data.Public;
import smc.ng.fristvideo.R;

public class FolderAdapter extends BaseAdapter {

	private ArrayList<PhotoFolder> photoFolders;
	private Context context;
	private int imgWidth;
	private NativeImageLoader imageLoader;
	
	public FolderAdapter(Context context,NativeImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
		photoFolders = new ArrayList<PhotoFolder>();
		// The thumbnail side is a fifth of screen width, e.g. 216 px on a 1080 px screen.
		imgWidth = Public.getScreenWidthPixels(context)/5;
	}

	public void setPhotoFolders(ArrayList<PhotoFolder> photoFolders){
		// The list is held by reference, not copied, and the view is refreshed right away.
		this.photoFolders = photoFolders;
		notifyDataSetChanged();
	}
	
	/**
	 * 获取所有的图片路径
	 */
	public ArrayList<String> getAllPath(){
		ArrayList<String> paths = new ArrayList<String>();
		// Index 0 holds only the newest photo as the all-images cover, so the full list is
		// gathered from folders 1 and up.
		int size = photoFolders.size();
		//从1开始循环，跳过所有图片分组
		for(int i=1;i<size;i++){
			paths.addAll(photoFolders.get(i).getPaths());
		}
		return paths;
	}
	
	@Override
	public int getCount() {
		return photoFolders.size();
	}

	@Override
	public PhotoFolder getItem(int position) {
		return photoFolders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, View> views;
		// A new row is built when there is nothing to recycle or the recycled view lacks the tag
		// map; otherwise views is filled by the assignment inside the condition.
		if(convertView==null||(views=(HashMap<String, View>) convertView.getTag())==null){
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setPadding(20, 20, 20, 20);
			
			ImageView img = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth,imgWidth);
			img.setLayoutParams(params);
			linearLayout.addView(img);
			
			TextView title = new TextView(context);
			//set text
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
			title.setTextColor(Color.BLACK);
			//location
			title.setGravity(Gravity.CENTER_VERTICAL);
			title.setPadding(20, 0, 0, 0);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,imgWidth);
			title.setLayoutParams(params);
			linearLayout.addView(title);
			
			views = new HashMap<String, View>();
			views.put("img", img);
			views.put("title", title);

			convertView = linearLayout;
			convertView.setTag(views);
		}
		
		PhotoFolder photoFolder = photoFolders.get(position);
		
		final ImageView img = (ImageView) views.get("img");
		// The path is stored as the tag so a late callback can tell whether this recycled
		// ImageView still shows the same folder; on a mismatch the bitmap is dropped.
		img.setTag(photoFolder.getPaths().get(0));
		boolean loading = imageLoader.loadImage(photoFolder.getPaths().get(0), imgWidth, imgWidth,
				new Listener<String, Bitmap>() {
			@Override
			public void onCallBack(String path, Bitmap bitmap) {
				if(bitmap!=null&&path.equals(img.getTag())){
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img.setImageBitmap(bitmap);
				}
			}
		});
		// A true return from loadImage puts up the loading placeholder, which the callback later
		// replaces with the cropped bitmap.
		if(loading){
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setImageResource(R.drawable.img_nodata_loading_small);
		}
		
		((TextView) views.get("title")).setText(photoFolder.getFolderName());
		
		return convertView;
	}

}
