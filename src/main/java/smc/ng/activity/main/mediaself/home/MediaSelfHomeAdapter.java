/*
 * Feeds a list of MediaSelfContent items to a list view as four kinds of rows (media, article,
 * spaper, album), chosen from each item's type code. Each row layout is inflated and sized once,
 * and its child views are cached in a HashMap kept as the row's tag, so recycled rows are only
 * re-bound. getViews sizes the shared header and optional footer, and setViews fills them for each
 * item. Images load through QLAsyncImage, and each callback compares the URL against a tag so a
 * recycled row never shows another item's bitmap. One shared click listener reads the item
 * position from the clicked view's tag and dispatches on the view id.
 */
package smc.ng.activity.main.mediaself.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.image.QLAsyncImage.ImageCallback;
import com.ng.custom.view.gesture.GestureQLXListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import smc.ng.activity.main.home.ShareActivity;
import smc.ng.activity.main.mediaself.home.edit.MediaSelfActionActivity;
import smc.ng.activity.photo.DownloadActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.PraiseManager;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.data.pojo.ShareInfo;
import smc.ng.fristvideo.R;
import smc.ng.player.concise.ListVideoPlayer;

/**
 * Pixel sizes are computed once from the screen width in the constructor and reused by every row,
 * so a rotation or resize is not reflected until a new adapter is built.
 */
public class MediaSelfHomeAdapter extends BaseAdapter {
	
	/**
	 * BaseAdapter needs view types in the range 0 to getViewTypeCount() - 1, so these must stay
	 * 0..3 and match the count of 4.
	 */
	private final int ITEM_VIEW_TYPE_MEDIA=0,
					  ITEM_VIEW_TYPE_ARTICLE =1,
					  ITEM_VIEW_TYPE_SPAPER=2,
					  ITEM_VIEW_TYPE_ALBUM=3;
	/**
	 * Used as the context for inflation and resources, and to start every screen opened from the
	 * rows.
	 */
	private Activity activity;
	/**
	 * When true, the header action button gets neither the click listener nor its computed size.
	 */
	private boolean visitor;
	private QLAsyncImage asyncImage;
	private List<MediaSelfContent> datas;
	/**
	 * Example on a 1080-pixel-wide screen: imgWidth 1040, imgHeight 780, botBarHeight 108;
	 * iconSide below is 43.2.
	 */
	private int screenWidth,screenHeight,imgWidth,imgHeight,botBarHeight;
	/**
	 * When false, every row shows placeholder images, and the media poster callback also drops any
	 * bitmap that arrives late.
	 */
	private boolean loadableImg;
	private ListVideoPlayer listVideoPlayer;
	private double iconSide;
	/**
	 * True whenever the hosting activity is not MediaSelfHomeActivity: portraits then become
	 * clickable and the status label stays untouched.
	 */
	private boolean enterMediaSelf;
	
	public MediaSelfHomeAdapter(Activity activity, boolean visitor,
			QLAsyncImage asyncImage, ListVideoPlayer listVideoPlayer) {
		this.activity = activity;
		this.visitor = visitor;
		this.asyncImage = asyncImage;
		this.listVideoPlayer = listVideoPlayer;
		datas = new ArrayList<MediaSelfContent>();
		screenWidth = Public.getScreenWidthPixels(activity);
		screenHeight = Public.getScreenHeightPixels(activity);
		// The 40 pixels removed match the 20-pixel left and right padding or margins that the row
		// builders apply around the image.
		imgWidth = screenWidth - 40;
		imgHeight = (int) (imgWidth * 0.75);
		iconSide = screenWidth * 0.04;
		botBarHeight = screenWidth / 10;
		loadableImg = true;
		enterMediaSelf = !activity.getClass().getName().equals(MediaSelfHomeActivity.class.getName());
	}
	
	/**
	 * Keeps the given list itself rather than a copy and does not notify, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setDatas(List<MediaSelfContent> datas){
		this.datas = datas ;
	}
	
	/**
	 * Appends to whichever list is current and does not notify the list view.
	 */
	public void addDatas(List<MediaSelfContent> datas) {
		this.datas.addAll(datas);
	}
	
