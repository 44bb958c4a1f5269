/*
 * Shows one of four kinds of user notifications (system, comment, reply, subscription) in a
 * pull-to-refresh list, picked by the integer "type" intent extra. onCreate sets the endpoint
 * path, the title and the empty-state texts for that type, then starts a refresh. The list's
 * refresh and load-more callbacks set the shared page counter and call getMessage. getMessage
 * requests ten items per page, decodes the JSON array into the model class for the type, and
 * replaces the adapter data on page 1 or appends it on later pages. The inner adapter reads the
 * same type field to choose a row layout and loads row images through the activity-wide
 * asyncImage, which onDestroy releases.
 */
package smc.ng.activity.my.message;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.image.QLAsyncImage.ImageCallback;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXListView.IXListViewListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MessageCommentInfo;
import smc.ng.data.pojo.MessageReplyInfo;
import smc.ng.data.pojo.MessageSubscribeInfo;
import smc.ng.data.pojo.MessageSystemInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;

public class MessageListActivity extends Activity{

	
	/**
	 * Relative endpoint path, set once in onCreate from type; getMessage resolves it through
	 * Public._getUrl on every request.
	 */
	private String url;
	/**
	 * Defaults to 0 when the extra is absent, so such a launch shows system notifications; the
	 * adapter also switches on it to pick layouts, image sizes and casts.
	 */
	private int type;
	/**
	 * One-based page counter shared by the list callbacks and the reply callback, which reads it
	 * to choose between replacing and appending data.
	 */
	private int page;
	
	private QLXListView messageList;
	private MessageAdapter messageAdapter;
	private View emptyPanel;
	/**
	 * One loader serves every row's image request and is released in onDestroy.
	 */
	private QLAsyncImage asyncImage;
	
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		asyncImage = new QLAsyncImage(this);
		
		// Must be read before the adapter is built below, because the adapter constructor picks
		// its image width from type.
		type = getIntent().getIntExtra("type", 0);
		
		int width = Public.getScreenWidthPixels(this);
		View top = findViewById(R.id.top);
		// Header height is a tenth of the screen width; e.g. a 1080 px screen gives a 108 px bar,
		// a square 108 px back button and 30 px padding (1080 / 36).
		top.getLayoutParams().height = width / 10;
		View btnBack = top.findViewById(R.id.btn_back);
		btnBack.getLayoutParams().width = top.getLayoutParams().height;
		int padding = width / 36;
		btnBack.setPadding(padding, padding, padding, padding);
		btnBack.setOnClickListener(onClickListener);
		TextView title = (TextView) top.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		
		messageAdapter = new MessageAdapter(width);
		
