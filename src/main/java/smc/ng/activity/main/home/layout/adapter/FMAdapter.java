/*
 * Builds each row of a numbered list entirely in code, with no item layout file. Each row has a
 * left column holding a one-pixel vertical line and a numbered badge, followed by text. The first
 * row also carries a square cover and shows both name and description, while later rows show the
 * name alone. The last row is wrapped in an extra vertical layout that adds a bottom line. All
 * sizes are derived from the screen width in the constructor, and each getView call builds a fresh
 * tree without reusing convertView. A single-item list takes both the first-row and the last-row
 * paths.
 */
package smc.ng.activity.main.home.layout.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;

import smc.ng.data.Public;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.fristvideo.R;

/** 栏目内容布局的适配器类 **/

public class FMAdapter extends LayoutAdapter{
	/**
	 * 5.5 percent of the screen width; 1080 px gives 59.4, cut to 59.
	 */
	private int serialSide; // 序号的边长
	private int serialColor;
	
	/**
	 * 15.6 percent of the screen width; 1080 px gives 168.48, cut to 168.
	 */
	private int imgSide; // 第一个的内容的显示尺寸
	
	private int borderColor;
	private int nameColor;
	private int synopsisColor;
	
	public FMAdapter(Context context, QLAsyncImage asyncImage) {
		super(context, asyncImage);
		
		serialColor = Color.rgb(120, 79, 46); // 褐色
		
		borderColor = context.getResources().getColor(R.color.app_style);
		nameColor = Color.rgb(69, 69, 69);
		synopsisColor = Color.rgb(169, 169, 169);
		
		// Width is read from display metrics, not from the Public helper that the other adapters
		// use.
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		serialSide = (int)(screenWidth * 0.055);
		imgSide = (int)(screenWidth * 0.156);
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SectionContentInfo info = infos.get(position);
		
		// 根布局
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.HORIZONTAL);
		
		// 序号布局
		RelativeLayout left = new RelativeLayout(context);
		// The column wraps the badge's width and fills the row's height, so the line inside it
		// spans the whole row.
		left.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(left);

		TextView border = new TextView(context); // 序号布局前面的线条
		// One pixel wide and centred horizontally, so the line runs down through the middle of the
		// badge.
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
		rParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		border.setLayoutParams(rParams);
		border.setBackgroundColor(borderColor);
		left.addView(border);
		
		TextView serial = new TextView(context);
		RelativeLayout.LayoutParams rParams1 = new RelativeLayout.LayoutParams(serialSide, serialSide);
		// In the taller first row the badge sits in the vertical centre; in other rows it sits 30
		// px from the top, matching the text panel's 30 px top margin so the number lines up with
		// the name.
		if (0 == position) {
			rParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else {
			rParams1.topMargin = 30;
		}
				
		serial.setLayoutParams(rParams1);
		serial.setBackgroundResource(R.drawable.img_home_tab_layout_body_fm_list_single);
		serial.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_18pt);
		serial.setTextColor(serialColor);
		serial.setGravity(Gravity.CENTER);
		// Numbers are one-based: position 0 shows 1.
		serial.setText(String.valueOf(position+1));
		left.addView(serial);
		
		if (0 == position) {
			final ImageView img = new ImageView(context);
			// A placeholder with CENTER_INSIDE shows until the cover arrives, after which the
			// image switches to FIT_XY.
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setImageResource(R.drawable.img_nodata_loading_small); // 设置默认的封面图片
			img.setBackgroundColor(Color.rgb(249, 249, 249));
			
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(imgSide, imgSide);
			lParams.setMargins(15, 30, 15, 10);
			img.setLayoutParams(lParams);
			root.addView(img);
			
			// The cover is requested as a square of imgSide on both sides, matching the view's
			// size.
			asyncImage.loadImage(Public._addParamsToImageUrl(info.getCover(), imgSide, imgSide), new QLAsyncImage.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if (bitmap != null) {
						img.setScaleType(ImageView.ScaleType.FIT_XY);
						img.setImageBitmap(bitmap);
					}
				}
			});

			LinearLayout textPanel = new LinearLayout(context);
			// Zero width with weight 1 lets the text panel take all the row width left after the
			// badge and the image.
			textPanel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
			textPanel.setOrientation(LinearLayout.VERTICAL);
			textPanel.setGravity(Gravity.CENTER_VERTICAL); 	// 上下居中
			root.addView(textPanel);
			 
			TextView name = new TextView(context);
			name.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			name.setSingleLine(true);
			name.setEllipsize(TextUtils.TruncateAt.END);
			name.setTextColor(nameColor);
			name.setText(info.getShowName());
			textPanel.addView(name);
			
			TextView synopsis = new TextView(context);
			synopsis.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			synopsis.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			synopsis.setTextColor(synopsisColor);
			synopsis.setSingleLine(true);
			synopsis.setEllipsize(TextUtils.TruncateAt.END);
			synopsis.setText(info.getDescription());
			textPanel.addView(synopsis);
		} else {
			LinearLayout textPanel = new LinearLayout(context);
			
			// The panel height equals the badge side, so the vertically centred name lines up with
			// the number beside it.
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0, serialSide, 1.0f);
			// The last row gets a 40 px bottom margin instead of 10, leaving room above the bottom
			// line.
			if ((infos.size() - 1) == position) {
				lParams.setMargins(15, 30, 0, 40);
			} else {
				lParams.setMargins(15, 30, 0, 10);
			}
			textPanel.setLayoutParams(lParams);
			textPanel.setOrientation(LinearLayout.VERTICAL);
			textPanel.setGravity(Gravity.CENTER_VERTICAL); 	// 上下居中
			root.addView(textPanel);
			 
			TextView name = new TextView(context);
			name.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			name.setTextColor(nameColor);
			name.setSingleLine(true);
			name.setEllipsize(TextUtils.TruncateAt.END);
			name.setText(info.getShowName());
			textPanel.addView(name);
		}

		// The list sees the wrapper as the row, so the AbsListView params go on the wrapper and
		// root gets plain params inside it.
		if ((infos.size() - 1) == position) {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.addView(root);
			
			TextView border1 = new TextView(context); // 最后一项底部的线条
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			// Starting the line half a badge in (29 px for a 59 px badge) places it at the
			// vertical line, which sits in the middle of the badge-wide column.
			lParams.leftMargin = serialSide / 2;
			border1.setLayoutParams(lParams);
			border1.setBackgroundColor(borderColor);
			layout.addView(border1);
			
			return layout;
		} else {
			// Rows other than the last go straight to the list, so root itself carries the
			// AbsListView params.
			root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			return root;
		}
	}
}
