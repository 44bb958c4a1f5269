/*
 * Holds the episode list of a series for the video player, tracks which episode is playing, and
 * feeds two list adapters: a full one and a concise one. The list arrives either from an album
 * request (getDatas) or from the caller (setDatas). Each switch path (load, next episode, or a
 * tapped row) does the same steps: it moves playingPosition, tells the activity to play that item
 * through resetData, refreshes the adapters, and reports to the button listener and the data
 * listeners. Both adapters read the outer datas, playingPosition and showMode directly, so any
 * change to these shows up on their next redraw.
 */
package smc.ng.activity.player.data;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.Public;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.fristvideo.R;

/** 连续剧 数据集合 */
public class SeriesData {

	private VideoPlayerActivity activity; // 上下文 对象
	private List<AlbumItem> datas; // 数据集合
	private List<Listener<Boolean, Boolean>> listeners; // 数据变化监听器 集合
	/**
	 * Index into datas that both adapters, nextOne and the row click handlers all read and write;
	 * it only changes alongside a resetData call for the same item.
	 */
	private int playingPosition; // 当前播放集 索引

	private BtnUpdateListener btnUpdateListener; // 上下集切换 按钮更新监听器
	/**
	 * Set from whether the playing item's name parses as an integer; it picks both the row layout
	 * and the concise row cap.
	 */
	private boolean showMode; // 显示模式（true: 数字剧集）
	
	private SeriesAdapter seriesAdapter; // 完整 连续剧 适配器
	private SeriesAdapter conciseAdapter; // 精简 连续剧 适配器

	public SeriesData(VideoPlayerActivity activity) {
		super();
		this.activity = activity;
		this.datas = new ArrayList<AlbumItem>();
		this.seriesAdapter = new SeriesAdapter(false);
		this.conciseAdapter = new SeriesAdapter(true);
		this.listeners = new ArrayList<Listener<Boolean, Boolean>>();
	}

	public SeriesAdapter getSeriesAdapter() {
		return seriesAdapter;
	}

	public SeriesAdapter getConciseAdapter() {
		return conciseAdapter;
	}

	/**
	 * 获取 正在播放的 AlbumItem
	 */
	public AlbumItem getPlayingAlbumItem() {
		// Reads datas through the full adapter, so an empty list gives null instead of an index
		// error.
		return datas.isEmpty() ? null : seriesAdapter.getItem(playingPosition);
	}

	/**
	 * 添加监听器
	 */
	public void addListener(Listener<Boolean, Boolean> l) {
		listeners.add(l);
	}

	/**
	 * 设置 上下集切换 按钮更新监听器
	 */
	public void setBtnUpdateListener(BtnUpdateListener l) {
		this.btnUpdateListener = l;
	}