		messageList = (QLXListView) findViewById(R.id.message_list);
		messageList.setAdapter(messageAdapter);
		// Refresh resets page to 1 so the reply replaces the list; load-more increments first, so
		// the second load requests page 2.
		messageList.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				page = 1;
				getMessage(page);
			}
			
			@Override
			public void onLoadMore() {
				++page;
				getMessage(page);
			}
		});
		switch (type) {
		case 0:
			title.setText("系统通知");
			url = "/topic-service/messageinfo/getList.to";
			break;
		case 1:
			title.setText("评论通知");
			url = "/topic-service/commentinfo/getCommentByUserId.to";
			break;
			
		case 2:
			title.setText("回复通知");
			url = "/topic-service/commentinfo/getReplayByUserId.to";
			break;
			
		case 3:
			title.setText("订阅通知");
			url = "/topic-service/original/getUserFollow.to";
			break;
		}
		// Load-more stays off until a reply brings a full page of ten items.
		messageList.setPullLoadEnable(false);
		messageList.startRefresh();
	
		emptyPanel = findViewById(R.id.empty_panel);
		ImageView icon = (ImageView) emptyPanel.findViewById(R.id.empty_icon);
		LayoutParams lparams = (LayoutParams) icon.getLayoutParams();
		// The empty-state icon is square, a fifth of the screen width.
		lparams.width = width / 5;
		lparams.height = lparams.width;
		
		TextView emptyTitle = (TextView) emptyPanel.findViewById(R.id.empty_title);
		emptyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		LayoutParams lparams1 = (LayoutParams) emptyTitle.getLayoutParams();
		// Margins here and in the row builders are raw pixels, not scaled by density.
		lparams1.setMargins(0, 30, 0, 10);
		TextView emptyText = (TextView) emptyPanel.findViewById(R.id.empty_text);
		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
		
		// Empty-state texts follow the same type mapping as the title; type 0 leaves the second
		// line blank.
		switch (type) {
		case 0:
			icon.setImageResource(R.drawable.img_empty_system);
			emptyTitle.setText("您还没收到任何通知噢");
			emptyText.setText("");
			break;
		case 1:
			icon.setImageResource(R.drawable.img_empty_comment);
			emptyTitle.setText("您还没收到评论噢");
			emptyText.setText("快去发表您的作品吧");
			break;
			
		case 2:
			icon.setImageResource(R.drawable.img_empty_reply);
			emptyTitle.setText("您还没收到回复噢");
			emptyText.setText("快去发表您的高见吧");
			break;
			
		case 3:
			icon.setImageResource(R.drawable.img_empty_subscribe);
			emptyTitle.setText("您还没被订阅噢");
			emptyText.setText("请继续加油吧");
			break;
		}
		
		
		
	}
	
	@Override
	protected void onDestroy() {
		// The loader is released before the activity's own teardown.
		asyncImage.release();
		super.onDestroy();
	}
	
	/**
	 * start carries the page number from the list callbacks, not an item offset; limit is fixed at
	 * 10, the same count the reply callback compares against to decide whether more pages may
	 * exist.
	 */
	private void getMessage(int start){
		
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", start);
		entity.put("limit", 10);
		// Types 1 and 3 always send userId; type 2 sends userId and userThirdId only when each is
		// positive; type 0 sends no user field. Types 1, 2 and 3 read the logged-in user directly.
		switch (type) {
		case 1:
		case 3:
			entity.put("userId", UserManager.getInstance().getLoginedUserInfo().getId());
			break;
		case 2:
			UserInfo user = UserManager.getInstance().getLoginedUserInfo();
			if(user.getId() > 0){
				entity.put("userId", user.getId());
			}
			if(user.getThirdId() > 0){
				entity.put("userThirdId", user.getThirdId());
			}
			break;
		}
		
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setUrl(Public._getUrl(url));
		// Caching is off, so each refresh or load-more goes to the server.
		httpUtil.setUseCache(false);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply reply) {
				// A null reply or a body that does not parse to an object skips the data update
				// but still reaches the empty check and the indicator stops below.
				if(reply != null){
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if(jsonObj != null){
						// The item array sits under the "jsonObject" key, with "[]" passed as the
						// fallback.
						String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
						List<Object> list = null;
						// Each TypeToken keeps the element class, so the adapter's casts to the
						// model type hold.
						switch (type) {
						case 0:
							list = Public.getGson().fromJson(jsonStr, new TypeToken<List<MessageSystemInfo>>(){}.getType());
							break;
							
						case 1:
							list = Public.getGson().fromJson(jsonStr, new TypeToken<List<MessageCommentInfo>>(){}.getType());
							break;
							
						case 2:
							list = Public.getGson().fromJson(jsonStr, new TypeToken<List<MessageReplyInfo>>(){}.getType());
							break;
							
						case 3:
							list = Public.getGson().fromJson(jsonStr, new TypeToken<List<MessageSubscribeInfo>>(){}.getType());
							break;
						}
						
						// A full page suggests more may follow; e.g. 10 items enable load-more, 7
						// disable it.
						if(list.size() == 10){
							messageList.setPullLoadEnable(true);
						}else{
							messageList.setPullLoadEnable(false);
						}
						if(1 == page){
							messageAdapter.setDatas(list);
						}else{
							messageAdapter.addDatas(list);
						}
						messageAdapter.notifyDataSetChanged();
					}
				}
				
				// Checked after every reply, so an empty result turns off load-more and shows the
				// empty panel even when the request failed.
				if(messageAdapter.datas.isEmpty()){
					messageList.setPullLoadEnable(false);
					emptyPanel.setVisibility(View.VISIBLE);
				}else{
					emptyPanel.setVisibility(View.INVISIBLE);
				}
				// Both indicators stop whichever gesture started the request.
				messageList.stopRefresh();
				messageList.stopLoadMore();
			}
		});
	}
	
	private class MessageAdapter extends BaseAdapter{

		/**
		 * Holds model objects of the activity's type. setDatas swaps in the decoded page-1 list
		 * itself, so later addDatas calls append to that list.
		 */
		private List<Object> datas = new ArrayList<Object>();
		private int imgWidth;
		
		/**
		 * Subscription avatars get a seventh of the screen width and media thumbnails a fifth;
		 * e.g. 1080 px gives 154 px and 216 px.
		 */
		public MessageAdapter(int width){
			switch (type) {
			case 3:
				imgWidth = width / 7;
				break;

			default:
				imgWidth = width / 5;
				break;
			}
		}
		
		public void setDatas(List<Object> datas){
			this.datas = datas;
		}
		
		public void addDatas(List<Object> datas){
			this.datas.addAll(datas);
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
			// Types 1 and 2 share the comment layout; any type other than 0, 1 or 2 gets the
			// subscription layout.
			switch (type) {
			case 0:
				return getSystemView(position, convertView);

			case 1:
			case 2:
				return getCommentView(position, convertView);

			default:
				return getSubscribeView(position, convertView);
			}
		}
		
		@SuppressWarnings("unchecked")
		private View getSystemView(int position, View convertView){
			HashMap<String, View> tags = null;
			// A recycled view reuses its cached child views through the tag map assigned inside
			// the condition; a missing view or tag inflates and sizes a new row.
			if(convertView == null || (tags = (HashMap<String, View>) convertView.getTag()) == null){
				convertView = View.inflate(MessageListActivity.this, R.layout.item_message_system, null);
				TextView title = (TextView) convertView.findViewById(R.id.title);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
				RelativeLayout.LayoutParams lparams1 = (RelativeLayout.LayoutParams) title.getLayoutParams();
				lparams1.setMargins(20, 20, 0, 0);
				TextView time = (TextView) convertView.findViewById(R.id.time);
				time.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
				RelativeLayout.LayoutParams lparams2 = (RelativeLayout.LayoutParams) time.getLayoutParams();
				lparams2.setMargins(0, 20, 20, 0);
				TextView content = (TextView) convertView.findViewById(R.id.content);
				content.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
				RelativeLayout.LayoutParams lparams3 = (RelativeLayout.LayoutParams) content.getLayoutParams();
				lparams3.setMargins(20, 20, 20, 20);
				tags = new HashMap<String, View>();
				tags.put("title", title);
				tags.put("time", time);
				tags.put("content", content);
				convertView.setTag(tags);
			}
			// The cast relies on type 0 having filled datas with MessageSystemInfo.
			MessageSystemInfo info = (MessageSystemInfo) datas.get(position);
			((TextView)tags.get("title")).setText(info.getTitle());
			// sendtime is a string parsed by Public.formatter into epoch milliseconds before
			// Public.getTime formats it; on a parse failure the time text is not set.
			try {
				((TextView)tags.get("time")).setText(Public.getTime(Public.formatter.parse(info.getSendtime()).getTime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			((TextView)tags.get("content")).setText(info.getContent());
			return convertView;
		}
		
		@SuppressWarnings("unchecked")
		private View getCommentView(int position, View convertView){
			HashMap<String, View> tags = null;
			if(convertView == null || (tags = (HashMap<String, View>) convertView.getTag()) == null){
				convertView = View.inflate(MessageListActivity.this, R.layout.item_message_comment, null);
				TextView replyerName = (TextView) convertView.findViewById(R.id.replyer_name);
				replyerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
				RelativeLayout.LayoutParams lparams1 = (RelativeLayout.LayoutParams) replyerName.getLayoutParams();
				lparams1.setMargins(20, 0, 20, 0);
				TextView commentReply = (TextView) convertView.findViewById(R.id.comment_reply);
				commentReply.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
				TextView replyerTime = (TextView) convertView.findViewById(R.id.reply_time);
				replyerTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
				LinearLayout.LayoutParams lparams2 = (android.widget.LinearLayout.LayoutParams) replyerTime.getLayoutParams();
				lparams2.setMargins(20, 0, 20, 0);
				View contentPanel = convertView.findViewById(R.id.content_panel);
				LayoutParams lparams3 = (LayoutParams) contentPanel.getLayoutParams();
				lparams3.setMargins(20, 0, 20, 0);
				TextView contentName = (TextView) convertView.findViewById(R.id.content_name);
				contentName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
				LayoutParams lparams4 = (LayoutParams) contentName.getLayoutParams();
				lparams4.setMargins(20, 0, 20, 0);
				
				
				
				ImageView img = (ImageView) convertView.findViewById(R.id.img);
				LayoutParams lparams5 = (LayoutParams) img.getLayoutParams();
				lparams5.setMargins(10, 10, 0, 10);
				// Stays null for type 1, so the tag map stores null under "myComment"; only the
				// type 2 binding reads it.
				TextView myComment = null;
				// Comment rows hide the user's own line; reply rows show it with a fixed label
				// before the user's earlier comment.
				switch (type) {
				case 1:
					convertView.findViewById(R.id.my).setVisibility(View.GONE);
					convertView.findViewById(R.id.my_comment).setVisibility(View.GONE);
					break;
					
				case 2:

					TextView my = (TextView) convertView.findViewById(R.id.my);
					my.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
					my.setText("我");
					LayoutParams lparams6 = (LayoutParams) my.getLayoutParams();
					lparams6.setMargins(20, 0, 20, 0);
					myComment = (TextView) convertView.findViewById(R.id.my_comment);
					myComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
					break;
				}
				View divider = convertView.findViewById(R.id.divider);
				LayoutParams lparams = (LayoutParams) divider.getLayoutParams();
				lparams.topMargin = 20;
				
				tags = new HashMap<String, View>();
				tags.put("replyerName", replyerName);
				tags.put("commentReply", commentReply);
				tags.put("replyerTime", replyerTime);
				tags.put("contentName", contentName);
				tags.put("img", img);
				tags.put("myComment", myComment);
				
				convertView.setTag(tags);
			}
			
			// This local url hides the activity's endpoint field.
			String url;
			switch (type) {
			case 1:
				MessageCommentInfo comment = (MessageCommentInfo) datas.get(position);
				((TextView)tags.get("replyerName")).setText(comment.getUserName());
				((TextView)tags.get("commentReply")).setText("发表评论："+comment.getContent());
				((TextView)tags.get("replyerTime")).setText(Public.getTime(comment.getCreateTime()));
				((TextView)tags.get("contentName")).setText(comment.getMediaName());
				// The thumbnail URL is requested at imgWidth through Public._addParamsToImageUrl.
				url = Public._addParamsToImageUrl(comment.getMediaImg(), imgWidth, 0);
				break;

			default:
				MessageReplyInfo reply = (MessageReplyInfo) datas.get(position);
				((TextView)tags.get("replyerName")).setText(reply.getUserName());
				((TextView)tags.get("commentReply")).setText("回复了您："+reply.getContent());
				((TextView)tags.get("replyerTime")).setText(Public.getTime(reply.getCreateTime()));
				((TextView)tags.get("contentName")).setText(reply.getMediaName());
				((TextView)tags.get("myComment")).setText("发表评论："+reply.getMyContent());
				url = Public._addParamsToImageUrl(reply.getMediaImg(), imgWidth, 0);
				break;
			}
			ImageView img = (ImageView) tags.get("img");
			// The placeholder replaces any bitmap left from a recycled row until the new image
			// arrives.
			img.setImageResource(R.drawable.img_nodata_loading_small);
			// The callback sets the bitmap only when the loaded URL equals the one requested in
			// this binding.
			final String expectedUrl = url;
			asyncImage.loadImage(url, new ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if(bitmap != null && expectedUrl.equals(imageUrl)){
						img.setImageBitmap(bitmap);
					}
				}
			});
			return convertView;
		}
		
		@SuppressWarnings("unchecked")
		private View getSubscribeView(int position, View convertView){
			HashMap<String, View> tags = null;
			if(convertView == null || (tags = (HashMap<String, View>) convertView.getTag()) == null){
				convertView = View.inflate(MessageListActivity.this, R.layout.item_message_subscribe, null);
				ImageView img = (ImageView) convertView.findViewById(R.id.img);
				LayoutParams lparams1 = (LayoutParams) img.getLayoutParams();
				lparams1.setMargins(20, 20, 20, 20);
				TextView name = (TextView) convertView.findViewById(R.id.name);
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
				RelativeLayout.LayoutParams lparams2 = (RelativeLayout.LayoutParams) name.getLayoutParams();
				lparams2.setMargins(0, 20, 20, 10);
				TextView subscribe = (TextView) convertView.findViewById(R.id.subscribe);
				subscribe.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
				subscribe.setText("订阅了您");
				RelativeLayout.LayoutParams lparams3 = (RelativeLayout.LayoutParams) subscribe.getLayoutParams();
				lparams3.topMargin = 20;
				TextView time = (TextView) convertView.findViewById(R.id.time);
				time.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
				tags = new HashMap<String, View>();
				tags.put("img", img);
				tags.put("name", name);
				tags.put("sbuscribe", subscribe);
				tags.put("time", time);
				convertView.setTag(tags);
			}
			
			// The cast relies on type 3 having filled datas with MessageSubscribeInfo.
			MessageSubscribeInfo info = (MessageSubscribeInfo) datas.get(position);
			final ImageView img = (ImageView) tags.get("img");
			// The default portrait is shown and the view tag cleared, so a rebound row with no
			// head image ignores any late callback.
			img.setImageResource(R.drawable.img_mediaself_portrait);
			img.setTag(null);
			if(!TextUtils.isEmpty(info.getHeadImg())){
				final String url = Public._addParamsToImageUrl(info.getHeadImg(), imgWidth, 0);
				// The tag records the URL this row now wants; the callback checks it, so a
				// recycled row bound to another user rejects the stale bitmap.
				img.setTag(url);
				asyncImage.loadImage(url, new ImageCallback() {
					
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if(bitmap != null && url.equals(img.getTag())){
							// Avatars are drawn as circles through Public.drawCircleBitmap.
							img.setImageBitmap(Public.drawCircleBitmap(bitmap));
						}
					}
				});
			}
			((TextView)tags.get("name")).setText(info.getUserName());
			((TextView)tags.get("time")).setText(Public.getTime(info.getCreateTime()));
			return convertView;
		}
	}
}
