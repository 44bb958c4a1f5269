/*
 * Shows recommended self-media users of one category and opens a user's home page when their row
 * is tapped. loadData sends one request and replaces the whole list with the parsed reply, then
 * refreshes the list. getView builds each row from that list and loads a portrait for it
 * asynchronously through the shared image loader.
 */
package smc.ng.activity.main.mediaself.recommend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.AsyncImageLoader;
import com.ng.custom.util.image.ImageLoadListener;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.R;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.AppConfig;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MediaSelfSubscribe;
import smc.ng.data.pojo.UserInfo;

/**
 * 推荐的自媒体(某一分类下尚未订阅的用户), 点击打开其主页
 */
public class RecommendAdapter extends BaseAdapter {

	private FragmentActivity activity;
	private AsyncImageLoader imageLoader;
	/**
	 * Empty until a reply arrives, so getCount is 0 before then. loadData swaps in a new list; it
	 * does not add to this one.
	 */
	private List<MediaSelfSubscribe> datas = new ArrayList<MediaSelfSubscribe>();

	public RecommendAdapter(FragmentActivity activity, AsyncImageLoader imageLoader) {
		this.activity = activity;
		this.imageLoader = imageLoader;
	}

	/**
	 * 加载该分类的推荐用户
	 */
	public void loadData(int category) {
		// Asks for the first page of at most 10 users (start 1, limit 10).
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", 1);
		entity.put("limit", 10);
		entity.put("category", category);
		UserInfo user = UserManager.getInstance().getLoginedUserInfo();
		if (user != null) {
			// An unbound third-party login (login type 1) is identified by its third-party id, and
			// any other login by its user id. With no logged-in user, neither is sent.
			if (1 == user.getLoginType() && !user.isBinding()) {
				entity.put("userThirdId", user.getThirdId());
			} else {
				entity.put("userId", user.getId());
			}
		}

		QLHttpUtil httpUtil = new SMCHttpGet(activity);
		httpUtil.setName("获取推荐自媒体");
		httpUtil.setUrl(AppConfig.getApiUrl("/topic-service/user/getAllUserWithoutFollow.to"));
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (jsonObj != null) {
					String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
					// A reply without "jsonObject" falls back to "[]" and gives an empty list. A
					// reply that cannot be parsed at all leaves the current list as it is.
					datas = Public.getGson().fromJson(jsonStr, new TypeToken<List<MediaSelfSubscribe>>() {
					}.getType());
					notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public MediaSelfSubscribe getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView, so no row is reused and no
		// stale image callback can hit the wrong row.
		View view = View.inflate(activity, R.layout.item_mediaself_subscription, null);
		final MediaSelfSubscribe data = datas.get(position);

		TextView name = (TextView) view.findViewById(R.id.name);
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		name.setText(data.getName());
		((TextView) view.findViewById(R.id.describe)).setText(data.getDescription());
		((TextView) view.findViewById(R.id.subscribe_count)).setText(data.getFollowCount() + "人订阅");
		// The subscribe button from the shared row layout is hidden in this list.
		view.findViewById(R.id.btn_subscribe).setVisibility(View.GONE);

		final ImageView img = (ImageView) view.findViewById(R.id.img);
		// The default portrait stays in place if the loaded bitmap comes back null.
		img.setImageResource(R.drawable.img_mediaself_portrait);
		// The image is requested at one fifth of the screen width, e.g. 1080 px gives 216 px, with
		// 0 passed for the height.
		imageLoader.loadImage(Public._addParamsToImageUrl(data.getHeadImg(), AppConfig.getScreenWidth(activity) / 5, 0),
				new ImageLoadListener() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null) img.setImageBitmap(bitmap);
					}
				});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, MediaSelfHomeActivity.class);
				// Opens the home page in visitor mode for the tapped user's id.
				intent.putExtra("visitor", true);
				intent.putExtra("media_self_id", data.getId());
				activity.startActivity(intent);
			}
		});
		return view;
	}
}
