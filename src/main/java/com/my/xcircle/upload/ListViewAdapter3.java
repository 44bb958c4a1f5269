/*
 * Binds a list of Audio records to item_upload rows, showing a formatted duration and a title.
 * Tapping a row opens MediaSelfEditActivity with the file's path. getView reuses recycled rows
 * through ViewHolder and turns the millisecond duration into text with getTimeLengthString. Taps
 * pass through compareLimitSize, so only files under 5 MiB are opened and larger ones show a short
 * toast saying the file is too large and should be uploaded from a PC.
 */
package com.my.xcircle.upload;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.my.xcircle.R;
import com.my.xcircle.lib.proportion.ProportionRelativeLayout;

import java.util.List;

import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.data.AppConfig;

/**
 * 自定义的ListView Adapter
 */
public class ListViewAdapter3 extends BaseAdapter {

	private List<Audio> dataList;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	int count = 0;
	Context context;

	public ListViewAdapter3(Context context, List<Audio> dataList) {
		this.context = context;
		this.dataList = dataList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Caches the row's child views; getView stores it in the row's tag and reads it back when a
	 * row is reused.
	 */
	public static class ViewHolder {
		ImageView img;
		TextView iv_title, iv;
		ProportionRelativeLayout layout1;
	}

	/**
	 * True only when size is strictly below 5 * 1024 * 1024 = 5242880 bytes; exactly 5242880 is
	 * rejected.
	 */
	final boolean compareLimitSize(long size) {
		long imgSize = 5 * 1024 * 1024;
		boolean isSize = true;
		if (size < imgSize) {
			isSize = true;
		} else {
			isSize = false;
		}
		return isSize;
	}

	/**
	 * Turns seconds into MM:SS below an hour and HH:MM:SS from an hour up, padding parts under 10.
	 * For example 59 gives "00:59", 600 gives m=10, n=0 and "10:00", and 3661 gives h=1, m=1, n=1
	 * and "01:01:01".
	 */
	final String getTimeLengthString(int timelength) {
		String hour = "00";
		String minute = "00";
		String second = "00";
		String length = "00:00";
		int m = 0;
		int h = 0;
		int n = 0;
		// h holds whole hours, and the remainder n is split into minutes m and seconds n.
		h = timelength / 3600;
		n = timelength % 3600;
		m = n / 60;
		n = n % 60;
		if (h == 0) { // 如果小时为零
			if (m == 0) { // 如果分钟为零
				if (n < 10) {
					second = "0" + n;
					length = "00:" + second;
				} else {
					second = n + "";
					length = "00:" + second;
				}
			} else { // 如果分钟不为零
				if (m < 10) {
					minute = "0" + m;
					if (n < 10) {
						second = "0" + n;
						length = minute + ":" + second;
					} else {
						second = n + "";
						length = minute + ":" + second;
					}
				} else {
					minute = m + "";
					if (n < 10) {
						second = "0" + n;
						length = minute + ":" + second;
					} else {
						second = n + "";
						length = minute + ":" + second;
					}
				}
				if (n < 10) {
					second = "0" + n;
					length = minute + ":" + second;
				} else {
					second = n + "";
					length = minute + ":" + second;
				}
			}
		} else { // 如果小时不为零
			// Only hours below 10 are padded, so 360000 seconds prints "100:00:00".
			if (h < 10) {
				hour = "0" + h;
				if (m == 0) { // 如果分钟为零
					if (n < 10) {
						second = "0" + n;
						length = hour + ":00:" + second;
					} else {
						second = n + "";
						length = hour + ":00:" + second;
					}
				} else { // 如果分钟不为零
					if (m < 10) {
						minute = "0" + m;
						if (n < 10) {
							second = "0" + n;
							length = hour + ":" + minute + ":" + second;
						} else {
							second = n + "";
							length = hour + ":" + minute + ":" + second;
						}
					} else {
						minute = m + "";
						if (n < 10) {
							second = "0" + n;
							length = hour + ":" + minute + ":" + second;
						} else {
							second = n + "";
							length = hour + ":" + minute + ":" + second;
						}
					}
				}
			} else {
				hour = h + "";
				if (m == 0) { // 如果分钟为零
					if (n < 10) {
						second = "0" + n;
						length = hour + ":00:" + second;
					} else {
						second = n + "";
						length = hour + ":00:" + second;
					}
				} else { // 如果分钟不为零
					if (m < 10) {
						minute = "0" + m;
						if (n < 10) {
							second = "0" + n;
							length = hour + ":" + minute + ":" + second;
						} else {
							second = n + "";
							length = hour + ":" + minute + ":" + second;
						}
					} else {
						minute = m + "";
						if (n < 10) {
							second = "0" + n;
							length = hour + ":" + minute + ":" + second;
						} else {
							second = n + "";
							length = hour + ":" + minute + ":" + second;
						}
					}
				}
			}
		}
		return length;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated and its holder built only when no recycled view is passed in.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_upload, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.iv_uploadpic);
			holder.iv = (TextView) convertView.findViewById(R.id.iv_timelength);
			holder.iv_title = (TextView) convertView.findViewById(R.id.iv_title);
			holder.layout1 = (ProportionRelativeLayout) convertView.findViewById(R.id.layout1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Audio audio = dataList.get(position);

		if (!TextUtils.isEmpty((audio.getDuration() + "").trim())) {
			// Duration is taken as milliseconds, so 90000 becomes 90 seconds and shows "01:30".
			holder.iv.setText(getTimeLengthString(audio.getDuration() / 1000));
			holder.iv.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSize);
		}
		// The title is written only when non-empty, so a recycled row whose audio has no title
		// keeps its earlier title.
		if (!TextUtils.isEmpty(audio.getTitle())) {
			holder.iv_title.setText(audio.getTitle());
			holder.iv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSize);
		}
		// The listener is replaced on each bind so it captures this position's audio.
		holder.layout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (compareLimitSize(audio.getSize())) {
					// 如果小于5M
					Intent intent = new Intent(context, MediaSelfEditActivity.class);
					// The edit screen receives the audio's path under KEY_PATH.
					intent.putExtra(MediaSelfEditActivity.KEY_PATH, audio.getPath());
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "文件过大，请用PC端上传", Toast.LENGTH_SHORT).show();
				}

			}

		});
		return convertView;
	}

}
