/*
 * Builds the cells of the publishing grid in code: each cell is a vertical layout holding a square
 * icon with a centered label beneath it. The constructor reads the texts and icon resources once
 * from two resource arrays. Views are recycled through a tag map that holds the icon and the
 * label, so only the image and text are rebound for each position.
 */
package smc.ng.activity.main.publish;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import smc.ng.data.Public;
import smc.ng.fristvideo.R;

public class PublishAdapter extends BaseAdapter {
	private Context context;
	private String[] publishName;
	private ArrayList<Integer> publishIcon;
	private int viewWidth;

	public PublishAdapter(Context context, int viewWidth) {
		this.context = context;
		this.viewWidth = viewWidth;

		publishName = context.getResources().getStringArray(R.array.publish_name);
		publishIcon = new ArrayList<Integer>();
		// The icon array is a typed array of drawable references, and a missing entry yields id 0;
		// recycle releases the typed array once the ids are copied.
		TypedArray ta = context.getResources().obtainTypedArray(R.array.publish_icon);
		for (int i = 0; i < ta.length(); i++) {
			publishIcon.add(ta.getResourceId(i, 0));
		}
		ta.recycle();
	}

	@Override
	public int getCount() {
		return 3;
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
		@SuppressWarnings("unchecked")
		HashMap<String, View> hashMap = convertView == null ? null : (HashMap<String, View>) convertView.getTag();
		if (hashMap == null) {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			// With the two columns the activity sets, odd positions are the right column, so their
			// cell content aligns right.
			if (1 == position % 2) {
				layout.setGravity(Gravity.RIGHT);
			}
			ImageView img = new ImageView(context);
			img.setScaleType(ScaleType.FIT_XY);
			// viewWidth sets both sides of the icon and also the label width, so the label lines
			// up under the icon.
			img.setLayoutParams(new LayoutParams(viewWidth, viewWidth));
			layout.addView(img);
			TextView name = new TextView(context);
			name.setLayoutParams(new LayoutParams(viewWidth, LayoutParams.WRAP_CONTENT));
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			name.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			name.setTextColor(Color.rgb(51, 51, 51));
			layout.addView(name);

			hashMap = new HashMap<String, View>();
			hashMap.put("icon", img);
			hashMap.put("name", name);
			layout.setTag(hashMap);
			convertView = layout;
		}

		((ImageView) hashMap.get("icon")).setImageResource(publishIcon.get(position));
		((TextView) hashMap.get("name")).setText(publishName[position]);

		return convertView;
	}
}
