/*
 * Shows media-self accounts as list rows with a portrait, name, description, follower count and a
 * subscribe button. Rows read from the datas list, and image loading goes through the shared
 * QLAsyncImage. Tapping the button flips its icon at once, then btnSubscribe sends a follow or
 * unfollow request chosen from the row's current subscribed flag. Only a recognised success reply
 * changes that flag; every other outcome goes through restoreSubscribeButton, which redraws the
 * icon from the unchanged flag. The adapter-level subscribed field only records which list the
 * fragment is showing and does not affect rows.
 */
package smc.ng.activity.main.mediaself.subscription;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.image.QLAsyncImage.ImageCallback;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MediaSelfSubscribe;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.MyLoginActivity;

public class SubscriptionAdapter extends BaseAdapter
{
	private Context context;
	private QLAsyncImage asyncImage;
	private List<MediaSelfSubscribe> datas;

	/**
	 * Sizes derived from screen width in the constructor: on a 1080 px screen imgSide = 202 and
	 * iconSide = 30.
	 */
	private int imgSide;
	private int iconSide;
	/**
	 * Scratch value rewritten on each getView call; it only carries one row's count into its label
	 * text.
	 */
	private float followCount;
	/**
	 * Tab selector set by the fragment; true means the followed list, false the recommended list.
	 */
	private boolean subscribed;

	public SubscriptionAdapter(Context context, QLAsyncImage asyncImage)
	{
		this.context = context;
		this.asyncImage = asyncImage;
		this.datas = new ArrayList<MediaSelfSubscribe>();

		int width = Public.getScreenWidthPixels(context);
		imgSide = (int) (width * 0.1875);
		iconSide = (int) (width * 0.028);
	}

	/**
	 * Replaces the list reference without notifying; the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setDatas(List<MediaSelfSubscribe> datas)
	{
		this.datas = datas;
	}

	/**
	 * Appends in place, so it fails if the current list does not support addAll; the caller must
	 * notify.
	 */
	public void addDatas(List<MediaSelfSubscribe> datas)
	{
		this.datas.addAll(datas);
	}

	/**
	 * Empties the current list and redraws at once, so an old tab's rows disappear before the new
	 * request returns.
	 */
	public void clearDatas()
	{
		datas.clear();
		notifyDataSetChanged();
	}

	public boolean isSubscribed()
	{
		return subscribed;
	}

	public void setSubscribed(boolean subscribed)
	{
		this.subscribed = subscribed;
	}

	@Override
	public int getCount()
	{
		return datas.size();
	}

	@Override
	public MediaSelfSubscribe getItem(int position)
	{
		return datas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HashMap<String, View> tags;

		// A row is inflated and sized when there is no convertView or its tag is not a map of
		// child views; the map built here is how the binding code below reaches each child.
		if (convertView == null || (tags = (HashMap<String, View>) convertView.getTag()) == null)
		{
			convertView = View.inflate(context, R.layout.item_mediaself_subscription, null);

			View img = convertView.findViewById(R.id.img);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
			params.width = imgSide;
			params.height = imgSide;
			params.setMargins(20, 30, 0, 30);

			View textPanel = convertView.findViewById(R.id.text_panel);
			params = (RelativeLayout.LayoutParams) textPanel.getLayoutParams();
			params.height = imgSide;
			params.setMargins(20, 30, 20, 0);

			View btnSubscribe = convertView.findViewById(R.id.btn_subscribe);
			params = (RelativeLayout.LayoutParams) btnSubscribe.getLayoutParams();
			params.width = imgSide;
			// The button is a wide pill: with imgSide 202 its height is (int)(202 * 0.4286) = 86.
			params.height = (int) (imgSide * 0.4286);
			params.setMargins(20, 0, 20, 0);

			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);

			TextView describe = (TextView) convertView.findViewById(R.id.describe);
			describe.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);

			TextView subscribeCount = (TextView) convertView.findViewById(R.id.subscribe_count);
			subscribeCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
			Drawable drawable = context.getResources().getDrawable(R.drawable.img_subscribe_count);
			// Compound drawables need explicit bounds, otherwise the icon draws with zero size.
			drawable.setBounds(0, 0, iconSide, iconSide);
			subscribeCount.setCompoundDrawables(drawable, null, null, null);

