/*
 * Binds live broadcast channels to list rows. Each row shows the channel's screenshot and logo,
 * its name, the current and next programme with their start times, and a bar showing how far the
 * current programme has run. Row views are inflated once and reused through a map of child views
 * stored as the row's tag. Both images load asynchronously; a per-row flag lets the logo stand in
 * for the screenshot until the screenshot arrives. The list is supplied with setDatas and is read
 * without copying, so the owner must call notifyDataSetChanged after changing it.
 */
package smc.ng.activity.main.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.image.QLAsyncImage.ImageCallback;
import com.ng.custom.view.proportion.ProportionImageView;
import com.ng.custom.view.textview.MarqueeTextView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import smc.ng.data.Public;
import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.fristvideo.R;

public class LiveContentAdapter extends BaseAdapter{
	
	private Context context;
	private List<BroadcastChannel> datas;
	private QLAsyncImage asyncImage;
	/**
	 * When true, a row whose programme times cannot be parsed shows a full progress bar instead of
	 * an empty one.
	 */
	private boolean radio;
	/**
	 * Height in pixels of each row's progress bar, one percent of the screen width; a
	 * 1080-pixel-wide screen gives 10.
	 */
	private int progressBarHeight;
	
	public LiveContentAdapter(Context context, QLAsyncImage asyncImage){
		this.context = context;
		this.asyncImage = asyncImage;
		progressBarHeight = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.01);
	}
	
	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the channel; the channel objects are reached through
		// getDatas().
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getCount reports 0 while datas is null, so rows are only requested once a list has been
		// set.
		final BroadcastChannel info = datas.get(position);
		
		HashMap<String, View> tags = null;
		// A recycled view is reused only if it carries the holder map; otherwise a fresh row is
		// inflated and its child views are looked up once and cached under string keys.
		if(convertView == null || (tags = (HashMap<String, View>) convertView.getTag()) == null){
			convertView = View.inflate(context, R.layout.item_live_channel, null);
			
			View PaddingView = convertView.findViewById(R.id.padding);
			// Padding and bar height are set here, once per inflated row, since recycled rows keep
			// them.
			PaddingView.setPadding(20, 20, 20, 20);
			
			View ProgressBar = convertView.findViewById(R.id.propress);
			LinearLayout.LayoutParams barLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, progressBarHeight);
			ProgressBar.setLayoutParams(barLp);
			
			tags = new HashMap<String, View>();
			tags.put("screenshot", convertView.findViewById(R.id.screenshot));
			tags.put("icon", convertView.findViewById(R.id.icon));
			tags.put("channel_name", convertView.findViewById(R.id.channel_name));
			tags.put("now_time", convertView.findViewById(R.id.now_time));
			tags.put("now_name", convertView.findViewById(R.id.now_name));
			tags.put("next_time", convertView.findViewById(R.id.next_time));
			tags.put("next_name", convertView.findViewById(R.id.next_name));
			tags.put("progress", ProgressBar);
			
			convertView.setTag(tags);
			
			((TextView) tags.get("channel_name")).setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			((TextView) tags.get("now_time")).setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			((TextView) tags.get("now_name")).setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			((TextView) tags.get("next_time")).setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			((TextView) tags.get("next_name")).setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		}
		// Fresh holder for each binding, so the screenshot callback can tell the logo callback
		// that the real screenshot has already been shown; a plain local boolean could not be
		// changed from inside the callbacks.
		final IsObtain isObtain = new IsObtain();
		
		ProportionImageView screenshot = ((ProportionImageView) tags.get("screenshot"));
		screenshot.setImageResource(R.drawable.img_nodata_loading_small);
		final ProportionImageView screenshotCallBack = screenshot;
		final String screenshotUrl = Public.addParamsToImageUrl(info.getScreenshotURL(), 120, 90);
		// The URL is stored on the view so that a late callback can check whether the view has
		// since been rebound to another channel.
		screenshot.setTag(R.id.screenshot, screenshotUrl);
		asyncImage.loadImage(screenshotUrl, new ImageCallback() {
			
			@Override
			public void imageLoaded(Bitmap imageBitmap, String _url) {
				// Ignores the bitmap if the load failed or if this recycled view now belongs to a
				// different row.
				if(imageBitmap != null && _url.equals(screenshotUrl) && screenshotCallBack.getTag(R.id.screenshot) == screenshotUrl){
					screenshotCallBack.setImageBitmap(imageBitmap);
					isObtain.obtain = true;
				}
			}
		});
		
		ProportionImageView icon = ((ProportionImageView) tags.get("icon"));
		icon.setImageResource(R.drawable.img_nodata_loading_small);
		final ProportionImageView iconCallBack = icon;
		final String logoUrl = Public.addParamsToImageUrl(info.getChannelLogo(), 120, 90);
		icon.setTag(R.id.icon, logoUrl);
		asyncImage.loadImage(logoUrl, new ImageCallback() {
			
			@Override
			public void imageLoaded(Bitmap imageBitmap, String _url) {
				// A reply for a row this view no longer shows is dropped before any image is
				// touched.
				if(iconCallBack.getTag(R.id.icon) != logoUrl){
					return;
				}
				if(imageBitmap != null && _url.equals(logoUrl)){
					iconCallBack.setImageBitmap(imageBitmap);
					// fall back to the logo while no screenshot has arrived
					if(!isObtain.obtain && screenshotCallBack.getTag(R.id.screenshot) == screenshotUrl){
						screenshotCallBack.setImageBitmap(imageBitmap);
					}
				}else{
					// A failed or mismatched logo load puts the loading placeholder back.
					iconCallBack.setImageResource(R.drawable.img_nodata_loading_small);
				}
			}
		});
		
		TextView channel_name = ((TextView) tags.get("channel_name"));
		channel_name.setText(info.getChannelName());
		
		TextView now_time = ((TextView) tags.get("now_time"));
		// Only cleared when there is no start time; otherwise the text is set by the parse below,
		// after the try begins.
		if(TextUtils.isEmpty(info.getProgramPlayingStartTime()))now_time.setText("");
		
		MarqueeTextView now_name = ((MarqueeTextView) tags.get("now_name"));
		
		if(TextUtils.isEmpty(info.getProgramPlaying())){
			now_name.setText("");
		}else{
			// setText is skipped when the recycled row already shows the same programme name.
			if(!now_name.getText().equals(info.getProgramPlaying())){
				now_name.setText(info.getProgramPlaying());
			}
		}
		
		TextView next_time = ((TextView) tags.get("next_time"));
		if(TextUtils.isEmpty(info.getProgramNextStartTime()))next_time.setText("");
		
		TextView next_name = ((TextView) tags.get("next_name"));
		// With no next programme, a fixed placeholder text is shown instead of an empty label.
		next_name.setText(TextUtils.isEmpty(info.getProgramNext()) ? "暂无节目预告" : info.getProgramNext());
		
		ProgressBar progress = ((ProgressBar) tags.get("progress"));
		// Reset first, so a recycled row never keeps another channel's progress if parsing fails.
		progress.setProgress(0);
		
		try{
			Date startTime = Public.formatter.parse(info.getProgramPlayingStartTime());
			now_time.setText(Public.formatterTime.format(startTime));
			Date endTime = Public.formatter.parse(info.getProgramNextStartTime());
			next_time.setText(Public.formatterTime.format(endTime));
			// Elapsed share of the slot from this programme's start to the next one's start. For
			// example, a 10:00 start, an 11:00 next start and a current time of 10:15 give 15/60 ×
			// 100 = 25. ProgressBar clamps results outside its range.
			progress.setProgress((int)(((double)(Public.currentTimeMillis() - startTime.getTime()) / (endTime.getTime() - startTime.getTime())) * 100));
		}catch(Exception e){
			// Any parse failure ends up here, including a missing start or next time; only radio
			// mode fills the bar.
			if(radio){
				progress.setProgress(progress.getMax());
			}
			Log.getStackTraceString(e);
		}
		
		return convertView;
	}
	
	public void setDatas(List<BroadcastChannel> datas){
		this.datas = datas;
	}
	
	public List<BroadcastChannel> getDatas(){
		return datas;
	}
	
	public void setRadio(boolean radio){
		this.radio = radio;
	}
	
	/**
	 * Mutable holder for one boolean shared between the two image callbacks of a single getView
	 * call.
	 */
	private class IsObtain{
		private boolean obtain = false;
	}
	
}
