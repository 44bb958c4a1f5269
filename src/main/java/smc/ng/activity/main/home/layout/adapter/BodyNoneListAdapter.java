/*
 * Drives a fixed set of views built by the caller instead of rows made by a list. The caller
 * registers each slot in order with addView; notifyDataSetChanged then copies the first items, up
 * to five, into those slots. getCount returns 0 and getView hands back convertView unchanged, so
 * this adapter supplies no rows of its own.
 */
package smc.ng.activity.main.home.layout.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;

import java.util.ArrayList;

import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.SectionContentInfo;

/** 层式布局中固定视图的栏目内容适配器 **/

public class BodyNoneListAdapter extends LayoutAdapter {

	/**
	 * Three parallel lists: the same index in each belongs to one slot.
	 */
	private ArrayList<ImageView> imgs;
	private ArrayList<TextView> names;
	private ArrayList<TextView> synopsies;

	public BodyNoneListAdapter(Context context, QLAsyncImage asyncImage) {
		super(context, asyncImage);

		imgs = new ArrayList<ImageView>();
		names = new ArrayList<TextView>();
		synopsies = new ArrayList<TextView>();
	}

	public void addView(View view, final ImageView img, TextView name, TextView synopsis) {
		// The slot number is the registration order, so the first view added shows item 0.
		final int index = imgs.size();
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is read at click time, so clicks use the latest data, and a slot with
				// no item behind it does nothing.
				if (index < infos.size()) {
					SectionContentInfo info = infos.get(index);
					PlayerManager.play(context, info.getType(), info.getSectionId(), info.getId());
				}
			}
		});

		imgs.add(img);
		names.add(name);
		synopsies.add(synopsis);
	}

	@Override
	public void notifyDataSetChanged() {
		// At most five items are shown; with 3 items only slots 0 to 2 change. At least that many
		// slots must be registered, or imgs.get throws.
		int count = Math.min(infos.size(), 5);
		int imgWidth = Public.getScreenWidthPixels(context) / 2;

		// 第一项使用cover2，其余使用cover
		for (int index = 0; index < count; index++) {
			SectionContentInfo info = infos.get(index);

			final ImageView img = imgs.get(index);
			// Slot 0 loads cover2 and the other slots load cover, all at half the screen width.
			asyncImage.loadImage(Public._addParamsToImageUrl(0 == index ? info.getCover2() : info.getCover(), imgWidth, 0), new QLAsyncImage.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if (bitmap != null) {
						img.setScaleType(ImageView.ScaleType.FIT_XY);
						img.setImageBitmap(bitmap);
					}
				}
			});
			
			names.get(index).setText(info.getShowName());
			synopsies.get(index).setText(info.getDescription());
		}
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
