/*
 * Feeds the album grid with one square image cell per path, loading thumbnails through the shared
 * NativeImageLoader. Cells are recycled and matched to late loads by their path tag, as in the
 * folder list.
 */
package smc.ng.activity.photo.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ng.custom.util.Listener;
import com.ng.custom.util.image.NativeImageLoader;
import com.ng.custom.view.proportion.ProportionImageView;

import java.util.ArrayList;

import smc.ng.data.Public;
import smc.ng.fristvideo.R;

public class PhotoAdapter extends BaseAdapter {

	private ArrayList<String> paths;
	private Context context;
	private int imgWidth;
	private NativeImageLoader imageLoader;
	
	public PhotoAdapter(Context context,NativeImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
		paths = new ArrayList<String>();
		// Thumbnails are requested at a third of screen width, 360 px on a 1080 px screen.
		imgWidth = Public.getScreenWidthPixels(context)/3;
	}

	public void setPaths(ArrayList<String> paths){
		// The list is held by reference and the grid is refreshed at once.
		this.paths = paths;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public String getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			ProportionImageView img = new ProportionImageView(context);
			// Width fills the grid column; height is left at 0 here and set through the proportion
			// calls below.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,0);
			img.setLayoutParams(params);
			img.setHeightProportion(1);
			img.setHeightProportionType(ProportionImageView.ProportionType.anotherBorder);
			convertView = img;
		}

		final ImageView img = (ImageView)convertView;
		img.setTag(paths.get(position));
		boolean loading = imageLoader.loadImage(paths.get(position), imgWidth, imgWidth,
				new Listener<String, Bitmap>() {
			@Override
			public void onCallBack(String path, Bitmap bitmap) {
				// The bitmap is applied only if the cell has not been reused for another path in
				// the meantime.
				if(bitmap!=null&&path.equals(img.getTag())){
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img.setImageBitmap(bitmap);
				}
			}
		});
		if(loading){
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setImageResource(R.drawable.img_nodata_loading_small);
		}
		return convertView;
	}

}