			tags = new HashMap<String, View>();
			tags.put("img", img);
			tags.put("name", name);
			tags.put("describe", describe);
			tags.put("subscribeCount", subscribeCount);
			tags.put("btnSubscribe", btnSubscribe);
		}

		final MediaSelfSubscribe data = datas.get(position);

		final ImageView img = (ImageView) tags.get("img");
		// The default portrait is set first so the row shows it until the network image arrives or
		// when there is no URL.
		img.setBackgroundResource(R.drawable.img_mediaself_portrait);
		if (!TextUtils.isEmpty(data.getHeadImg()))
		{
			// The sized URL is stored as the view's tag so the callback below can tell whether the
			// row still wants this image.
			img.setTag(Public._addParamsToImageUrl(data.getHeadImg(), imgSide, 0));

			asyncImage.loadImage(img.getTag().toString(), new ImageCallback()
			{
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl)
				{
					// Drops a bitmap that arrives after the view was rebound to another URL, or a
					// failed load.
					if (bitmap != null && imageUrl.equals(img.getTag().toString()))
					{
						img.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
					}
				}
			});
		}

		((TextView) tags.get("name")).setText(data.getName());

		((TextView) tags.get("describe")).setText(data.getDescription());

		followCount = data.getFollowCount();
		// Large counts are shown in units of ten thousand with one decimal place
		if (followCount > 9999)
		{
			// The cast binds to followCount before the division, so 123456 becomes 123, then 12.3,
			// shown as "12.3万人订阅"; the dropped digits are truncated, not rounded.
			followCount = (int) followCount / 1000;
			followCount /= 10;
			((TextView) tags.get("subscribeCount")).setText(new StringBuilder().append(followCount).append("万人订阅").toString());
		}
		else
		{
			((TextView) tags.get("subscribeCount")).setText(new StringBuilder().append((int) followCount).append("人订阅").toString());
		}

		ImageView btnSubscribe = (ImageView) tags.get("btnSubscribe");
		// The icon shows the action the tap will perform: unsubscribe for followed rows, subscribe
		// otherwise.
		if (data.isSubscribed())
		{
			btnSubscribe.setImageResource(R.drawable.btn_subscribe_unsubscribe);
		}
		else
		{
			btnSubscribe.setImageResource(R.drawable.btn_subscribe_subscribe);
		}

		btnSubscribe.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UserInfo user = UserManager.getInstance().getLoginedUserInfo();
				if (user != null)
				{
					// The icon is flipped before the request so the tap shows at once; data is not
					// changed yet, so btnSubscribe still sees the old state.
					if (data.isSubscribed())
					{
						((ImageView) v).setImageResource(R.drawable.btn_subscribe_subscribe);
					}
					else
					{
						((ImageView) v).setImageResource(R.drawable.btn_subscribe_unsubscribe);
					}
					btnSubscribe(data, (ImageView) v, user);
				}
				else
				{
					// Without a logged-in user no request is sent and the login screen is opened
					// instead.
					Toast.makeText(context, "请登录后使用订阅功能", Toast.LENGTH_LONG).show();

					Intent intent = new Intent(context, MyLoginActivity.class);
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	/**
	 * The endpoint is picked from the row's current flag. A user with login type 1 who is not
	 * bound is identified by third-party id, all others by user id.
	 */
	private void btnSubscribe(final MediaSelfSubscribe data, final ImageView btnSubscription, UserInfo user)
	{
		QLHttpUtil httpUtil = new SMCHttpGet(context);

		if (data.isSubscribed())
		{
			httpUtil.setUrl(Public._getUrl("/topic-service/original/setUnFollow.to"));
		}
		else
		{
			httpUtil.setUrl(Public._getUrl("/topic-service/original/setFollow.to"));
		}
		HashMap<String, Object> entity = new HashMap<String, Object>();
		if (1 == user.getLoginType() && !user.isBinding())
		{
			entity.put("followThirdId", user.getThirdId());
		}
		else
		{
			entity.put("followId", user.getId());
		}
		entity.put("followedId", data.getId());
		httpUtil.setEntity(entity);

		httpUtil.startConnection(new QLHttpResult()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void reply(QLHttpReply reply)
			{
				// A missing body, unparsable JSON, missing parameterMap or any unexpected result
				// text all end in restoreSubscribeButton.
				if (reply.getReplyMsg() == null)
				{
					restoreSubscribeButton(data, btnSubscription);
					return;
				}
				JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg().toString());
				if (jsonObj != null)
				{
					jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));
					if (jsonObj != null)
					{
						if (data.isSubscribed())
						{
							// Success is detected only by an exact match of the result text inside
							// parameterMap.
							if ("取消订阅成功".equals(QLJsonUtil.doString(jsonObj.get("result"), "")))
							{
								data.setSubscribed(false);
								Toast.makeText(context, new StringBuilder().append("退订\"").append(data.getName()).append("\"成功!").toString(),
										Toast.LENGTH_SHORT).show();
							}
							else
							{
								restoreSubscribeButton(data, btnSubscription);
							}
						}
						else
						{
							if ("订阅成功".equals(QLJsonUtil.doString(jsonObj.get("result"), "")))
							{
								data.setSubscribed(true);
								Toast.makeText(context, new StringBuilder().append("订阅\"").append(data.getName()).append("\"成功!").toString(),
										Toast.LENGTH_SHORT).show();
							}
							else
							{
								restoreSubscribeButton(data, btnSubscription);
							}
						}
					}
					else
					{
						restoreSubscribeButton(data, btnSubscription);
					}
				}
				else
				{
					restoreSubscribeButton(data, btnSubscription);
				}
			}
		});
	}

	/**
	 * Called only when the flag was not changed, so it restores the icon for the current state and
	 * names the action that failed.
	 */
	private void restoreSubscribeButton(MediaSelfSubscribe data, ImageView btnSubscription)
	{
		btnSubscription.setImageResource(data.isSubscribed() ? R.drawable.btn_subscribe_unsubscribe : R.drawable.btn_subscribe_subscribe);
		Toast.makeText(context, new StringBuilder().append(data.isSubscribed() ? "退订\"" : "订阅\"").append(data.getName()).append("\"失败!").toString(),
				Toast.LENGTH_SHORT).show();
	}
}
