/*
 * Fills list rows from ListGiveInfo records, showing for each the paying user's round head image,
 * name, shortened video title, amount and trimmed pay time. getView inflates a row or reuses one
 * through the MyHolder cache, starts an asynchronous icon load guarded by a URL tag, and attaches
 * two click handlers. The handlers read the list field only when clicked, so after setList swaps
 * the list and redraws, a handler refers to the new list's item at the same position.
 */
package smc.ng.fristvideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.image.QLAsyncImage.ImageCallback;

import java.util.List;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.entity.ListGiveInfo;
import smc.ng.fristvideo.views.CircularImage;

public class GiveInfoAdapter extends BaseAdapter {
	private List<ListGiveInfo> list;
	private Context context;
	private QLAsyncImage asyncImage;

	public GiveInfoAdapter(List<ListGiveInfo> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		// The context is cast to Activity here, so the adapter must be built with an Activity or
		// this cast throws ClassCastException.
		this.asyncImage = new QLAsyncImage((Activity) context);
	}

	public void setList(List<ListGiveInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ListGiveInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		// Only a newly inflated row looks up its child views; a recycled row gets them back from
		// the holder stored as its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_adapter, null);
			holder = new MyHolder();
			holder.userIcon = (CircularImage) convertView
					.findViewById(R.id.user_icon);
			holder.userName = (TextView) convertView
					.findViewById(R.id.userName);
			holder.describe = (TextView) convertView
					.findViewById(R.id.describe);
			holder.forRmb =(TextView) convertView.findViewById(R.id.forRmb);
			holder.forTime = (TextView) convertView.findViewById(R.id.forTime);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		/*网络图像圆形加载*/
		final CircularImage img=holder.userIcon;
		// The icon's current width goes into the URL helper; on a row inflated in this same call
		// the view has not been laid out yet, so that width is 0.
		final String iconUrl=Public._addParamsToImageUrl(list.get(position).getPayment_headImg(), holder.userIcon.getWidth(), 0);
		// Tagging the view with its URL lets the callback see whether the recycled view now
		// belongs to another row, so a late image for an old URL is dropped rather than shown in
		// the wrong row.
		img.setTag(iconUrl);
		asyncImage.loadImage(iconUrl, new ImageCallback() {
			
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if(!iconUrl.equals(img.getTag())){
					return;
				}
				if(bitmap!=null){
					img.setImageBitmap(bitmap);
				}else{
					img.setImageResource(R.drawable.head);
				}
				
			}
		});
		holder.userName.setText(list.get(position).getPayment_user_name());
		String str=list.get(position).getPay_self_video_id_name();
		// A title of 12 or more characters keeps its first 12 and gains "...", so even a
		// 12-character title gets the ellipsis; the title must not be null.
		if(str.length()>=12){
			holder.describe.setText(str
					.substring(0,12)+"...");
		}
		else{
			holder.describe.setText(str);
		}
		holder.forRmb.setText(list.get(position).getAmount()+"");
		// Keeps characters 5 through 15, so a value shaped yyyy-MM-dd HH:mm:ss shows as MM-dd
		// HH:mm; a string shorter than 16 characters throws.
		String sub_pay_time=list.get(position).getPay_time_str().substring(5,16);
		holder.forTime.setText(sub_pay_time);
		holder.userIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(context,MediaSelfHomeActivity.class);
				intent.putExtra("visitor", false);
				// The payer id, minus its first five characters, must be decimal integer text, or
				// Integer.valueOf throws NumberFormatException on the click.
				String str=list.get(position).getPayment_user_id();
				// the numeric id follows a five-character prefix
				int media_id=Integer.valueOf(str.substring(5)).intValue();
				intent.putExtra("media_self_id",media_id);
				context.startActivity(intent);
			}
		});
		holder.describe.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View v) {
				PlayerManager.play(context, list.get(position)
						.getPay_self_type(), 0,
						Integer.valueOf(list.get(position).getPay_self_video_id()));

			}
		});
		return convertView;
	}

	class MyHolder {
		CircularImage userIcon;
		TextView userName;
		TextView describe;
		TextView forRmb;
		TextView forTime;
	}
}
