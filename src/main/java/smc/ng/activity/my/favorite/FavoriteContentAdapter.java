/*
 * Backs one tab of the favorites pager with a list of favorite items. The list is filled from the
 * favorites manager by tab index, and it is empty when no user is logged in. The adapter also
 * keeps the selection state for deletion: deletePosition toggles a row index in deleteList,
 * getDeleteIds maps those indices to item ids for the delete request, and delete removes the same
 * rows locally once the request succeeds. Rows load their thumbnails asynchronously through the
 * shared image loader and show a selection badge only while delete mode is on.
 */
package smc.ng.activity.my.favorite;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.image.QLAsyncImage.ImageCallback;
import com.ng.custom.view.proportion.ProportionImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import smc.ng.data.Public;
import smc.ng.data.manager.FavoriteManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.fristvideo.R;

public class FavoriteContentAdapter extends BaseAdapter {
	private Context context;
	private QLAsyncImage asyncImage;
	private int imgWidth;
	/**
	 * Tab index of this page, not a row position; getView's parameter of the same name shadows it.
	 */
	private int position;
	private List<FavoriteInfo> infos;
	private boolean delete;
	/**
	 * Row indices into infos that were picked for deletion, in the order they were tapped.
	 */
	private ArrayList<Integer> deleteList;

	public FavoriteContentAdapter(Context context, QLAsyncImage asyncImage, int position) {
		this.context = context;
		this.asyncImage = asyncImage;
		this.position = position;
		updateInfos();

		imgWidth = (int) (Public.getScreenWidthPixels(context) / 2.5);
		deleteList = new ArrayList<Integer>();
	}

	public void updateInfos() {
		// Only a reload after construction notifies observers, because the first call runs from
		// the constructor before the adapter is in use.
		boolean notify = infos == null ? false : true;

		if (UserManager.getInstance().isLogin()) {
			// Tab 0 merges three favorite categories, tab 1 merges two and tab 2 uses one, in the
			// order they are fetched.
			switch (position) {
			case 0:
				infos = FavoriteManager.getInstance().getFavoriteList(111);
				infos.addAll(FavoriteManager.getInstance().getFavoriteList(1));
				infos.addAll(FavoriteManager.getInstance().getFavoriteList(1113));
				break;
			case 1:
				infos = FavoriteManager.getInstance().getFavoriteList(112);
				infos.addAll(FavoriteManager.getInstance().getFavoriteList(2));
				break;
			case 2:
				infos = FavoriteManager.getInstance().getFavoriteList(4);
				break;
			}
		} else {
			infos = new ArrayList<FavoriteInfo>();
		}
		if (notify) {
			notifyDataSetChanged();
		}
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
		notifyDataSetChanged();

		// Leaving delete mode discards any picked rows.
		if (!delete) {
			deleteList.clear();
		}
	}

	public void deletePosition(int position, ImageView btnDelete) {
		if (deleteList.contains(position)) {
			btnDelete.setImageResource(R.drawable.btn_media_self_video_btn_delete_unselected);
			btnDelete.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_unselected);
			// The Integer cast makes remove drop the matching value rather than the element at
			// that index.
			deleteList.remove((Integer) position);
		} else {
			btnDelete.setImageResource(R.drawable.btn_media_self_video_btn_delete_selected);
			btnDelete.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_selected);
			deleteList.add((Integer) position);
		}
	}

	public int[] getDeleteIds() {
		int[] deleteIds;

		// Returns null, not an empty array, when nothing is picked.
		if (deleteList.isEmpty()) {
			deleteIds = null;
		} else {
			int size = deleteList.size();
			deleteIds = new int[size];
			for (int i = 0; i < size; i++) {
				deleteIds[i] = infos.get(deleteList.get(i)).getId();
			}
		}

		return deleteIds;
	}

	public void delete() {
		// Rows are removed from the highest index down so that earlier removals don't shift later
		// targets. Picks [1, 3] remove row 3 and then row 1, whereas ascending order would remove
		// row 1 and then hit the item that moved from index 4 to index 3.
		Collections.sort(deleteList, new Comparator<Integer>() {

			@Override
			public int compare(Integer lhs, Integer rhs) {
				return rhs - lhs;
			}
		});

		int size = deleteList.size();
		for (int i = 0; i < size; i++) {
			// intValue makes this a removal by index.
			infos.remove(deleteList.get(i).intValue());
		}
		deleteList.clear();
		delete = false;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public FavoriteInfo getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, View> hashMap = convertView == null ? null : (HashMap<String, View>) convertView.getTag();
		if (hashMap == null) {
			convertView = View.inflate(context, R.layout.item_favorite, null);

			ProportionImageView img = (ProportionImageView) convertView.findViewById(R.id.img);
			// Tab 1 sets a height proportion of 1 on its thumbnails.
			if (1 == this.position) {
				img.setHeightProportion(1);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);

			hashMap = new HashMap<String, View>();
			hashMap.put("img", img);
			hashMap.put("name", name);
			convertView.setTag(hashMap);
		}

		FavoriteInfo info = infos.get(position);

		final ImageView img = (ImageView) hashMap.get("img");
		// The request URL, built from the content image and imgWidth (432 px on a 1080 px screen),
		// is stored as the image tag. The callback applies a bitmap only when its URL still
		// matches the tag, so a recycled row doesn't show another row's image.
		img.setTag(Public._addParamsToImageUrl(info.getContentImg(), imgWidth, 0));
		Bitmap bitmap = asyncImage.loadImage(img.getTag().toString(), new ImageCallback() {

			@Override
			public void imageLoaded(Bitmap bitmap, String URL) {
				if (bitmap != null && URL.equals(img.getTag().toString())) {
					img.setScaleType(ScaleType.CENTER_CROP);
					img.setImageBitmap(bitmap);
				}
			}
		});
		// Without an immediate bitmap the row shows a fitted placeholder, and a bitmap delivered
		// later switches the image to center-crop.
		if (bitmap == null) {
			img.setScaleType(ScaleType.FIT_CENTER);
			img.setImageResource(R.drawable.img_nodata_loading_small);
		}

		final ImageView btnDelete = (ImageView) convertView.findViewById(R.id.btn_delete);
		// Badges show only in delete mode, and picked rows get the selected image and background.
		if (delete) {
			if (deleteList.contains(position)) {
				btnDelete.setImageResource(R.drawable.btn_media_self_video_btn_delete_selected);
				btnDelete.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_selected);
			} else {
				btnDelete.setImageResource(R.drawable.btn_media_self_video_btn_delete_unselected);
				btnDelete.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_unselected);
			}
			btnDelete.setVisibility(View.VISIBLE);
		} else {
			btnDelete.setVisibility(View.INVISIBLE);
		}

		((TextView) hashMap.get("name")).setText(info.getContentName());

		return convertView;
	}
}
