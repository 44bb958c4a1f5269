/*
 * Builds the related-recommendation section of the portrait player. It has a grid whose column
 * count and row layout depend on the current video type, plus a load-more label. The adapter draws
 * either a live-channel row or a video tile from the recommend data's content list, and tapping an
 * item passes its section id, type and id to the activity's resetData. The label asks the
 * recommend data for more pages, and the listener registered on that data rewrites the label,
 * hides it at the maximum and refreshes the grid.
 */
package smc.ng.activity.player.portrait;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ng.custom.util.Listener;
import com.ng.custom.util.image.QLAsyncImage.ImageCallback;
import com.ng.custom.view.gridview.QLGridView;
import com.ng.custom.view.proportion.ProportionImageView;
import com.ng.custom.view.textview.MarqueeTextView;

import java.util.Date;
import java.util.List;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.data.RecommendData.ContentData;
import smc.ng.data.Public;
import smc.ng.fristvideo.R;

public class RecommendPanel {

	private VideoPlayerActivity activity;
	private QLGridView recommendList;
	private TextView recommendMore;
	private RecommendAdapter adapter;

	private int progressBarHeight;
	private int imgWidth;

	/**
	 * activity must be stored before initView, which reads it throughout. The bar height is one
	 * percent of the screen width truncated to an int, so 1080 px gives 10.
	 */
	public RecommendPanel(VideoPlayerActivity activity, View view) {
		this.activity = activity;
		this.progressBarHeight = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.01);

		initView(view);

