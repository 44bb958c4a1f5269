/*
 * Backs the reservation list, taking rows from ReserveManager when the user is logged in and using
 * an empty list otherwise. In delete mode each row shows a check icon, and clicking a row toggles
 * its position in deleteList. getDeleteIds maps those positions to reservation ids for the server
 * request, and delete() later removes the same positions locally. Row views are recycled with a
 * HashMap of their child views stored as the tag, and channel images load asynchronously through
 * the activity's shared QLAsyncImage.
 */
package smc.ng.activity.my.reserve;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import smc.ng.data.Public;
import smc.ng.data.manager.ReserveManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.ReserveInfo;
import smc.ng.fristvideo.R;

public class ReserveAdapter extends BaseAdapter {
	private Context context;
	private List<ReserveInfo> infos;
	private int imgWidth;
	private QLAsyncImage asyncImage;
	private boolean delete;
	private ArrayList<Integer> deleteList;

	public ReserveAdapter(Context context, QLAsyncImage asyncImage) {
		this.context = context;
		this.asyncImage = asyncImage;
		// When the user is not logged in the list is empty, so getCount is zero and the activity
		// shows its empty panel.
		if (UserManager.getInstance().isLogin()) {
			this.infos = ReserveManager.getInstance().getReserveList();
		} else {
			this.infos = new ArrayList<ReserveInfo>();
		}
		// Images are requested at a fifth of the screen width, for example 216 px on a 1080 px
		// screen.
		imgWidth = Public.getScreenWidthPixels(context) / 5;
		deleteList = new ArrayList<Integer>();
	}

	public void updateInfos() {
		if (UserManager.getInstance().isLogin()) {
			// Uses the same login rule as the constructor, and the activity calls it on resume
			// after playback.
			this.infos = ReserveManager.getInstance().getReserveList();
		} else {
			this.infos = new ArrayList<ReserveInfo>();
		}
		notifyDataSetChanged();
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		// Redraws every row so that the check icons appear or disappear and the row click handling
		// switches to match.
		this.delete = delete;
		notifyDataSetChanged();
	}

	public int[] getDeleteIds() {
		int[] ids = null;
		// Returns null rather than an empty array when nothing is selected. Ids come out in
		// selection order, so selecting positions 3 then 1 yields the ids of rows 3 and 1.
		if (!deleteList.isEmpty()) {
			ids = new int[deleteList.size()];
			for (int i = 0, size = deleteList.size(); i < size; i++) {
				ids[i] = infos.get(deleteList.get(i)).getId();
			}
		}
		return ids;
	}

	public void delete() {
		// 按位置从大到小删除，避免下标错位
		Collections.sort(deleteList, new Comparator<Integer>() {
			@Override
			public int compare(Integer object1, Integer object2) {
				// Subtracting second minus first sorts descending, so [1, 3] becomes [3, 1] and
				// removing row 3 leaves index 1 still pointing at the same row.
				return object2 - object1;
			}
		});
		for (int i = 0, size = deleteList.size(); i < size; i++) {
			// intValue() selects List.remove(int), which removes by index; passing the Integer
			// would call remove(Object) and search for an equal element instead.
			infos.remove(deleteList.get(i).intValue());
		}
		deleteList.clear();

		// Leaves edit mode and redraws the list.
		delete = false;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public ReserveInfo getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HashMap<String, View> tags = null;
		// A recycled view is reused only if its tag holds the child map, which the assignment
		// inside the condition fills; otherwise a fresh row is inflated and tagged.
		if (convertView == null || (tags = (HashMap<String, View>) convertView.getTag()) == null) {
			convertView = View.inflate(context, R.layout.item_reserve, null);
			convertView.setPadding(20, 20, 20, 20);

			final View btnDelete = convertView.findViewById(R.id.btn_delete);
			btnDelete.setPadding(0, 0, 20, 0);
			((LinearLayout.LayoutParams) convertView.findViewById(R.id.text_panel).getLayoutParams()).leftMargin = 30;

			TextView tvStationName = (TextView) convertView.findViewById(R.id.tv_station_name);
			tvStationName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);

			TextView programName = (TextView) convertView.findViewById(R.id.program_name);
			programName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);

			TextView playTime = (TextView) convertView.findViewById(R.id.play_time);
			playTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);

			tags = new HashMap<String, View>();
			tags.put("btnDelete", btnDelete);
			tags.put("img", convertView.findViewById(R.id.img));
			tags.put("tvStationName", tvStationName);
			tags.put("programName", programName);
			tags.put("playTime", playTime);

			convertView.setTag(tags);
		}

		final ReserveInfo info = infos.get(position);

		final ImageView btnDelete = (ImageView) tags.get("btnDelete");
		if (delete) {
			if (btnDelete.getVisibility() != View.VISIBLE) {
				btnDelete.setVisibility(View.VISIBLE);
			}
			// The icon reflects whether this position is already selected, so recycled rows show
			// the right state.
			if (deleteList.contains(position)) {
				btnDelete.setImageResource(R.drawable.my_choose);
			} else {
				btnDelete.setImageResource(R.drawable.my_choose_2);
			}
			// The listener captures this position and this row's icon, and each click toggles
			// membership and swaps the icon without redrawing the list.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (deleteList.contains(position)) {
						btnDelete.setImageResource(R.drawable.my_choose_2);
						// The cast to Integer makes this remove by value, not by index.
						deleteList.remove((Integer) position);
					} else {
						btnDelete.setImageResource(R.drawable.my_choose);
						deleteList.add(position);
					}
				}
			});
		} else {
			if (btnDelete.getVisibility() == View.VISIBLE) {
				btnDelete.setVisibility(View.GONE);
			}
			// Clears the clickable flag that setOnClickListener set in edit mode, so taps reach
			// the ListView's item click, which starts playback.
			convertView.setClickable(false);
		}

		final ImageView img = (ImageView) tags.get("img");
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// A placeholder is shown with FIT_CENTER until the bitmap arrives, and the loaded bitmap
		// is then stretched with FIT_XY.
		img.setImageResource(R.drawable.img_nodata_loading_small);
		final String url = Public._addParamsToImageUrl(info.getChannelimg(), imgWidth, 0);
		// Tagging the view with its url lets the callback skip the bitmap if this recycled row has
		// since been bound to another reservation's image.
		img.setTag(url);
		asyncImage.loadImage(url, new QLAsyncImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				if (imageBitmap != null && imageUrl.equals(url) && url.equals(img.getTag())) {
					img.setScaleType(ImageView.ScaleType.FIT_XY);
					img.setImageBitmap(imageBitmap);
				}
			}
		});

		((TextView) tags.get("tvStationName")).setText(info.getChannelname());
		((TextView) tags.get("programName")).setText(info.getReservecontent());
		((TextView) tags.get("playTime")).setText(info.getReservetime());

		return convertView;
	}
}
