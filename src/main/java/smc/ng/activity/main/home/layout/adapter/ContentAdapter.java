/*
 * Builds grid cells for a section's items, with layout and styling chosen by show mode. The
 * constructor fixes the image width from the mode and the corner offset from the screen width.
 * Each getView inflates a landscape or portrait item, sets margins, the hot marker, name and
 * synopsis, styles them by mode, then loads the cover at the chosen width.
 */
package smc.ng.activity.main.home.layout.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.view.proportion.ProportionImageView;

import smc.ng.data.Public;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.fristvideo.R;

/**
 * 栏目内容布局的适配器类
 */

public class ContentAdapter extends LayoutAdapter {
	private int type;
	private int headerNameColor;
	/**
	 * Half the screen width for modes 3 and 6, a third for 4, 8 and 11, and 0 for any other mode.
	 */
	private int imgWidth;
	/**
	 * 0.10625 of a tenth of the screen width: 1080 px gives 11.475, cut to 11. It is applied as a
	 * negative right margin so the corner marker sticks out past the image's edge.
	 */
	private int cornerOffset;

	public ContentAdapter(Context context, QLAsyncImage asyncImage, int type) {
		super(context, asyncImage);

		this.type = type;
		headerNameColor = Color.rgb(120, 79, 46); // 褐色
		cornerOffset = (int) (Public.getScreenWidthPixels(context) * 0.10625 / 10);

		switch (type) {
		case 3:
		case 6:
			imgWidth = Public.getScreenWidthPixels(context) / 2;
			break;
		case 4:
		case 8:
		case 11:
			imgWidth = Public.getScreenWidthPixels(context) / 3;
			break;
		default:
			break;
		}
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public SectionContentInfo getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SectionContentInfo info = infos.get(position);

		switch (type) {
		case 3:
		case 6:
			// A new view is inflated on every call and the recycled convertView is not reused;
			// modes 3 and 6 use the landscape item and 4, 8 and 11 the portrait one.
			convertView = View.inflate(context, R.layout.item_home_tab_layout_landscape, null);
			break;
		case 4:
		case 8:
		case 11:
			convertView = View.inflate(context, R.layout.item_home_tab_layout_portrait, null);
			break;
		default:
			break;
		}

		convertView.setPadding(0, 20, 0, 0);

		final ProportionImageView img = (ProportionImageView) convertView.findViewById(R.id.img);
		((RelativeLayout.LayoutParams) img.getLayoutParams()).rightMargin = 20;

		ImageView corner = (ImageView) convertView.findViewById(R.id.corner);
		((RelativeLayout.LayoutParams)corner.getLayoutParams()).rightMargin = -cornerOffset;
		// Only an isHot value of 1 sets the hot image; any other value leaves the corner as the
		// layout defines it.
		if(1 == info.getIsHot()) {
			corner.setImageResource(R.drawable.img_item_home_tab_style_video_list_hot);
		}

		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		((LinearLayout.LayoutParams) name.getLayoutParams()).setMargins(0, 10, 20, 0);
		name.setText(info.getShowName());

		TextView synopsis = (TextView) convertView.findViewById(R.id.synopsis);
		((LinearLayout.LayoutParams) synopsis.getLayoutParams()).setMargins(0, 0, 20, 0);
		synopsis.setText(info.getDescription());

		// Modes 3 and 4 give a brown name and a smaller synopsis, 6 and 11 a larger synopsis, and
		// mode 8 also passes a height proportion of 1 to the image.
		switch (type) {
		case 3:
		case 4:
			name.setTextColor(headerNameColor);
			synopsis.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
			break;
		case 6:
		case 11:
			synopsis.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			break;
		case 8:
			synopsis.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			img.setHeightProportion(1);
			break;
		default:
			break;
		}

		// Height 0 is passed with the width, the same pattern used for every cover in these
		// adapters.
		asyncImage.loadImage(Public._addParamsToImageUrl(info.getCover(), imgWidth, 0), new QLAsyncImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null) {
					img.setScaleType(ImageView.ScaleType.FIT_XY);
					img.setImageBitmap(bitmap);
				}
			}
		});

		return convertView;
	}
}
