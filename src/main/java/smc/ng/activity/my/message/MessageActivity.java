package smc.ng.activity.my.message;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MessageCountInfo;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.MyLoginActivity;

public class MessageActivity extends Activity {
	public static final String TYPE = "type";
	public static final int SYSTEM = 0;
	public static final int COMMENT = 1;
	public static final int REPLY = 2;
	public static final int SUBSCRIBE = 3;

	private MessageClassifyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		int width = Public.getScreenWidthPixels(this);

		View top = findViewById(R.id.top);
		top.getLayoutParams().height = width / 10;

		View btnBack = top.findViewById(R.id.btn_back);
		btnBack.getLayoutParams().width = top.getLayoutParams().height;
		int padding = width / 36;
		btnBack.setPadding(padding, padding, padding, padding);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) top.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		title.setText("消息通知");

		ListView list = (ListView) findViewById(R.id.message_classify_list);
		adapter = new MessageClassifyAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2>0 && !UserManager.getInstance().isLogin()) {
					Toast.makeText(MessageActivity.this, "请先登陆!",
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(MessageActivity.this,
							MyLoginActivity.class));
				} else {
					Intent intent = new Intent(MessageActivity.this,
							MessageListActivity.class);
					switch (arg2) {
					case 0:
						if (adapter.msgCountInfo != null) {
							adapter.msgCountInfo.setSystemCount(0);
						}
						intent.putExtra(TYPE, SYSTEM);
						break;
					case 1:
						if (UserManager.getInstance().getLoginedUserInfo()
								.getId() == 0) {
							Toast.makeText(MessageActivity.this, "请登陆自媒体账号!",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (adapter.msgCountInfo != null) {
							adapter.msgCountInfo.setCommencount(0);
						}
						intent.putExtra(TYPE, COMMENT);
						break;
					case 2:
						if (adapter.msgCountInfo != null) {
							adapter.msgCountInfo.setReplaycount(0);
						}
						intent.putExtra(TYPE, REPLY);
						break;
					case 3:
						if (UserManager.getInstance().getLoginedUserInfo()
								.getId() == 0) {
							Toast.makeText(MessageActivity.this, "请登陆自媒体账号!",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (adapter.msgCountInfo != null) {
							adapter.msgCountInfo.setFollowcount(0);
						}
						intent.putExtra(TYPE, SUBSCRIBE);
						break;
					default:
						break;
					}
					// 更新消息计数
					UserManager.getInstance().setMessageCountInfo(
							adapter.msgCountInfo);
					startActivity(intent);
				}
			}
		});
		list.setVisibility(View.VISIBLE);

		findViewById(R.id.message_list).setVisibility(View.INVISIBLE);
	}
	@Override
	protected void onResume() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	private class MessageClassifyAdapter extends BaseAdapter {
		private String[] names;
		private ArrayList<Integer> icons;
		private MessageCountInfo msgCountInfo;

		public MessageClassifyAdapter() {
			names = getResources()
					.getStringArray(R.array.message_classify_names);

			icons = new ArrayList<Integer>();
			TypedArray array = getResources().obtainTypedArray(
					R.array.message_classify_icons);
			for (int i = 0; i < array.length(); i++) {
				icons.add(array.getResourceId(i, 0));
			}
			msgCountInfo = UserManager.getInstance().getMessageCountInfo();
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String, View> tags;
			if (convertView == null
					|| ((tags = (HashMap<String, View>) convertView.getTag())) == null) {
				convertView = View.inflate(MessageActivity.this,
						R.layout.item_message_classify, null);

				View icon = convertView.findViewById(R.id.icon);
				((RelativeLayout.LayoutParams) icon.getLayoutParams())
						.setMargins(20, 20, 0, 20);

				View middle = convertView.findViewById(R.id.middle);
				((RelativeLayout.LayoutParams) middle.getLayoutParams())
						.setMargins(20, 20, 20, 20);
				TextView name = (TextView) convertView.findViewById(R.id.name);
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
				TextView content = (TextView) convertView
						.findViewById(R.id.content);
				content.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
				View right = convertView.findViewById(R.id.right);
				((RelativeLayout.LayoutParams) right.getLayoutParams())
						.setMargins(0, 20, 20, 20);
				TextView time = (TextView) convertView.findViewById(R.id.time);
				time.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
				TextView count = (TextView) convertView
						.findViewById(R.id.count);
				count.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
				count.setPadding(15, 0, 15, 0);

				tags = new HashMap<String, View>();
				tags.put("icon", icon);
				tags.put("name", name);
				tags.put("content", content);
				tags.put("time", time);
				tags.put("count", count);
				convertView.setTag(tags);
			}

			((ImageView) tags.get("icon")).setImageResource(icons.get(position));
			((TextView) tags.get("name")).setText(names[position]);

			if (msgCountInfo != null) {
				TextView content = (TextView) tags.get("content");
				TextView count = (TextView) tags.get("count");
				switch (position) {
				case 0:
					if (TextUtils.isEmpty(msgCountInfo.getSystemStr())) {
						content.setVisibility(View.GONE);
					} else {
						content.setText(msgCountInfo.getSystemStr());
						content.setVisibility(View.VISIBLE);
					}
					((TextView) tags.get("time")).setText(0L == msgCountInfo
							.getSystemUpdateTime() ? "" : Public
							.getTime(msgCountInfo.getSystemUpdateTime()));
					if (msgCountInfo.getSystemCount() > 0) {
						count.setText(String.valueOf(msgCountInfo
								.getSystemCount()));
						count.setVisibility(View.VISIBLE);
					} else {
						count.setVisibility(View.INVISIBLE);
					}
					break;
				case 1:
					if (TextUtils.isEmpty(msgCountInfo.getCommentstr())) {
						content.setVisibility(View.GONE);
					} else {
						content.setText(msgCountInfo.getCommentstr());
						content.setVisibility(View.VISIBLE);
					}
					((TextView) tags.get("time")).setText(0L == msgCountInfo
							.getCommentupdatetime() ? "" : Public
							.getTime(msgCountInfo.getCommentupdatetime()));
					if (msgCountInfo.getCommencount() > 0) {
						count.setText(String.valueOf(msgCountInfo
								.getCommencount()));
						count.setVisibility(View.VISIBLE);
					} else {
						count.setVisibility(View.INVISIBLE);
					}
					break;
				case 2:
					if (TextUtils.isEmpty(msgCountInfo.getReplaystr())) {
						content.setVisibility(View.GONE);
					} else {
						content.setText(msgCountInfo.getReplaystr());
						content.setVisibility(View.VISIBLE);
					}
					((TextView) tags.get("time")).setText(0L == msgCountInfo
							.getReplayupdatetime() ? "" : Public
							.getTime(msgCountInfo.getReplayupdatetime()));
					if (msgCountInfo.getReplaycount() > 0) {
						count.setText(String.valueOf(msgCountInfo
								.getReplaycount()));
						count.setVisibility(View.VISIBLE);
					} else {
						count.setVisibility(View.INVISIBLE);
					}
					break;
				case 3:
					if (TextUtils.isEmpty(msgCountInfo.getFollowstr())) {
						content.setVisibility(View.GONE);
					} else {
						content.setText(msgCountInfo.getFollowstr());
						content.setVisibility(View.VISIBLE);
					}
					((TextView) tags.get("time")).setText(0L == msgCountInfo
							.getFollowupdatetime() ? "" : Public
							.getTime(msgCountInfo.getFollowupdatetime()));
					if (msgCountInfo.getFollowcount() > 0) {
						count.setText(String.valueOf(msgCountInfo
								.getFollowcount()));
						count.setVisibility(View.VISIBLE);
					} else {
						count.setVisibility(View.INVISIBLE);
					}
					break;
				default:
					break;
				}
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
}