	/**
	 * Replaces only the first item with a matching id; if none matches, the list is unchanged but
	 * the view is still refreshed.
	 */
	public void alterData(MediaSelfContent msc){
		int length=datas.size();
		for(int i=0;i<length;i++){
			if(msc.getId()==datas.get(i).getId()){
				datas.set(i, msc);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * The break is required: after remove the indices shift and length is stale, so continuing the
	 * loop could index past the end.
	 */
	public void deleteData(MediaSelfContent msc){
		int length=datas.size();
		for(int i=0;i<length;i++){
			if(msc.getId()==datas.get(i).getId()){
				datas.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Takes effect only for rows bound after this call; no refresh is triggered here.
	 */
	public void setLoadableImg(boolean loadable) {
		loadableImg = loadable;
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
		// The position doubles as the id, so ids shift whenever items are deleted or replaced.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		int itemViewType;
		// content type codes: 3 album, 1111 article, 1112 spaper, anything else media
		switch(datas.get(position).getType()){
		case 1111:
			itemViewType=ITEM_VIEW_TYPE_ARTICLE;
			break;
		case 1112:
			itemViewType=ITEM_VIEW_TYPE_SPAPER;
			break;
		case 3:
			itemViewType=ITEM_VIEW_TYPE_ALBUM;
			break;
		default:
			itemViewType=ITEM_VIEW_TYPE_MEDIA;
			break;
		}
		return itemViewType;
	}
	
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any type not matched above, in practice ITEM_VIEW_TYPE_ALBUM, falls through to the album
		// row.
		switch(getItemViewType(position)){
		case ITEM_VIEW_TYPE_MEDIA:
			convertView = getViewMedia(position, convertView, parent);
			break;
		case ITEM_VIEW_TYPE_ARTICLE:
			convertView = getViewArticle(position, convertView);
			break;
		case ITEM_VIEW_TYPE_SPAPER:
			convertView = getViewSpaper(position, convertView);
			break;
		default:
			convertView = getViewAlbum(position, convertView);
			break;
		}
		return convertView;
	}
	
	/**
	 * Builds or re-binds a video row; parent is passed on to the player, which expects it to be a
	 * GestureQLXListView.
	 */
	private View getViewMedia(final int position, View convertView, final ViewGroup parent) {
		@SuppressWarnings("unchecked")
		HashMap<String, View> views = convertView == null ? null : (HashMap<String, View>) convertView.getTag();
		if (views == null) {
			convertView = View.inflate(activity, R.layout.item_media_self_home_media, null);
			View btnStart,content = convertView.findViewById(R.id.content);
			TextView describe;
			content.setPadding(20, 0, 20, 0);
			describe = (TextView) content.findViewById(R.id.describe);
			describe.setTextSize(TypedValue.COMPLEX_UNIT_SP,  Public.textSize_26pt);
			((LinearLayout.LayoutParams) describe.getLayoutParams()).setMargins(0, 20, 0, 30);
			((LinearLayout.LayoutParams) content.findViewById(R.id.screen_parent).getLayoutParams()).setMargins(0, 0, 0, 20);
			btnStart = content.findViewById(R.id.btn_start);
			// The button carries its screen_parent container so the click handler can hand that
			// container to the player as the video host.
			btnStart.setTag(content.findViewById(R.id.screen_parent));
			views = new HashMap<String, View>();
			getViews(convertView, views);
			views.put("describe", describe);
			views.put("videoPoster", convertView.findViewById(R.id.video_poster));
			views.put("btnStart", btnStart);
			convertView.setTag(views);
		}
		MediaSelfContent msc = datas.get(position);
		final ImageView videoPoster = (ImageView) views.get("videoPoster");
		if (loadableImg && !TextUtils.isEmpty(msc.getVisitPath())) {
			// The requested URL is stored on the poster before loading so the callback can detect
			// that the row has since been re-bound to another item.
			videoPoster.setTag(Public._addParamsToImageUrl(msc.getVisitPath(), imgWidth, 0));
			// When loadImage returns null, the placeholder is set here; the callback can replace
			// it later.
			if (asyncImage.loadImage(videoPoster.getTag().toString(), new ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					// loadableImg is checked again because image loading may have been switched
					// off while the request was pending.
					if (loadableImg && bitmap != null && imageUrl.equals(videoPoster.getTag().toString())) {
						videoPoster.setImageBitmap(bitmap);
					}
				}
			}) == null) {
				videoPoster.setImageResource(R.drawable.img_nodata_loading_small);
			}
		} else {
			videoPoster.setImageResource(R.drawable.img_nodata_loading_small);
		}
		((TextView) views.get("describe")).setText(msc.getName());
		View btnStart = views.get("btnStart");
		// Only status 1 items get a start button, and it is shown again only after the player
		// reports its widget released.
		if (1 == msc.getStatus()) {
			if (listVideoPlayer.isReleaseWidget() && btnStart.getVisibility() != View.VISIBLE) {
				btnStart.setVisibility(View.VISIBLE);
			}
			// The listener is recreated on each bind and reads datas at click time, so it starts
			// the item currently at this position.
			btnStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button is hidden first so it does not sit over the video the player is
					// about to place in the container.
					v.setVisibility(View.INVISIBLE);
					MediaSelfContent msc = datas.get(position);
					listVideoPlayer.onStart(position, (View) v.getTag(), (GestureQLXListView) parent, 0, msc.getId(), msc.getType());
				}
			});
		} else {
			if (btnStart.getVisibility() == View.VISIBLE) {
				btnStart.setVisibility(View.INVISIBLE);
			}
		}
		setViews(views, position, msc);
		return convertView;
	}

