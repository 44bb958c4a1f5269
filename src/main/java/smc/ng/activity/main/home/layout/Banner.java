/*
 * Builds a looping, auto-advancing image carousel with a caption and an "index/total" counter,
 * filled from a section's content list fetched over HTTP. The constructor inflates the layout,
 * starts the request, and wires the ViewFlow only once a non-empty list arrives. BannerAdapter
 * reports a near-infinite count and maps each position back onto bannerData with a modulo, so
 * scrolling never reaches an end. Tapping a slide hands its type, section id and content id to
 * PlayerManager.
 */
package smc.ng.activity.main.home.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.image.QLAsyncImage.ImageCallback;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.fristvideo.R;

public class Banner {

	/**
	 * Holds the downloaded slides; the adapter and the switch listener read it by position modulo
	 * its size, so it must not be empty once the adapter is attached.
	 */
	private Context context;
	private QLAsyncImage asyncImage;
	private BannerAdapter adapter;
	private List<SectionContentInfo> bannerData;
	private ViewFlow viewFlow;
	private TextView viewFlowText;
	private TextView viewFlowSerial;
	private View view;

	public Banner(final Context context, QLAsyncImage asyncImage, int id) {
		this.context = context;
		this.asyncImage = asyncImage;

		bannerData = new ArrayList<SectionContentInfo>();
		view = View.inflate(context, R.layout.home_tab_layout_banner, null);
		adapter = new BannerAdapter();
		viewFlow = (ViewFlow) view.findViewById(R.id.viewflow);

		viewFlowText = (TextView) view.findViewById(R.id.viewflow_text);
		viewFlowText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		viewFlowText.setPadding(20, 10, 0, 5);
		viewFlowSerial = (TextView) view.findViewById(R.id.viewflow_serial);
		viewFlowSerial.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		viewFlowSerial.setPadding(0, 10, 20, 5);

		// The adapter is attached only inside this callback, so until a non-empty reply arrives
		// the ViewFlow has no adapter and shows nothing.
		getBannerData(id, new Listener<Boolean, List<SectionContentInfo>>() {
			@Override
			public void onCallBack(Boolean status, List<SectionContentInfo> reply) {
				if (status) {
					bannerData.clear();
					bannerData.addAll(reply);
					// An empty reply (status true with no items) returns here and leaves the
					// ViewFlow without an adapter.
					if (bannerData == null || bannerData.size() == 0) {
						return;
					}
					viewFlow.setAdapter(adapter);
					viewFlow.setmSideBuffer(bannerData.size());
					viewFlow.setTimeSpan(4500);
					viewFlow.setSelection(bannerData.size() * 1000);
					viewFlow.setSelection(0);
					// Stopping before starting restarts the auto-flow timer cleanly if this
					// callback runs more than once.
					viewFlow.stopAutoFlowTimer();
					viewFlow.startAutoFlowTimer();
					viewFlowText.setText(bannerData.get(0).getShowName());
					viewFlowSerial.setText("1/" + bannerData.size());
					viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
						@Override
						public void onSwitched(View view, int position) {
							// Worked example: with 3 slides, position 7 gives 7 % 3 = 1, so the
							// caption shows the second slide's name and the counter reads "2/3".
							if (position % bannerData.size() < bannerData.size()) {
								viewFlowText.setText(bannerData.get(position % bannerData.size()).getShowName());
								viewFlowSerial.setText((position % bannerData.size() + 1) + "/" + bannerData.size());
							}
						}
					});
				}
			}
		});
	}

	/** 获取轮播图数据 */
	private void getBannerData(int id, final Listener<Boolean, List<SectionContentInfo>> listener) {
		// Requests up to 1000 entries starting at 1 for the given section id and the app's
		// portalId; the "jsonObject" field is parsed as a list, with "[]" used when that field is
		// absent.
		QLHttpUtil httpUtil = new SMCHttpGet(context);
		httpUtil.setName("banner");
		httpUtil.setUrl(Public._getUrl("/topic-service/section/contentList.to"));
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", 1);
		entity.put("limit", 1000);
		entity.put("portalId", Public.portalId);
		entity.put("id", id);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				List<SectionContentInfo> list = null;
				if (reply.getReplyMsg() != null){
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg().toString());
					if (jsonObj != null) {
						String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
						list = Public.getGson().fromJson(jsonStr,
								new TypeToken<List<SectionContentInfo>>(){}.getType());
					}
				}
				// A null list (no reply body or unparsable JSON) is reported as false with an
				// empty list, so the caller never receives null.
				if (list != null) {
					listener.onCallBack(true, list);
				} else {
					listener.onCallBack(false, new ArrayList<SectionContentInfo>());
				}
			}
		});
	}

	/** 获取轮播图布局 */
	public View getView() {
		return this.view;
	}

	/** 获取ViewFlow */
	public ViewFlow getViewFlow() {
		return viewFlow;
	}

	/** 滚动图适配器 */
	private class BannerAdapter extends BaseAdapter {

		/**
		 * Half the screen width in pixels, e.g. 540 on a 1080-pixel-wide screen; passed to
		 * Public._addParamsToImageUrl for every cover.
		 */
		private int imgWidth;

		public BannerAdapter() {
			imgWidth = Public.getScreenWidthPixels(context) / 2;
		}

		@Override
		public int getCount() {
			// Integer.MAX_VALUE makes the carousel effectively endless; getView folds each
			// position back with position % bannerData.size().
			return (null == bannerData || 0 == bannerData.size()) ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/** 获取view */
		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, View> tags = null;
			// Reuses a recycled view only when it carries the tag map built below; otherwise a
			// fresh item is inflated and tagged, so the "img" lookup always succeeds.
			if (convertView == null || (tags = (HashMap<String, View>) convertView.getTag()) == null) {
				convertView = View.inflate(context, R.layout.item_banner, null);
				tags = new HashMap<String, View>();

				tags.put("img", convertView.findViewById(R.id.img));

				convertView.setTag(tags);
			}

			final SectionContentInfo info = bannerData.get(position % bannerData.size());
			final ImageView icon = (ImageView) tags.get("img");

			// The placeholder is shown centred until the real image arrives, then the loaded
			// bitmap is stretched with FIT_XY.
			icon.setScaleType(ScaleType.FIT_CENTER);
			icon.setImageResource(R.drawable.img_nodata_loading_small);
			final String imgUrl = Public._addParamsToImageUrl(info.getCover(), imgWidth, 0);
			asyncImage.loadImage(imgUrl, new ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					// Only a non-null bitmap whose URL equals the one requested here is applied.
					if (bitmap != null && imageUrl.equals(imgUrl)) {
						icon.setScaleType(ScaleType.FIT_XY);
						icon.setImageBitmap(bitmap);
					}
				}
			});
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PlayerManager.play(context, info.getType(), info.getSectionId(), info.getId());
				}
			});
			return convertView;
		}
	}
}
