/*
 * Binds section content items to list rows made of a cover image, a name and a synopsis, with the
 * image size and row weights chosen by showMode. The constructor fixes imgWidth from the screen
 * width, and that width is added to each cover URL. getView builds a row once, caches its child
 * views in a map set as the view's tag, and reuses them on recycled rows. Covers load
 * asynchronously through the shared QLAsyncImage while a placeholder shows. The fragment supplies
 * data through setDatas and reads it back for clicks and appends.
 */
package smc.ng.activity.main.home.section;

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
import com.ng.custom.view.proportion.ProportionImageView;

import java.util.HashMap;
import java.util.List;

import smc.ng.data.Public;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.fristvideo.R;

/**
 * @description:频道内容列表适配器
 */
public class SectionContentAdapter extends BaseAdapter {
	private Context context;
	private List<SectionContentInfo> datas;
	private QLAsyncImage asyncImage;
	/**
	 * One of the three SHOW_MODE values below; it picks both the requested image width and the row
	 * layout.
	 */
	private int showMode;
	private final int SHOW_MODE_FM = 17;
	private final int SHOW_MODE_LANDSCAPE = 18;
	private final int SHOW_MODE_PORTRAIT = 19;
	/** 列表项图片宽度，单位：像素 */
	private int imgWidth;

	public SectionContentAdapter(Context context, QLAsyncImage asyncImage,
			int showMode) {
		this.context = context;
		this.asyncImage = asyncImage;
		this.showMode = showMode;
		// Example on a 1080 px wide screen: FM gives 302 (302.4 truncated), landscape gives 410
		// and portrait gives 270. Any other mode leaves imgWidth at 0.
		switch (showMode) {
		case SHOW_MODE_FM:
			imgWidth = (int) (Public.getScreenWidthPixels(context) * 0.28);
			break;
		case SHOW_MODE_LANDSCAPE:
			imgWidth = (int) (Public.getScreenWidthPixels(context) * 0.38);
			break;
		case SHOW_MODE_PORTRAIT:
			imgWidth = (int) (Public.getScreenWidthPixels(context) * 0.25);
			break;
		}
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SectionContentInfo data = datas.get(position);
		HashMap<String, View> tags = null;
		// A recycled view without the tag map is treated as new and inflated again; the assignment
		// inside the condition fills tags when a view is reused.
		if (convertView == null
				|| (tags = (HashMap<String, View>) convertView.getTag()) == null) {
			// 没有复用缓存
			convertView = View.inflate(context, R.layout.item_home_section, null);
			convertView.setPadding(20, 30, 20, 30);
			ProportionImageView img = (ProportionImageView) convertView
					.findViewById(R.id.img);
			LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) convertView.findViewById(
					R.id.text_parent).getLayoutParams();
			// Image and text weights add up to 10, so the image takes 28%, 25% or 38% of the row,
			// matching the screen fractions used for imgWidth. Modes other than FM and portrait
			// fall to the 38% layout with a 0.5625 (16:9) proportion.
			switch (showMode) {
			case SHOW_MODE_FM:
				((LinearLayout.LayoutParams) img.getLayoutParams()).weight = 2.8f;
				img.setHeightProportion(1.0f);
				textParams.weight = 7.2f;
				break;
			case SHOW_MODE_PORTRAIT:
				((LinearLayout.LayoutParams) img.getLayoutParams()).weight = 2.5f;
				img.setHeightProportion(1.5f);
				textParams.weight = 7.5f;
				break;
			default:
				((LinearLayout.LayoutParams) img.getLayoutParams()).weight = 3.8f;
				img.setHeightProportion(0.5625f);
				textParams.weight = 6.2f;
				break;
			}
			img.setHeightProportionType(ProportionImageView.ProportionType.anotherBorder);
			textParams.leftMargin = 20;
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
			TextView synopsis = (TextView) convertView
					.findViewById(R.id.synopsis);
			synopsis.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Public.textSize_26pt);
			((LinearLayout.LayoutParams) synopsis.getLayoutParams()).topMargin = 10;
			tags = new HashMap<String, View>();
			tags.put("img", img);
			tags.put("name", name);
			tags.put("synopsis", synopsis);
			convertView.setTag(tags);
		}
		// 设置图片
		final ImageView img = (ImageView) tags.get("img");
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Each bind first resets the image to the placeholder, so a recycled row never shows the
		// previous item's cover.
		img.setImageResource(R.drawable.img_nodata_loading_small);
		final String url = Public._addParamsToImageUrl(data.getCover(), imgWidth, 0);
		// Tagging the image with its URL lets the callback check that the row still shows this
		// item.
		img.setTag(url);
		asyncImage.loadImage(url, new QLAsyncImage.ImageCallback() {

			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				// A late load for a row that has since been rebound to another URL fails the tag
				// check and is dropped; a null bitmap keeps the placeholder.
				if (imageBitmap != null && url.equals(img.getTag())) {
					img.setScaleType(ImageView.ScaleType.FIT_XY);
					img.setImageBitmap(imageBitmap);
				}
			}
		});
		((TextView) tags.get("name")).setText(data.getName());
		((TextView) tags.get("synopsis")).setText(data.getDescription());
		return convertView;
	}

	public List<SectionContentInfo> getDatas() {
		return datas;
	}

	/**
	 * Replaces the list reference; callers notify the adapter themselves.
	 */
	public void setDatas(List<SectionContentInfo> datas) {
		this.datas = datas;
	}
}