	/**
	 * Article rows show the item description instead of its name and load no image.
	 */
	private View getViewArticle(int position, View convertView) {
		@SuppressWarnings("unchecked")
		HashMap<String, View> views = convertView == null ? null : (HashMap<String, View>) convertView.getTag();
		if (views == null) {
			convertView = View.inflate(activity, R.layout.item_media_self_home_article, null);
			TextView describe = (TextView) convertView.findViewById(R.id.describe);
			describe.setTextSize(TypedValue.COMPLEX_UNIT_SP,  Public.textSize_26pt);
			((LinearLayout.LayoutParams) describe.getLayoutParams()).setMargins(20, 20, 20, 30);
			views = new HashMap<String, View>();
			getViews(convertView, views);
			views.put("describe", describe);
			convertView.setTag(views);
		}
		MediaSelfContent msc = datas.get(position);
		((TextView) views.get("describe")).setText(msc.getDescription());
		setViews(views, position, msc);
		return convertView;
	}

	/**
	 * Builds or re-binds an image row with an optional badge and a tap-to-open image.
	 */
	private View getViewSpaper(int position, View convertView) {
		@SuppressWarnings("unchecked")
		HashMap<String, View> views = convertView == null ? null : (HashMap<String, View>) convertView.getTag();
		if (views == null) {
			convertView = View.inflate(activity, R.layout.item_media_self_home_spaper, null);
			View imgType,content = convertView.findViewById(R.id.content);
			((LinearLayout.LayoutParams) content.getLayoutParams()).setMargins(20, 0, 20, 0);
			imgType = content.findViewById(R.id.img_type);
			// Example at 1080 width: badge height 51 pixels and width 93, about an 11:6 shape.
			imgType.getLayoutParams().height = (int) (screenWidth * 0.048);
			imgType.getLayoutParams().width = (int) (imgType.getLayoutParams().height * 1.8333);
			TextView describe;
			describe = (TextView) convertView.findViewById(R.id.describe);
			describe.setTextSize(TypedValue.COMPLEX_UNIT_SP,  Public.textSize_26pt);
			((LinearLayout.LayoutParams) describe.getLayoutParams()).setMargins(20, 20, 20, 30);
			views = new HashMap<String, View>();
			getViews(convertView, views);
			views.put("img", content.findViewById(R.id.img));
			views.put("imgType", imgType);
			views.put("describe", describe);
			convertView.setTag(views);
		}
		MediaSelfContent msc = datas.get(position);
		final TextView describe = (TextView) views.get("describe");
		describe.setText(msc.getDescription());
		final ImageView img = (ImageView) views.get("img");
		// The image's tag holds the position for the shared click listener, which opens
		// DownloadActivity for R.id.img.
		img.setTag(position);
		img.setOnClickListener(onClickListener);
		// Images taller than the screen get a fixed 4:3 box (780 pixels at 1080 width) plus the
		// badge; otherwise height follows the scale, e.g. 1040 × 0.5 = 520.
		if (msc.getDpFileHeight() > screenHeight) {
			img.getLayoutParams().height = imgHeight;
			views.get("imgType").setVisibility(View.VISIBLE);
		} else {
			img.getLayoutParams().height = (int) (imgWidth * msc.getDpFileScale());
			views.get("imgType").setVisibility(View.INVISIBLE);
		}
		// Reassigning the same params asks for a new layout, since a recycled row may keep the
		// previous item's height.
		img.setLayoutParams(img.getLayoutParams());
		// FIT_CENTER suits the placeholder; the callback switches to CENTER_CROP once the real
		// bitmap arrives.
		img.setScaleType(ScaleType.FIT_CENTER);
		if (loadableImg && !TextUtils.isEmpty(msc.getVisitPath())) {
			// The URL tag goes on describe because the image's own tag already holds the click
			// position.
			describe.setTag(msc.getVisitPath());
			if (asyncImage.loadImage(describe.getTag().toString(),
										 imgWidth, img.getLayoutParams().height, new ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if (bitmap != null && imageUrl.equals(describe.getTag().toString())) {
						img.setScaleType(ScaleType.CENTER_CROP);
						img.setImageBitmap(bitmap);
					}
				}
			}) == null) {
				img.setImageResource(R.drawable.img_nodata_loading_small);
			}
		} else {
			img.setImageResource(R.drawable.img_nodata_loading_small);
		}
		setViews(views, position, msc);
		return convertView;
	}

	/**
	 * Album rows use the album name and cover path instead of the item name and visit path.
	 */
	private View getViewAlbum(int position, View convertView) {
		@SuppressWarnings("unchecked")
		HashMap<String, View> views = convertView == null ? null : (HashMap<String, View>) convertView.getTag();
		if (views == null) {
			convertView = View.inflate(activity, R.layout.item_media_self_home_album, null);
			TextView name;
			View img;
			LinearLayout.LayoutParams llp;
			img = convertView.findViewById(R.id.img);
			llp = (LinearLayout.LayoutParams) img.getLayoutParams();
			llp.width = imgWidth;
			// The cover is kept at a 4:3 ratio of the shared image width.
			llp.height = (int) (llp.width * 0.75);
			llp.setMargins(20, 0, 20, 0);
			name = (TextView) convertView.findViewById(R.id.name);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP,  Public.textSize_26pt);
			((LinearLayout.LayoutParams) name.getLayoutParams()).setMargins(20, 20, 20, 30);
			convertView.findViewById(R.id.divider).getLayoutParams().height = 20;
			views = new HashMap<String, View>();
			getViews(convertView, views);
			views.put("img", img);
			views.put("name", name);
			convertView.setTag(views);
		}
		MediaSelfContent msc = datas.get(position);
		((TextView) views.get("name")).setText(msc.getAlbumname());
		final ImageView img = (ImageView) views.get("img");
		if (loadableImg && !TextUtils.isEmpty(msc.getImgpath())) {
			img.setTag(Public._addParamsToImageUrl(msc.getImgpath(), imgWidth, 0));
			if (asyncImage.loadImage(img.getTag().toString(), new ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if (bitmap != null && imageUrl.equals(img.getTag().toString())) {
						img.setImageBitmap(bitmap);
					}
				}
			}) == null) {
				img.setImageResource(R.drawable.img_nodata_loading_small);
			}
		} else {
			img.setImageResource(R.drawable.img_nodata_loading_small);
		}
		setViews(views, position, msc);
		return convertView;
	}
	
	/**
	 * Sizes the header shared by all row types and the footer when present, and registers them
	 * under the keys setViews reads.
	 */
	private void getViews(View convertView, HashMap<String, View> views) {
		View userPortrait,userCertification,top,btnAction,bottom;
		RelativeLayout.LayoutParams rllp;
		TextView userName,createTime,mediaselfState;
		top = convertView.findViewById(R.id.top);
		top.setPadding(20, 20, 20, 20);
		userPortrait = top.findViewById(R.id.user_portrait);
		// Tapping a portrait opens that creator's home as a visitor; this is skipped on
		// MediaSelfHomeActivity itself.
		if (enterMediaSelf) {
			userPortrait.setOnClickListener(onClickListener);
		}
		rllp = (RelativeLayout.LayoutParams) userPortrait.getLayoutParams();
		rllp.width = botBarHeight;
		rllp.height = botBarHeight;
		rllp.rightMargin = 20;
		userCertification = top.findViewById(R.id.user_certification);
		rllp = (RelativeLayout.LayoutParams) userCertification.getLayoutParams();
		rllp.width = screenWidth / 25;
		rllp.height = rllp.width;
		// Example at 1080 width: the badge is 43 pixels square with a right margin of -10.
		rllp.rightMargin = -rllp.width / 4;
		userName = (TextView) top.findViewById(R.id.user_name);
		userName.setTextSize(TypedValue.COMPLEX_UNIT_SP,  Public.textSize_30pt);
		createTime = (TextView) top.findViewById(R.id.create_time);
		createTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_18pt);
		mediaselfState = (TextView) top.findViewById(R.id.mediaself_state);
		mediaselfState.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		rllp = (RelativeLayout.LayoutParams) mediaselfState.getLayoutParams();
		// Example at 1080 width: the state label is 86 pixels high and 301 wide.
		rllp.height = (int) (botBarHeight * 0.8);
		rllp.width = (int) (rllp.height * 3.5);
		rllp.rightMargin = 40;
		btnAction = top.findViewById(R.id.btn_action);
		if (!visitor) {
			btnAction.setOnClickListener(onClickListener);
			rllp = (RelativeLayout.LayoutParams) btnAction.getLayoutParams();
			rllp.width = (int) (screenWidth * 0.048);
			rllp.height = rllp.width;
		}
		bottom = convertView.findViewById(R.id.bottom);
		// Some layouts have no R.id.bottom; then the praise, comment and share keys are never put
		// in the map.
		if (bottom != null) {
			bottom.setPadding(0, 20, 0, 20);
			TextView btnPraise,btnComment,btnShare;
			Drawable drawable;
			View actionBar = bottom.findViewById(R.id.action_bar);
			actionBar.getLayoutParams().height = botBarHeight;
			btnPraise = (TextView) actionBar.findViewById(R.id.btn_praise);
			btnPraise.setTextSize(TypedValue.COMPLEX_UNIT_SP,  Public.textSize_24pt);
			btnPraise.setCompoundDrawablePadding(10);
			btnPraise.setOnClickListener(onClickListener);
			btnComment = (TextView) actionBar.findViewById(R.id.btn_comment);
			btnComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
			// setCompoundDrawables uses the drawable's bounds, so setBounds must run first or the
			// icon does not show at the intended size.
			drawable = activity.getResources().getDrawable(R.drawable.btn_comment);
			drawable.setBounds(0, 0, (int) iconSide, (int) (iconSide * 1.025));
			btnComment.setCompoundDrawables(drawable, null, null, null);
			btnComment.setCompoundDrawablePadding(10);
			btnComment.setOnClickListener(onClickListener);
			btnShare = (TextView) actionBar.findViewById(R.id.btn_share);
			btnShare.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
			btnShare.setText("分享");
			drawable = activity.getResources().getDrawable(R.drawable.img_media_self_share);
			drawable.setBounds(0, 0, (int) iconSide, (int) iconSide);
			btnShare.setCompoundDrawables(drawable, null, null, null);
			btnShare.setCompoundDrawablePadding(10);
			btnShare.setOnClickListener(onClickListener);
			bottom.findViewById(R.id.divider).getLayoutParams().height = 20;

			views.put("btnPraise", btnPraise);
			views.put("btnComment", btnComment);
			views.put("btnShare", btnShare);
		}
		views.put("userPortrait", userPortrait);
		views.put("userCertification", userCertification);
		views.put("userName", userName);
		views.put("createTime", createTime);
		views.put("mediaselfState", mediaselfState);
		views.put("btnAction", btnAction);
	}
	
	/**
	 * Binds the shared header and footer for one item; it runs on every bind, fresh or recycled.
	 */
	private void setViews(HashMap<String, View> views, final int position, MediaSelfContent msc) {
		final TextView userName;
		final ImageView userPortrait;
		userName = (TextView) views.get("userName");
		userName.setText(msc.getUserName());
		userPortrait = (ImageView) views.get("userPortrait");
		// Position tag for the portrait click, which looks up the item's creator.
		userPortrait.setTag(position);
		if (loadableImg && !TextUtils.isEmpty(msc.getUserImg())) {
			// The portrait URL is kept on the name view's tag because the portrait's tag holds the
			// position.
			userName.setTag(Public._addParamsToImageUrl(msc.getUserImg(), botBarHeight, 0));
			if (asyncImage.loadImage(userName.getTag().toString(), new ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if (bitmap != null && imageUrl.equals(userName.getTag().toString())) {
						userPortrait.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
					}
				}
			}) == null) {
				userPortrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
			}
		} else {
			userPortrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
		}
		Public.setCertificationIcon((ImageView) views.get("userCertification"), msc.getAutoName());
		// If the creation time does not parse, the raw string is shown instead.
		try {
			((TextView) views.get("createTime")).setText(Public.getTime(Public.formatter.parse(msc.getCreateTime()).getTime()));
		} catch (Exception e) {
			((TextView) views.get("createTime")).setText(msc.getCreateTime());
		}
		// On MediaSelfHomeActivity, status 1 hides the label and statuses 2 to 6 show a fixed
		// label; any other value leaves the previous text in place.
		if (!enterMediaSelf) {
			TextView mediaselfState = (TextView) views.get("mediaselfState");
			mediaselfState.setVisibility(View.VISIBLE);
			switch (msc.getStatus()) {
			case 1:
				mediaselfState.setVisibility(View.INVISIBLE);
				break;
			case 2:
				mediaselfState.setText("待上线");
				break;
			case 3:
				mediaselfState.setText("待审核");
				break;
			case 4:
				mediaselfState.setText("审核不通过");
				break;
			case 5:
				mediaselfState.setText("下线");
				break;
			case 6:
				mediaselfState.setText("转码失败");
				break;
			default:
				break;
			}
		}
		View btnAction = views.get("btnAction");
		// Status 2 hides the action button and leaves its tag as it was; other statuses show it
		// and refresh its position tag.
		if (2 == msc.getStatus()) {
			if (btnAction.getVisibility() == View.VISIBLE) {
				btnAction.setVisibility(View.INVISIBLE);
			}
		} else {
			if (btnAction.getVisibility() != View.VISIBLE) {
				btnAction.setVisibility(View.VISIBLE);
			}
			btnAction.setTag(position);
		}
		// Type 3 is the album code, and its footer is skipped here.
		if (msc.getType() != 3) {
			TextView btnPraise = (TextView) views.get("btnPraise");
			// isQuery marks the item so PraiseManager is consulted only on the item's first bind;
			// later binds reuse the stored flag.
			if (!msc.isQuery()) {
				msc.setQuery(true);
				msc.setPraise(PraiseManager.getInstance().isPraise(msc.getId(), msc.getType()));
			}
			Drawable drawable;
			if (msc.isPraise()) {
				drawable = activity.getResources().getDrawable(R.drawable.btn_praise_pressed);
			} else {
				drawable = activity.getResources().getDrawable(R.drawable.btn_praise_default);
			}
			drawable.setBounds(0, 0, (int) iconSide, (int) (iconSide * 1.025));
			btnPraise.setCompoundDrawables(drawable, null, null, null);
			// A zero count shows a fixed label instead of the number; the comment count below
			// works the same way.
			btnPraise.setText(msc.getUpCount() > 0 ? String.valueOf(msc.getUpCount()) : "点赞");
			views.get("btnPraise").setTag(position);
			TextView btnComment = (TextView) views.get("btnComment");
			btnComment.setText(msc.getCommonCount() > 0 ? String.valueOf(msc.getCommonCount()) : "评论");
			btnComment.setTag(position);
			views.get("btnShare").setTag(position);
		}
	}
	
	/**
	 * Every view given this listener has an Integer position tag set in setViews or getViewSpaper,
	 * which the cast below relies on.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			MediaSelfContent msc = datas.get(position);
			Intent intent;
			Drawable drawable;
			TextView bottomText;
			switch (v.getId()) {
			// Passes the whole item as the content extra and slides the new screen in from the
			// bottom.
			case R.id.btn_action:
				intent = new Intent(activity, MediaSelfActionActivity.class);
				intent.putExtra("content", msc);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_bottom, 0);
				break;
			case R.id.btn_praise:
				// A second tap only shows a toast; the first updates the item and the button in
				// place without a full refresh.
				if (msc.isPraise()) {
					Toast.makeText(activity, "您已经点过赞啦", Toast.LENGTH_SHORT).show();
				} else {
					msc.setPraise(true);
					PraiseManager.getInstance().praiseContent(activity, msc.getId(), msc.getType());
					bottomText = (TextView) v;
					msc.setUpCount(msc.getUpCount() + 1);
					bottomText.setText(String.valueOf(msc.getUpCount()));
					drawable = activity.getResources().getDrawable(R.drawable.btn_praise_pressed);
					drawable.setBounds(0, 0, (int) iconSide, (int) (iconSide * 1.025));
					bottomText.setCompoundDrawables(drawable, null, null, null);
				}
				break;
			case R.id.btn_comment:
				// Comments open only for status 1 items or albums; media rows switch the list
				// player's screen, and other rows start playback through PlayerManager.
				if (1 == msc.getStatus() || 3 == msc.getType()) {
					switch (getItemViewType(position)) {
					case ITEM_VIEW_TYPE_MEDIA:
						listVideoPlayer.switchScreen(position, 0, msc.getId(), msc.getType());
						break;
					default:
						PlayerManager.play(activity, msc.getType(), 0, msc.getId());
						break;
					}
				}
				break;
			case R.id.btn_share:
				intent = new Intent(activity, ShareActivity.class);
				ShareInfo shareInfo = new ShareInfo();
				shareInfo.setName(msc.getName());
				shareInfo.setDescription(msc.getDescription());
				// Article items (type 1111) are shared without a poster.
				if (msc.getType() != 1111) {
					shareInfo.setPoster(msc.getImgpath());
				}
				shareInfo.setUrl(msc.getType(), msc.getId(), 0);
				// The share data is passed to ShareActivity as a Gson JSON string.
				intent.putExtra("share_info", Public.getGson().toJson(shareInfo));
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_bottom, 0);
				break;
			// Reached only from spaper images, whose tag holds the position.
			case R.id.img:
				intent = new Intent(activity, DownloadActivity.class);
				intent.putExtra("photo_path", msc.getVisitPath());
				activity.startActivity(intent);
				break;
			// Opens the creator's home with the visitor flag set.
			case R.id.user_portrait:
				intent = new Intent(activity, MediaSelfHomeActivity.class);
				intent.putExtra("media_self_id", msc.getCreator());
				intent.putExtra("visitor", true);
				activity.startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

}
