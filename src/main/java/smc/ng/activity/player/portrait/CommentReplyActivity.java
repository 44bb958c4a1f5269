/*
 * Shows one comment with all of its replies, and lets the user like it, reply to it, or close the
 * screen. onCreate parses the comment from the "comment_info" JSON extra and builds a fixed header
 * row from it. ReplyAdapter then lists the comment's children under that header. A reply goes
 * through CommentEditActivity, and onActivityResult swaps in the comment it returns. close() is
 * the only exit that sets a result: it hands the current draft and the comment, with any new like,
 * back to the caller.
 */
package smc.ng.activity.player.portrait;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.image.QLAsyncImage;

import smc.ng.data.Public;
import smc.ng.data.manager.PraiseManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.player.VideoPlayer;

public class CommentReplyActivity extends Activity {
	/**
	 * Unsent reply text. It arrives in the "draft" extra, goes to the edit screen, comes back from
	 * it, and is returned by close(), so the draft survives across both screens.
	 */
	private String commentDraft;

	/**
	 * The comment being shown. Its children are the reply rows, and it is replaced whenever the
	 * edit screen returns an updated copy.
	 */
	private CommentInfo commentInfo;

	private QLAsyncImage asyncImage;

	private ReplyAdapter adapter;

	/**
	 * Builders shared by every reply row. getView clears them before each use instead of
	 * allocating new ones.
	 */
	private SpannableStringBuilder name;

	private SpannableStringBuilder reply;

	/**
	 * One listener serves the close panel, the close button and the header's praise and comment
	 * buttons, told apart by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.close_panel:
				close();
				return;
			case R.id.btn_close:
				close();
				return;
			case R.id.btn_praise:
				// A user who is not logged in is sent to the login screen and the like is dropped,
				// so nothing local changes.
				if (!UserManager.getInstance().isLogin()) {
					Toast.makeText(CommentReplyActivity.this, "请登录后使用点赞功能", Toast.LENGTH_SHORT)
							.show();

					startActivity(new Intent(CommentReplyActivity.this, MyLoginActivity.class));
					return;
				}

				// A comment can be liked only once. isPraise was set from PraiseManager in
				// onCreate or by an earlier tap.
				if (commentInfo.isPraise()) {
					Toast.makeText(CommentReplyActivity.this, "您已经点过赞啦", Toast.LENGTH_SHORT)
							.show();
					break;
				}

				// 设置已点赞
				commentInfo.setPraise(true);

				// Only the header's praise TextView is registered under this id, so the cast
				// holds.
				TextView btnPraise = (TextView) view;

				// 加赞
				commentInfo.setUpcount(commentInfo.getUpcount() + 1);

				// 设置赞数
				btnPraise.setText(String.valueOf(commentInfo.getUpcount()));

				// 设置点赞已选中
				Drawable drawable = getResources().getDrawable(R.drawable.btn_praise_pressed);
				// Same bounds as in onCreate. On a 1080 px wide screen the icon is 43 x 44 px,
				// from 43.2 and 43.2 * 1.025 = 44.28 truncated.
				drawable.setBounds(0, 0, (int) iconSide, (int) (iconSide * 1.025));
				btnPraise.setCompoundDrawables(drawable, null, null, null);

				// 点赞
				PraiseManager.getInstance().praiseComment(CommentReplyActivity.this,
						commentInfo.getId());
				return;
			case R.id.btn_comment:
				if (!UserManager.getInstance().isLogin()) {
					Toast.makeText(CommentReplyActivity.this, "请登录后使用评论功能", Toast.LENGTH_SHORT)
							.show();

					startActivity(new Intent(CommentReplyActivity.this, MyLoginActivity.class));
					return;
				}

				// The edit screen gets the draft, a reply flag and the whole comment as JSON. Its
				// answer arrives in onActivityResult under REQUEST_CODE.
				Intent intent = new Intent(CommentReplyActivity.this, CommentEditActivity.class);
				intent.putExtra("draft", commentDraft);
				intent.putExtra("comment_reply", true);
				intent.putExtra("comment_info", Public.getGson().toJson(commentInfo));

				startActivityForResult(intent, REQUEST_CODE);
				CommentReplyActivity.this.overridePendingTransition(R.anim.alpha_in, 0);
				return;
			default:
				break;

			}
		}

	};

	/**
	 * Icon edge is 4% of screen width, e.g. 43.2 px at 1080 px. It is kept as a double and
	 * truncated at each use.
	 */
	private double iconSide;

	/**
	 * Portrait edge is a twelfth of screen width, e.g. 90 px at 1080 px. It also sets the header
	 * row height and the reply indent.
	 */
	private int headerSide;

