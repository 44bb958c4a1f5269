/*
 * Feeds a RecyclerView laid out by a StaggeredGridLayoutManager with section videos, plus an
 * optional full-width banner row that hosts an endlessly cycling ViewFlow. Normal rows show a
 * cover, a circular portrait, the uploader name, a play count and a title; tapping the row starts
 * playback and tapping the portrait or name opens the uploader's home screen. Image loading is
 * gated by loadableImg, which setLoadableImg sets from scroll speed; while it is false, rows keep
 * placeholders, and loadOverspeedImg later fills in every row still recorded in bindNormals. The
 * setters replace or append the banner and content lists without notifying the adapter of changes.
 */
package smc.ng.activity.main.mediaself.section;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.Listener;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.view.recyclerview.QLRecyclerAdapter;
import com.ng.custom.view.viewflow.CircleFlowIndicator;
import com.ng.custom.view.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.fristvideo.R;

public class VideoAdapter extends QLRecyclerAdapter {
	
	/**
	 * Banner view type; the indented fields below hold the banner row's state.
	 */
	private final int TYPE_BANNER = 1;
		private BannerAdapter bannerAdapter;
		private BannerViewHolder bannerViewHolder;
		/**
		 * Set by setBannerInfos; when true it adds one to the item count and shifts content
		 * indexes down by one.
		 */
		private boolean hasBanner;
		private Listener<Boolean, View> onBannerListener;
	private final int TYPE_NORMAL = 2;
	
	private QLAsyncImage asyncImage; 
	
	/**
	 * Maps each bound normal holder to the info it shows; entries are added on bind and removed on
	 * recycle, so loadOverspeedImg reaches only rows that are currently bound.
	 */
	private HashMap<NormalViewHolder,SectionContentInfo> bindNormals;
	private List<SectionContentInfo> contentInfos;
	
	/**
	 * When false, binding shows placeholders instead of requesting covers and portraits, and
	 * pending callbacks ignore their results.
	 */
	private boolean loadableImg;
	private int imgWidth, headImgWidth;

	public VideoAdapter(Context context, QLAsyncImage asyncImage) {
		this.asyncImage = asyncImage;
		bindNormals = new HashMap<>();
		bannerAdapter = new BannerAdapter(context);
		contentInfos = new ArrayList<>();
		// Cover width is the screen width divided by 2.5 and portrait width is 7 percent of it,
		// e.g. a 1080 px screen gives 432 and 75 (75.6 truncated).
		imgWidth = (int) (Public.getScreenWidthPixels(context)/ 2.5);
		headImgWidth = (int)(Public.getScreenWidthPixels(context) * 0.07);
	}
	
	@Override
	public int _getItemCount() {
		// The banner, when present, is one extra row on top of the content list.
		return hasBanner ? contentInfos.size() + 1 : contentInfos.size();
	}
	
	@Override
	public int _getItemViewType(int position) {
		// Only position 1 can become the banner, and only while hasBanner is true; every other
		// position is a normal row.
		int type = TYPE_NORMAL;
		switch(position){
		case 1:
			if(hasBanner) type = TYPE_BANNER;
			break;
		}
		return type;
	}
	
	@Override
	public RecyclerView.ViewHolder _onCreateViewHolder(ViewGroup viewGroup, int viewType) {

		RecyclerView.ViewHolder viewHolder;
		switch(viewType){
		case TYPE_BANNER:
			viewHolder = new BannerViewHolder(View.inflate(viewGroup.getContext(), R.layout.item_mediaself_section_banner, null));
			break;
		default:
			viewHolder = new NormalViewHolder(View.inflate(viewGroup.getContext(), R.layout.item_mediaself_section_normal,null));
			break;
		}
		
		return viewHolder;
	}
	