	/**
	 * 播放下一集
	 */
	public void nextOne() {
		try {
			// resetData runs before the increment, so on the last episode datas.get throws first
			// and playingPosition stays unchanged; the catch below then shows the "no next
			// episode" toast.
			activity.resetData(datas.get(playingPosition + 1).getId(), datas.get(playingPosition + 1).getType());
			playingPosition++;
			seriesAdapter.notifyDataSetChanged();
			conciseAdapter.notifyDataSetChanged();
			// 上下集切换 按钮 状态更新
			if (btnUpdateListener != null) {
				// With 10 episodes and position 9, this reports hasPrevious true and hasNext
				// false.
				btnUpdateListener.btnUpdate(playingPosition != 0, playingPosition != datas.size() - 1);
			}
			for (Listener<Boolean, Boolean> l : listeners) {
				// The first argument is false for a switch within the list and true after the list
				// has been loaded.
				l.onCallBack(false, showMode);
			}
			VideoInfo videoInfo = activity.getVideoInfo();// 自有视频集(3)的专辑在 getMediaSelfAlbumInfo()
			String albumName = 3 == videoInfo.getVideoType() ? videoInfo.getMediaSelfAlbumInfo().getAlbumname() : videoInfo.getAlbumInfo().getAlbumname();
			Toast.makeText(activity, "正在切换到下一集:" + albumName + ":" + datas.get(playingPosition).getName() + "，请稍候...",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(activity, "没有下一集了，请返回上一级选择其他集数播放", Toast.LENGTH_SHORT).show();
		}
	}

	/** 获取正在播放 剧集索引 */
	public int getPlayingPosition() {
		return playingPosition;
	}

	/**
	 * 根据给定专辑编号获取内容列表
	 * 
	 * @param id	专辑编号
	 */
	@SuppressWarnings("unchecked")
	public void getDatas(int id) {
		QLHttpUtil httpUtil = new SMCHttpGet(activity);
		httpUtil.setName("获取专辑内容列表");
		httpUtil.setUrl(Public._getUrl("/topic-service/albuminfo/getContentByAlbum.to"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("albumId", id);
		// Asks for items from 1 with a limit of 1000, so one request is expected to return the
		// whole album.
		entity.put("start", 1);
		entity.put("limit", 1000);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				// Clears the old list first, so a null reply or unparsable JSON leaves the
				// adapters empty.
				datas.clear();
				if (reply != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (jsonObj != null) {
						// A missing "jsonObject" field falls back to an empty JSON array.
						String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
						datas = Public.getGson().fromJson(jsonStr, new TypeToken<List<AlbumItem>>() {}.getType());
						if (datas != null && !datas.isEmpty()) {
							// 获取播放进度
							playingPosition = activity.getVideoInfo().getPlayRecordInfo().getSeriesIndex();
							if (playingPosition >= datas.size())
								playingPosition = 0;
							activity.resetData(datas.get(playingPosition).getId(), datas.get(playingPosition).getType());
							
							// 判断类型 分类显示
							try {
								// A name such as "12" parses, so rows use the numeric grid; a name
								// such as "Episode 1" throws, so rows use the text layout.
								Integer.parseInt(datas.get(playingPosition).getName());
								showMode = true;
							} catch (Exception e) {
								showMode = false;
							}
						}

						// 上下集切换 按钮 状态更新
						if (btnUpdateListener != null) {
							btnUpdateListener.btnUpdate(playingPosition != 0, playingPosition != datas.size() - 1);
						}
						for (Listener<Boolean, Boolean> l : listeners) {
							l.onCallBack(true, showMode);
						}
					}
				}
				// Only the full adapter is told of the change here.
				seriesAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 手动设置数据集合
	 */
	public void setDatas(List<AlbumItem> datas) {
		// The list is stored as given, so later changes the caller makes to it show up in the
		// adapters.
		this.datas = datas;
		if (datas != null && !datas.isEmpty()) {
			// 获取播放进度
			playingPosition = activity.getVideoInfo().getPlayRecordInfo().getSeriesIndex();
			if (playingPosition >= datas.size())
				playingPosition = 0;
			activity.resetData(datas.get(playingPosition).getId(), datas.get(playingPosition).getType());
			// A list set by hand always uses the text layout.
			showMode = false;
		}
		// 上下集切换 按钮 状态更新
		if (btnUpdateListener != null) {
			btnUpdateListener.btnUpdate(playingPosition != 0, playingPosition != datas.size() - 1);
		}
		for (Listener<Boolean, Boolean> l : listeners) {
			l.onCallBack(true, showMode);
		}
		seriesAdapter.notifyDataSetChanged();
	}

	/**
	 * 上下集切换 按钮 状态监听器
	 */
	public interface BtnUpdateListener {
		public void btnUpdate(boolean hasPrevious, boolean hasNext);
	}

	/**
	 * 连续剧 适配器
	 */
	public class SeriesAdapter extends BaseAdapter {

		private int textColor; // 文字突出颜色
		private boolean concise; // 是否精简

		public SeriesAdapter(boolean concise) {
			this.concise = concise;
		}

		@Override
		public int getCount() {
			// The concise adapter shows at most 9 numeric items or 5 text items; for 20 numeric
			// episodes that gives 9, and for 3 episodes it gives 3. The full adapter shows every
			// item.
			return concise ? showMode ? Math.min(9, datas.size()) : Math.min(5, datas.size()) : datas.size();
		}

		@Override
		public AlbumItem getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The parent view can carry a text colour in its tag as a decimal integer string; it
			// is applied only when a row is newly inflated.
			if (parent.getTag() != null) {
				textColor = Integer.parseInt(parent.getTag().toString());
			}
			return showMode ? getViewDigital(position, convertView) : getViewText(position, convertView);
		};

		private View getViewDigital(final int position, View convertView) {
			@SuppressWarnings("unchecked")
			HashMap<String, View> tags = convertView == null ? null : (HashMap<String, View>) convertView.getTag();
			if (convertView == null || tags == null) {
				convertView = View.inflate(activity, R.layout.item_series_digital, null);
				TextView text = (TextView) convertView.findViewById(R.id.text);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
				text.setTextColor(textColor);
				tags = new HashMap<String, View>();
				tags.put("text", text);
				tags.put("btnDown", convertView.findViewById(R.id.btn_download));
				convertView.setTag(tags);
			}
			TextView text = (TextView) tags.get("text");
			text.setText(datas.get(position).getName());
			// Recycled rows may still show an old highlight, so both branches set the background:
			// a translucent tint for the playing row and clear for the rest.
			if (position == playingPosition) {
				text.setBackgroundColor(Color.argb(0x66, 0xff, 0xc3, 0x4d));
			} else {
				text.setBackgroundColor(0x00000000);
			}
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 切换到所点击的剧集
					playingPosition = position;
					activity.resetData(datas.get(playingPosition).getId(), datas.get(playingPosition).getType());
					seriesAdapter.notifyDataSetChanged();
					conciseAdapter.notifyDataSetChanged();
					// 上下集切换 按钮 状态更新
					if (btnUpdateListener != null) {
						btnUpdateListener.btnUpdate(playingPosition != 0, playingPosition != datas.size() - 1);
					}
					for (Listener<Boolean, Boolean> l : listeners) {
						l.onCallBack(false, showMode);
					}
				}
			});

			// 隐藏下载按钮
			View download = tags.get("btnDown");
			// The download button is always hidden in this list.
			download.setVisibility(View.GONE);

			return convertView;
		}
		
		private View getViewText(final int position, View convertView) {
			@SuppressWarnings("unchecked")
			HashMap<String, View> tags = convertView == null ? null : (HashMap<String, View>) convertView.getTag();
			if (convertView == null || tags == null) {
				convertView = View.inflate(activity, R.layout.item_series_text, null);
				TextView text = (TextView) convertView.findViewById(R.id.text);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
				text.setTextColor(textColor);
				// Text rows get a left indent that the numeric grid rows do not.
				text.setPadding(20, 0, 0, 0);
				tags = new HashMap<String, View>();
				tags.put("text", text);
				tags.put("btnDown", convertView.findViewById(R.id.btn_download));
				convertView.setTag(tags);
			}
			TextView text = (TextView) tags.get("text");
			text.setText(datas.get(position).getName());
			if (position == playingPosition) {
				text.setBackgroundColor(Color.argb(0x66, 0xff, 0xc3, 0x4d));
			} else {
				text.setBackgroundColor(0x00000000);
			}
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 切换到所点击的剧集
					playingPosition = position;
					activity.resetData(datas.get(playingPosition).getId(), datas.get(playingPosition).getType());
					seriesAdapter.notifyDataSetChanged();
					conciseAdapter.notifyDataSetChanged();
					// 上下集切换 按钮 状态更新
					if (btnUpdateListener != null) {
						btnUpdateListener.btnUpdate(playingPosition != 0, playingPosition != datas.size() - 1);
					}
					for (Listener<Boolean, Boolean> l : listeners) {
						l.onCallBack(false, showMode);
					}
				}
			});

			// 隐藏下载按钮
			View download = tags.get("btnDown");
			download.setVisibility(View.GONE);

			return convertView;
		}

	}

}