	/**
	 * Result code close() sends to whoever started this screen.
	 */
	public static final int RESULT_CODE = 2;

	/**
	 * Must match the check in onActivityResult, or edit results are ignored.
	 */
	private final int REQUEST_CODE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		asyncImage = new QLAsyncImage(this);

		commentDraft = getIntent().getStringExtra("draft");

		// All later code reads commentInfo, so the extra has to hold a parsable comment.
		commentInfo = Public.getGson().fromJson(getIntent().getStringExtra("comment_info"),
				CommentInfo.class);

		int screenWidthPixels = Public.getScreenWidthPixels(this);

		iconSide = screenWidthPixels * 0.04;
		headerSide = screenWidthPixels / 12;

		setContentView(R.layout.activity_comment_reply);

		// 	关闭面板
		View closePanel = findViewById(R.id.close_panel);
		closePanel.setOnClickListener(onClickListener);

		// The close panel takes a 16:9 block over the list, e.g. 1080 * 0.5625 = 607 px.
		closePanel.getLayoutParams().height = (int) (screenWidthPixels * 0.5625);
		// 	关闭面板

		// 	标题图标
		TextView title = (TextView) findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		title.setText("查看全部回复");
		((RelativeLayout.LayoutParams) title.getLayoutParams()).setMargins(20, 20, 0, 0);

		View btnClose = findViewById(R.id.btn_close);
		btnClose.setOnClickListener(onClickListener);
		// Icon width plus 20 px padding on each side, e.g. 43 + 40 = 83 px at 1080 px.
		btnClose.getLayoutParams().width = (int) (screenWidthPixels * 0.04) + 40;
		btnClose.setPadding(20, 20, 20, 0);
		// 	标题图标

		// 	回复列表
		adapter = new ReplyAdapter();

		ListView listView = (ListView) findViewById(R.id.list_view);

		// Comment Item

		View headerView = View.inflate(this, R.layout.item_comment, null);
		headerView.setPadding(20, 30, 0, 0);

		// 用户头像
		final ImageView userPortrait = (ImageView) headerView.findViewById(R.id.user_portrait);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userPortrait
				.getLayoutParams();
		params.width = headerSide;
		params.height = headerSide;
		params.rightMargin = 20;

		userPortrait.setBackgroundResource(R.drawable.img_mediaself_portrait);

