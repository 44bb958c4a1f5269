/*
 * Shows the fragment's videos as rows with a name and a thumbnail loaded in the background.
 * Outside edit mode a row tap starts playback through PlayerManager. In edit mode the tap marks
 * the row as selected, stores the row's centre on screen in anchorPoint, and redraws so only that
 * row shows its selected mark; the fragment then reads getSelectedTitle and getAnchorPoint.
 * setDatas replaces the list and clears the selection, and addDatas appends a later page.
 */
package smc.ng.activity.main.mediaself.home;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.custom.util.image.AsyncImageLoader;
import com.ng.custom.util.image.ImageLoadListener;

import java.util.ArrayList;
import java.util.List;

import smc.ng.R;
import smc.ng.data.AppConfig;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.player.concise.ListVideoPlayer;

/**
 * MediaSelfHomeVideoFragment 的视频列表: 点击播放; 编辑状态下点击选中一项(其标题和位置供悬浮按钮使用)
 */
class VideoListAdapter extends BaseAdapter {

	private FragmentActivity activity;
	private AsyncImageLoader imageLoader;
	/**
	 * Type 3 switches rows to the album name and album image path.
	 */
	private int type;
	private boolean showSortTabs;
	private ListVideoPlayer player;
	private List<MediaSelfContent> datas = new ArrayList<MediaSelfContent>();

	private boolean editMode;
	/**
	 * -1 means no row is selected.
	 */
	private int selected = -1;
	/**
	 * A single Point, updated in place on each selection and returned as is by getAnchorPoint.
	 */
	private Point anchorPoint = new Point();

	VideoListAdapter(FragmentActivity activity, AsyncImageLoader imageLoader, int type, boolean showSortTabs, ListVideoPlayer player) {
		this.activity = activity;
		this.imageLoader = imageLoader;
		this.type = type;
		this.showSortTabs = showSortTabs;
		this.player = player;
	}

	void setDatas(List<MediaSelfContent> datas) {
		// Stores the caller's list itself, so a later addDatas appends to that same list.
		this.datas = datas;
		selected = -1;
	}

	void addDatas(List<MediaSelfContent> datas) {
		this.datas.addAll(datas);
	}

	void setEditMode(boolean editMode) {
		this.editMode = editMode;
		// Leaving edit mode drops the selection, and the redraw hides the selected mark.
		if (!editMode) selected = -1;
		notifyDataSetChanged();
	}

	/** 编辑状态下选中项的标题, 没有选中时为 null */
	String getSelectedTitle() {
		// The range check gives null for -1 and for any index past the end of the current list.
		return selected >= 0 && selected < datas.size() ? datas.get(selected).getName() : null;
	}

	/** 选中项在屏幕上的位置 */
	Point getAnchorPoint() {
		return anchorPoint;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public MediaSelfContent getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so the text size is set only when a row is first inflated.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_concise_video, null);
			((TextView) convertView.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		}
		final MediaSelfContent data = datas.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(type == 3 ? data.getAlbumname() : data.getName());
		convertView.findViewById(R.id.selected).setVisibility(editMode && position == selected ? View.VISIBLE : View.GONE);

		final ImageView img = (ImageView) convertView.findViewById(R.id.img);
		// The placeholder goes in first, so a recycled row does not keep showing the previous
		// item's image while loading.
		img.setImageResource(R.drawable.img_nodata_loading_small);
		// Asks for a thumbnail sized to a third of the screen width: 360 px on a 1080 px screen.
		final String url = Public._addParamsToImageUrl(type == 3 ? data.getImgpath() : data.getVisitPath(),
				AppConfig.getScreenWidth(activity) / 3, 0);
		// The tag holds the URL this row currently wants.
		img.setTag(url);
		imageLoader.loadImage(url, new ImageLoadListener() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				// A bitmap for a URL the row no longer wants is dropped, as when the row was
				// reused for another item before the earlier load finished.
				if (bitmap != null && imageUrl.equals(img.getTag())) img.setImageBitmap(bitmap);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editMode) {
					selected = position;
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					// Row centre on screen: top-left (100, 400) with width 300 and height 200
					// gives (250, 500).
					anchorPoint.set(location[0] + v.getWidth() / 2, location[1] + v.getHeight() / 2);
					notifyDataSetChanged();
				} else {
					PlayerManager.play(activity, data.getType(), 0, data.getId());
				}
			}
		});
		return convertView;
	}
}