	@Override
	public void _onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		
		switch(viewHolder.getItemViewType()){
		case TYPE_BANNER:
			// Kept so setBannerInfos and getBannerPanel can reach the banner that is currently
			// bound.
			bannerViewHolder = (BannerViewHolder)viewHolder;
			bannerViewHolder.setting();
			// The listener gets true when a banner with more than one image binds; _onViewRecycled
			// sends the matching false.
			if(onBannerListener != null && bannerAdapter.bannerInfos.size() > 1) onBannerListener.onCallBack(true, viewHolder.itemView);
			break;
		case TYPE_NORMAL:
			// With a banner, the adapter position is one past the content index, e.g. position 3
			// reads contentInfos[2].
			int offSet = hasBanner ? position - 1 : position;
			final SectionContentInfo info = contentInfos.get(offSet);
			final NormalViewHolder holder = (NormalViewHolder)viewHolder;
			bindNormals.put(holder, info);
			if(loadableImg){
				// The requested URL is stored as the image's tag so the callback can tell whether
				// this holder still waits for the same cover after being rebound.
				holder.img.setTag(Public._addParamsToImageUrl(info.getCover(), imgWidth, 0));
				Bitmap mBitmap = asyncImage.loadImage(holder.img.getTag().toString(), new QLAsyncImage.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if(loadableImg && bitmap != null && imageUrl.equals(holder.img.getTag().toString())){
							info.setLoadContentImg(true);
							holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
							holder.img.setImageBitmap(bitmap);
						}
					}
				});	
				// A null return shows the placeholder scaled to fit; the callback later switches
				// to CENTER_CROP when the cover arrives.
				if(mBitmap == null) {
					holder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
					holder.img.setImageResource(R.drawable.img_nodata_loading_small);
				}
			}else{
				holder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				holder.img.setImageResource(R.drawable.img_nodata_loading_small);
			}
			
			if(loadableImg && !TextUtils.isEmpty(info.getHeadImg())){
				final String url = Public._addParamsToImageUrl(info.getHeadImg(),headImgWidth, 0);
				Bitmap bitmap = asyncImage.loadImage(url, new QLAsyncImage.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						// The portrait is only set if bindNormals still maps this holder to the
						// same info, so a late bitmap cannot land on a row rebound to another
						// video.
						if(loadableImg &&  bitmap != null && imageUrl.equals(url) && bindNormals.get(holder) == info){
							info.setLoadHeadimg(true);
							holder.portrait.setImageBitmap(Public.drawCircleBitmap(bitmap));
						}
					}
				});
				if(bitmap == null) holder.portrait.setImageResource(R.drawable.img_mediaself_portrait);
			}else{
				holder.portrait.setImageResource(R.drawable.img_mediaself_portrait);
			}
			
			
			// The tag carries the uploader id that openHomeListener casts to int.
			holder.portrait.setTag(info.getOriginalId());
			holder.portrait.setOnClickListener(openHomeListener);
			
			Public.setCertificationIcon(holder.certification, info.getAutoName());
			
			holder.name.setText(info.getOriginalName());
			holder.name.setTag(info.getOriginalId());
			holder.name.setOnClickListener(openHomeListener);
			
			holder.watchCount.setText(info.getPlayCount() + "次播放");
			holder.title.setText(info.getName());
			
			// The whole row carries its info so the shared openPlayerListener can read type,
			// section and id.
			holder.itemView.setTag(info);
			holder.itemView.setOnClickListener(openPlayerListener);
			break;
		}
	}
	
	
	@Override
	public void _onViewRecycled(RecyclerView.ViewHolder holder) {
		switch(holder.getItemViewType()){
		case TYPE_BANNER:
			((BannerViewHolder) holder).viewFlow.stopAutoFlowTimer();
			// Cleared only when it is the same holder, since a newer banner holder may already
			// have bound.
			if (bannerViewHolder == holder) {
				bannerViewHolder = null;
			}
			if(onBannerListener != null && bannerAdapter.bannerInfos.size() > 1) onBannerListener.onCallBack(false, holder.itemView);
			break;
		case TYPE_NORMAL:
			// Resetting both load flags makes loadImage request the images again the next time
			// this info is bound.
			SectionContentInfo info = bindNormals.get(holder);
			info.setLoadHeadimg(false);
			info.setLoadContentImg(false);
			bindNormals.remove(holder);
			break;
		}
	}
	
	
	@Override
	public void _onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		// The cast requires the RecyclerView to use StaggeredGridLayoutManager.
		StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        if(layoutParams != null){
        	switch(holder.getItemViewType()){
            case TYPE_BANNER:
            	// Full span makes the banner cover every column instead of one.
            	layoutParams.setFullSpan(true);
            	break;
            }
	          
        }
	}
	
	
	
	public boolean isBannerInfosEmpty(){
		return bannerAdapter.bannerInfos.isEmpty();
	}
	
	public void setBannerInfos(List<SectionContentInfo> infos) {
		bannerAdapter.bannerInfos = infos;
		// An empty list drops the banner row; a non-empty one also refreshes a banner that is
		// already bound.
		if(infos.isEmpty()) {
			hasBanner = false;
		}else{
			hasBanner = true; 
			if(bannerViewHolder != null) bannerViewHolder.setting();
		}
	}
	
	public void setOnBannerListener(Listener<Boolean, View> onBannerListener) {
		this.onBannerListener = onBannerListener;
	}
	
	public void setContentInfos(List<SectionContentInfo> contentInfos) {
		this.contentInfos = contentInfos;
	}
	
	/**
	 * Appends to whatever list is current, which after setContentInfos is the caller's own list.
	 */
	public void addContentInfos(List<SectionContentInfo> infos){
		contentInfos.addAll(infos);
	}

	public void clearInfos(){
		// Both lists are emptied in place, so lists handed to setBannerInfos or setContentInfos
		// are emptied as well.
		bannerAdapter.bannerInfos.clear();
		contentInfos.clear();
	}
	
	public View getBannerPanel() {
		return bannerViewHolder != null ? bannerViewHolder.itemView : null;
	}
	
	public boolean setLoadableImg(int deltaY) {
		// Slow scrolling allows loading, e.g. a delta of -30 returns true and 80 returns false.
		if( Math.abs(deltaY) < 50){
			loadableImg = true;
		}else{
			loadableImg = false;
		}
		return loadableImg;
	}
	
	/**
	 * Re-enables loading and asks each bound row for any cover or portrait it has not loaded yet.
	 */
	public void loadOverspeedImg() {
		loadableImg = true;
		for(Map.Entry<NormalViewHolder,SectionContentInfo> entry : bindNormals.entrySet()){
			
			entry.getKey().loadImage(entry.getValue());
		}
	}
	private View.OnClickListener openPlayerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SectionContentInfo info = (SectionContentInfo) v.getTag();
			PlayerManager.play(v.getContext(), info.getType(), info.getSectionId(), info.getId());
		}
	};
	
	private View.OnClickListener openHomeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent it = new Intent(v.getContext(), MediaSelfHomeActivity.class);
			// The home screen receives the uploader id and a visitor flag set to true.
			it.putExtra("media_self_id", (int)v.getTag());
			it.putExtra("visitor", true);
			v.getContext().startActivity(it);
		}
	};
	
	
	/**
	 * Supplies banner pages to the ViewFlow, cycling through bannerInfos without end.
	 */
	private class BannerAdapter extends BaseAdapter{

		private Context context;
		private List<SectionContentInfo> bannerInfos;
		private int imgWidth;
		
		public BannerAdapter(Context context) {
			this.context=context;
			bannerInfos = new ArrayList<>();
			imgWidth = Public.getScreenWidthPixels(context);
		}
		
		@Override
		public int getCount() {
			// A huge count lets the ViewFlow page forward indefinitely; positions wrap onto the
			// real list by modulo.
			return bannerInfos != null && !bannerInfos.isEmpty() ? Integer.MAX_VALUE : 0;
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
		public View getView(int position, View view, ViewGroup parent) {
			if(getCount() == 0)	return null;
		    HashMap<String,View> map = null;
			// A recycled page is reused only when its tag holds the view map built here; otherwise
			// a new page is inflated.
			if(view == null || ((map = (HashMap<String,View>)view.getTag()) == null)){
				view = View.inflate(context, R.layout.item_banner, null);
				map = new HashMap<String, View>();
				map.put("img", view.findViewById(R.id.img));
				view.setTag(map);
			}
			// Wraps the position onto the list, e.g. with 3 banners position 7 shows
			// bannerInfos[1].
			final SectionContentInfo info = bannerInfos.get(position % bannerInfos.size());
			final ImageView icon = (ImageView) map.get("img");
			// The placeholder is reset first because a recycled page may still show the previous
			// banner.
			icon.setImageResource(R.drawable.img_nodata_loading_small);
			asyncImage.loadImage(Public._addParamsToImageUrl(info.getCover(), imgWidth, 0),new QLAsyncImage.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if(bitmap != null) icon.setImageBitmap(bitmap);	
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PlayerManager.play(context, info.getType(), info.getSectionId(), info.getId());
				}
			});
			return view;
		}
	}
	
	
	private class NormalViewHolder extends RecyclerView.ViewHolder{

		private ImageView img;
		private ImageView portrait;
		private TextView name;
		private ImageView certification;
		private TextView watchCount;
		private TextView title;
		
		public NormalViewHolder(View view) {
			super(view);
			int width = Public.getScreenWidthPixels(view.getContext());
			img = (ImageView) view.findViewById(R.id.img);
			
			name = (TextView) view.findViewById(R.id.name);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
			
			portrait = (ImageView) view.findViewById(R.id.portrait);
			portrait.setPadding(4, 4, 4, 4);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) portrait.getLayoutParams();
			// The portrait is a square one tenth of the screen width lifted by a quarter of its
			// height, e.g. 108 px with a -27 px top margin on a 1080 px screen.
			params.width = width / 10;
			params.height = params.width;
			params.setMargins(20, -(params.height/4), 10, 0);
			
			certification = (ImageView) view.findViewById(R.id.certification);
			params = (RelativeLayout.LayoutParams) certification.getLayoutParams();
			// The certification badge is a square 1/25 of the screen width, pulled right by a
			// quarter of its width, e.g. 43 px and -10 px.
			params.width = width / 25;
			params.height = params.width;
			params.rightMargin = -(params.width/4);
			
			watchCount = (TextView) view.findViewById(R.id.watch_count);
			watchCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_18pt);
			watchCount.setPadding(0, 0, 10, 10);
			
			title = (TextView) view.findViewById(R.id.title);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			title.setPadding(30, 6, 30, 40);
		}
		
		/**
		 * Requests only the images whose load flags are still false, so rows that already show
		 * their pictures are left alone.
		 */
		public void loadImage(final SectionContentInfo info){
			
			if(loadableImg && !info.isLoadContentImg()){
				img.setTag(Public._addParamsToImageUrl(info.getCover(), imgWidth, 0));
				asyncImage.loadImage(img.getTag().toString(), new QLAsyncImage.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if(loadableImg && bitmap != null && imageUrl.equals(img.getTag().toString())){
							info.setLoadContentImg(true);
							img.setScaleType(ImageView.ScaleType.CENTER_CROP);
							img.setImageBitmap(bitmap);
						}
					}
				});
			}
			
			if(loadableImg && !info.isLoadHeadimg() && !TextUtils.isEmpty(info.getHeadImg())){
				final String url = Public._addParamsToImageUrl(info.getHeadImg(),headImgWidth, 0);
				asyncImage.loadImage(url, new QLAsyncImage.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if(loadableImg && bitmap != null && imageUrl.equals(url)){
							info.setLoadHeadimg(true);
							portrait.setImageBitmap(Public.drawCircleBitmap(bitmap));
						}
					}
				});
			}
		}
	}
	
	private class BannerViewHolder extends RecyclerView.ViewHolder{
		private ViewFlow viewFlow;
		private CircleFlowIndicator indicator;
		
		public BannerViewHolder(View itemView) {
			super(itemView);
			viewFlow = (ViewFlow) itemView.findViewById(R.id.viewflow);
			indicator = (CircleFlowIndicator) itemView.findViewById(R.id.indicator);
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) indicator.getLayoutParams();
			params.setMargins(0, 0, 18, 20);
		}
		
		/**
		 * Attaches the shared banner adapter and sets paging and indicator from the number of
		 * banners; with no banners neither branch runs.
		 */
		public void setting(){
			viewFlow.setFlowIndicator(bannerViewHolder.indicator);
			viewFlow.setAdapter(bannerAdapter);
			viewFlow.setmSideBuffer(bannerAdapter.bannerInfos.size());
			// Several banners page automatically every 4500 ms with swiping on and the indicator
			// shown; stopping the timer first resets any timer already running before it restarts.
			if(bannerAdapter.bannerInfos.size() > 1){
				viewFlow.setSelection(0);
				viewFlow.setTimeSpan(4500);
				viewFlow.stopAutoFlowTimer();
				viewFlow.startAutoFlowTimer();
				
				viewFlow.setNoScroll(false);
				indicator.setVisibility(View.VISIBLE);
				indicator.requestLayout();
			}else if(1 == bannerAdapter.bannerInfos.size()){
				viewFlow.setNoScroll(true);
				indicator.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Adds spacing around rows so the two columns and the banner line up with equal outer margins.
	 */
	public class VideoItemDecoration extends RecyclerView.ItemDecoration{
		private int space;
		
		public VideoItemDecoration(int space) {
			this.space = space;
		}
		
		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			switch(parent.getChildViewHolder(view).getItemViewType()){
			case TYPE_NORMAL:
				outRect.top = space;
				// The first column gets the full left margin and half on the right, the other
				// column the reverse, e.g. space 20 gives 20 px outer edges and a 10 + 10 px gap
				// between columns.
				if(((StaggeredGridLayoutManager.LayoutParams)parent.getChildViewHolder(view).itemView.getLayoutParams()).getSpanIndex() != 0) {
					outRect.left = space/2;
					outRect.right = space;
				}else{
					outRect.left = space;
					outRect.right = space/2;
				}
				break;
			case TYPE_BANNER:
				// The full-width banner gets the full margin on the top and both sides.
				outRect.top = space;
				outRect.left = space;
				outRect.right = space;
				break;
			}
		}
		
	}
}