		// With no image URL, or when loading returns a null bitmap, the default portrait
		// background stays.
		if (!TextUtils.isEmpty(commentInfo.getUserImg())) {
			asyncImage.loadImage(Public._addParamsToImageUrl(commentInfo.getUserImg(), headerSide,
					0), new QLAsyncImage.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap bitmap, String url) {
					if (bitmap != null) {
						userPortrait.setBackgroundDrawable(new BitmapDrawable(getResources(),
								bitmap));
					}
				}
			});
		}
		// 	用户头像

		// 	用户名称
		TextView userName = (TextView) headerView.findViewById(R.id.user_name);
		userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		userName.setText(commentInfo.getUserName());
		// 	用户名称

		// 	评论时间
		TextView createTime = (TextView) headerView.findViewById(R.id.create_time);
		createTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_18pt);
		createTime.setText(Public.getTime(commentInfo.getCreatetime()));
		// 	评论时间

		// 	评论按钮
		View btnComment = headerView.findViewById(R.id.btn_comment);
		btnComment.setOnClickListener(onClickListener);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnComment
				.getLayoutParams();
		layoutParams.width = (int) iconSide;
		layoutParams.height = headerSide;
		layoutParams.rightMargin = 60;
		// 	评论按钮

		// 	点赞按钮
		TextView btnPraise = (TextView) headerView.findViewById(R.id.btn_praise);

		btnPraise.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
		btnPraise.setOnClickListener(onClickListener);
		btnPraise.getLayoutParams().height = headerSide;
		((RelativeLayout.LayoutParams) btnPraise.getLayoutParams()).setMargins(50, 0, 50, 0);

		Drawable drawable;

		// 如果未查询过点赞状态，则查询，并将状态缓存到评论对象中
		if (!commentInfo.isQuery()) {
			commentInfo.setQuery(true);
			commentInfo.setPraise(PraiseManager.getInstance().isPraise(commentInfo.getId(), 101));
		}

		// 设置点赞的图标
		if (commentInfo.isPraise()) {
			drawable = getResources().getDrawable(R.drawable.btn_praise_pressed);
		} else {
			drawable = getResources().getDrawable(R.drawable.btn_praise_default);
		}
		drawable.setBounds(0, 0, (int) iconSide, (int) (iconSide * 1.025));
		btnPraise.setCompoundDrawables(drawable, null, null, null);
		btnPraise.setCompoundDrawablePadding(10);

		// 设置点赞的数量文字
		btnPraise
				.setText(commentInfo.getUpcount() > 0 ? String.valueOf(commentInfo.getUpcount())
						: "点赞");
		// 	点赞按钮

		// 	文字
		TextView commentContent = (TextView) headerView.findViewById(R.id.comment_content);
		commentContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		commentContent.setText(commentInfo.getContent());
		((RelativeLayout.LayoutParams) commentContent.getLayoutParams()).setMargins(0, 30, 20, 30);
		// 	文字

		headerView.findViewById(R.id.reply_list).setVisibility(View.GONE);
		headerView.findViewById(R.id.divider).setVisibility(View.GONE);

		// Comment Item

		listView.addHeaderView(headerView, null, false);

		listView.setAdapter(adapter);
		// 	回复列表

		name = new SpannableStringBuilder();
		reply = new SpannableStringBuilder();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 from the edit screen is handled. Any other result keeps the current
		// draft and comment.
		if (REQUEST_CODE == requestCode && 1 == resultCode) {
			commentDraft = data.getStringExtra("draft");

			String commentInfoStr = data.getStringExtra("comment_info");

			if (!TextUtils.isEmpty(commentInfoStr)) {
				commentInfo = Public.getGson().fromJson(commentInfoStr, CommentInfo.class);

				// Rebuilds the reply rows from the new comment's children.
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onPause() {
		// Pauses shared playback whenever this screen leaves the foreground.
		if (VideoPlayer.isVideoPlaying()) {//界面离开时，暂停视频播放
			VideoPlayer.pause();
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Frees the image loader this screen created in onCreate.
		asyncImage.release();

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back goes through close() so the draft and comment are still returned.
		case KeyEvent.KEYCODE_BACK:
			close();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Packs the draft and comment as the result before finish(), so the caller can restore the
	 * edit text and the like state.
	 */
	private void close() {
		Intent data = new Intent();
		data.putExtra("draft", commentDraft);
		data.putExtra("comment_info", Public.getGson().toJson(commentInfo));
		setResult(RESULT_CODE, data);

		finish();
		this.overridePendingTransition(0, R.anim.slide_out_bottom);
	}

	/**
	 * One row per child reply of commentInfo. Its count follows getChildren().size(), so an empty
	 * list shows only the header.
	 */
	private class ReplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentInfo.getChildren().size();
		}

		@Override
		public Object getItem(int position) {
			return commentInfo.getChildren().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;

			// A recycled view without a Holder tag is replaced rather than reused.
			if (null == convertView || null == convertView.getTag()) {
				holder = new Holder();

				holder.reply = new TextView(CommentReplyActivity.this);
				holder.reply.setPadding(headerSide + 40, 20, 0, 0);
				holder.reply.setBackgroundColor(0xFFF1F3F7);
				holder.reply.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Indents the reply by the portrait width plus 40 px, e.g. 90 + 40 = 130 px, so
				// replies line up under the comment text.
				layoutParams.setMargins(headerSide + 40, 0, 20, 0);
				holder.reply.setLayoutParams(layoutParams);
				holder.reply.setPadding(20, 20, 0, 0);

				LinearLayout view = new LinearLayout(CommentReplyActivity.this);
				view.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				view.addView(holder.reply);

				convertView = view;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// The name span is set before the content is appended. SPAN_EXCLUSIVE_EXCLUSIVE keeps
			// it from growing onto the appended text, so the name and the content get separate
			// colours.
			name.clear();
			name.append(commentInfo.getChildren().get(position).getUserName() + ":");
			name.setSpan(new ForegroundColorSpan(0xFF3587DB), 0, name.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			reply.clear();
			reply.append(commentInfo.getChildren().get(position).getContent());
			reply.setSpan(new ForegroundColorSpan(0xFF333333), 0, reply.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// 设置回复的列表
			holder.reply.setText(name.append(reply));

			// 最后一条回复后空一行
			if (position < commentInfo.getChildren().size() - 1) {
				if (holder.reply.getPaddingBottom() != 0) {
					holder.reply.setPadding(20, 20, 0, 0);
				}
			} else if (holder.reply.getPaddingBottom() == 0) {
				holder.reply.setPadding(20, 20, 0, 26);
			}

			return convertView;
		}

	}

	/**
	 * 缓存回复的ViewHolder
	 */
	private class Holder {

		/**
		 * 回复内容
		 */
		public TextView reply;
	}
}