		// A third of the screen width, passed as the width argument whenever an image URL is built
		// for a row.
		imgWidth = Public.getScreenWidthPixels(activity) / 3;
	}

	private void initView(View view) {
		((LayoutParams) view.findViewById(R.id.recommend_panel).getLayoutParams()).topMargin = 20;

		TextView text = (TextView) view.findViewById(R.id.recommend_text);
		text.setText("相关推荐");
		text.setPadding(20, 30, 0, 0);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.getTextSize(activity, 0.045f));

		// The adapter keeps the list object it is given, so it shows whatever that list holds when
		// notifyDataSetChanged runs.
		adapter = new RecommendAdapter(activity.getVideoInfo().getRecommendData().getContentDatas());

		recommendList = (QLGridView) view.findViewById(R.id.recommend_list);
		// Type 4 gets a single column and the listed types get two columns. Any other type keeps
		// the column count and padding the layout defines.
		switch (activity.getVideoInfo().getVideoType()) {
		case 4:
			recommendList.setNumColumns(1);
			recommendList.setPadding(0, 20, 0, 0);
			break;
		case 1:
		case 2:
		case 3:
		case 111:
		case 112:
		case 115:
		case 1113:
			recommendList.setNumColumns(2);
			recommendList.setPadding(10, 10, 10, 30);
			break;
		}
		recommendList.setAdapter(adapter);
		recommendList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index the adapter's list directly, so a click maps to the same item
				// the row was drawn from.
				ContentData data = adapter.datas.get(position);
				activity.resetData(data.getSectionId(), data.getType(), data.getId());
			}
		});

		recommendMore = (TextView) view.findViewById(R.id.recommend_more);
		recommendMore.setPadding(0, 20, 0, 20);
		recommendMore.setText("努力加载中...");
		recommendMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.getTextSize(activity, 0.036f));
		recommendMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once everything is loaded the tap does nothing, and the label keeps the text the
				// listener last set.
				if (!activity.getVideoInfo().getRecommendData().isLoadAll()) {
					activity.getVideoInfo().getRecommendData().loadMore(activity);
					recommendMore.setText("努力加载中...");
				}
			}
		});

		activity.getVideoInfo().getRecommendData().addLoadMoreListener(new Listener<Boolean, Boolean>() {

			@Override
			public void onCallBack(Boolean status, Boolean reply) {
				// status chooses between the end-of-data text and the more text. reply is checked
				// afterward, so a false reply's error text overrides either one.
				if (!status) {
					recommendMore.setText("已无更多数据");
				} else {
					recommendMore.setText("+更多");
				}
				if (!reply) {
					recommendMore.setText("呀，东西去哪儿了？等会儿刷新就来");
				}
				// Visibility follows isMax alone, independent of the two flags, so the label can
				// be hidden even while its text offers more.
				if (activity.getVideoInfo().getRecommendData().isMax()) {
					recommendMore.setVisibility(View.GONE);
				} else {
					recommendMore.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void updateVideoInfo() {
		activity.getVideoInfo().getRecommendData().getDatas(activity, 0);
	}

	/**
	 * Rows are inflated fresh on each call. The video type is read at draw time, so type 4 gets
	 * live-channel rows and every other type gets video tiles.
	 */
	private class RecommendAdapter extends BaseAdapter {

		private List<ContentData> datas;

		public RecommendAdapter(List<ContentData> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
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
			View view;
			switch (activity.getVideoInfo().getVideoType()) {
			case 4:
				view = getLiveView(position, convertView);
				break;
			default:
				view = getVideoView(position, convertView);
				break;
			}
			return view;
		}

		private View getLiveView(int position, View convertView) {
			ContentData data = datas.get(position);
			View view = View.inflate(activity, R.layout.item_live_channel, null);
			view.findViewById(R.id.padding).setPadding(20, 20, 20, 20);

			// Shared by both image callbacks below. Once the screenshot has loaded it is set, and
			// it stops the channel logo from being copied into the screenshot slot.
			final IsObtain isObtain = new IsObtain();
			final ProportionImageView screenshot = (ProportionImageView) view.findViewById(R.id.screenshot);
			screenshot.setScaleType(ScaleType.FIT_CENTER);
			screenshot.setImageResource(R.drawable.img_nodata_loading_small);
			final String screenshotUrl = Public.addParamsToImageUrl(data.getVerticalPic(), imgWidth, 0);
			activity.getAsyncImage().loadImage(screenshotUrl, new ImageCallback() {

				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					// The URL comparison ignores bitmaps delivered for a different request. On a
					// null bitmap the loading placeholder stays.
					if (bitmap != null && imageUrl.equals(screenshotUrl)) {
						screenshot.setScaleType(ScaleType.FIT_XY);
						screenshot.setImageBitmap(bitmap);
						isObtain.obtain = true;
					}
				}
			});
			// 频道图
			final ProportionImageView icon = (ProportionImageView) view.findViewById(R.id.icon);
			icon.setScaleType(ScaleType.FIT_CENTER);
			icon.setImageResource(R.drawable.img_nodata_loading_small);
			final String logoUrl = Public.addParamsToImageUrl(data.getHorizontalPic(), imgWidth, 0);
			activity.getAsyncImage().loadImage(logoUrl, new ImageCallback() {

				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if (bitmap != null && imageUrl.equals(logoUrl)) {
						icon.setScaleType(ScaleType.FIT_XY);
						icon.setImageBitmap(bitmap);
						// Until the screenshot has loaded, the logo also fills its slot. A
						// screenshot arriving later still replaces it, because its callback does
						// not check the flag.
						if (!isObtain.obtain) {
							screenshot.setScaleType(ScaleType.FIT_XY);
							screenshot.setImageBitmap(bitmap);
						}
					} else {
						// A null or mismatched logo load puts the placeholder back in the icon.
						icon.setScaleType(ScaleType.FIT_CENTER);
						icon.setImageResource(R.drawable.img_nodata_loading_small);
					}
				}
			});
			// 频道名称
			TextView channel_name = (TextView) view.findViewById(R.id.channel_name);
			channel_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			channel_name.setText(data.getName());

			// 当前播放节目的开始时间
			TextView now_time = (TextView) view.findViewById(R.id.now_time);
			now_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			if (TextUtils.isEmpty(data.getProgramPlayingStartTime()))
				now_time.setText("");
			// 当前播放节目的名称
			MarqueeTextView now_name = (MarqueeTextView) view.findViewById(R.id.now_name);
			now_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			if (TextUtils.isEmpty(data.getProgramPlaying())) {
				now_name.setText("");
			} else {
				if (!now_name.getText().equals(data.getProgramPlaying())) {
					now_name.setText(data.getProgramPlaying());
				}
			}
			// 下个播放节目的开始时间
			TextView next_time = (TextView) view.findViewById(R.id.next_time);
			next_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			if (TextUtils.isEmpty(data.getProgramNextStartTime()))
				next_time.setText("");
			// 下个播放节目的名称
			TextView next_name = (TextView) view.findViewById(R.id.next_name);
			next_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			next_name.setText(TextUtils.isEmpty(data.getProgramNext()) ? "暂无节目预告" : data.getProgramNext());

			// 进度
			ProgressBar progress = (ProgressBar) view.findViewById(R.id.propress);
			progress.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, progressBarHeight));
			// 频道进度
			try {
				// Any exception from parsing either start time lands in the catch, which leaves
				// the time labels and the bar as they were set above.
				Date date_playing = Public.formatter.parse(data.getProgramPlayingStartTime());
				now_time.setText(Public.formatterTime.format(date_playing));
				Date date_next = Public.formatter.parse(data.getProgramNextStartTime());
				next_time.setText(Public.formatterTime.format(date_next));
				// Percent of the current program already elapsed. With start 10:00, next 10:30 and
				// now 10:15, this gives 900000 / 1800000 * 100 = 50, truncated to an int.
				progress.setProgress((int) ((double) (Public.currentTimeMillis() - date_playing.getTime())
						/ (double) (date_next.getTime() - date_playing.getTime()) * 100));
			} catch (Exception e) {
				Log.getStackTraceString(e);
			}

			if (getCount() - 1 == position) {
				// 最后一条不显示分割线
				view.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
			}
			return view;
		}

		private View getVideoView(int position, View convertView) {
			ContentData data = datas.get(position);
			View view = View.inflate(activity, R.layout.item_video_player_recommend, null);
			view.setPadding(10, 30, 10, 0);

			final ProportionImageView img = (ProportionImageView) view.findViewById(R.id.img);
			img.setScaleType(ScaleType.FIT_CENTER);
			img.setImageResource(R.drawable.img_nodata_loading_small);
			final String url = Public._addParamsToImageUrl(data.getHorizontalPic(), imgWidth, 0);
			activity.getAsyncImage().load(url, new ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if (bitmap != null && imageUrl.equals(url)) {
						img.setScaleType(ScaleType.FIT_XY);
						img.setImageBitmap(bitmap);
					}
				}
			});

			TextView name = (TextView) view.findViewById(R.id.name);
			name.setPadding(0, 15, 0, 0);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			name.setText(data.getName());
			return view;
		}

	}

	/**
	 * Mutable holder, so that the anonymous callbacks, which can only capture final locals, can
	 * share and update one flag.
	 */
	private class IsObtain {
		private boolean obtain = false;
	}
}
