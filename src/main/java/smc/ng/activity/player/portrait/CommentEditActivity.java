/*
 * Shows a full-window comment editor over the video player, set up from intent extras: a draft, a
 * reply flag and a JSON-encoded CommentInfo. The send button checks the text's length, blankness
 * and sensitive words, then posts it through Public.sendComment. On success it may also share
 * through ShareApps, then closes. close() returns the draft and, after a send, the updated
 * CommentInfo as JSON through setResult. close() sets the close flag that onPause reads, and
 * clicks on the share icons flip the shareSina flag that the send callback checks.
 */
package smc.ng.activity.player.portrait;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.share.ShareApps;
import com.ng.custom.util.Listener;
import com.ng.custom.view.KeyboardLayout;
import com.ng.custom.view.listview.LinearLayoutForListView;

import java.util.ArrayList;

import smc.ng.data.Public;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.data.pojo.ShareInfo;
import smc.ng.fristvideo.R;
import smc.ng.player.VideoPlayer;

public class CommentEditActivity extends Activity {
	public final static String KEY_COMMENT_REPLY = "comment_reply";
	public final static String KEY_COMMENT_INFO = "comment_info";
	public final static int RESULT_CODE = 1;
	private KeyboardLayout keyboardLayout;
	private boolean commentReply;
	private EditText editText;
	private TextView sendComment;
	private CommentInfo commentInfo;
	private String editTextContent;
	private ShareAdapter adapter;
	private LinearLayoutForListView shareList;
	private boolean shareSina;
	private int contentType, contentId, sectionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		keyboardLayout = new KeyboardLayout(CommentEditActivity.this);
		setContentView(keyboardLayout);
		// -1 is MATCH_PARENT in both directions, so the editor fills the window.
		getWindow().setLayout(-1, -1);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// A dim amount of zero keeps the content behind this window undimmed.
		getWindow().getAttributes().dimAmount = 0;
		editTextContent = getIntent().getStringExtra("draft");
		commentReply = getIntent().getBooleanExtra(KEY_COMMENT_REPLY, false);
		commentInfo = Public.getGson().fromJson(
				getIntent().getStringExtra(KEY_COMMENT_INFO), CommentInfo.class);
		contentType = getIntent()
				.getIntExtra("videoType", 0);
		contentId = getIntent().getIntExtra("videoId", 0);
		sectionId = getIntent().getIntExtra("sectionId", 0);
		View view = View.inflate(CommentEditActivity.this,
				R.layout.activity_video_player_portrait_comment, keyboardLayout);
		view.findViewById(R.id.fill_layout).setOnClickListener(onClickListener);
		view.findViewById(R.id.edit_panel).setPadding(20, 20, 20, 0);
		editText = ((EditText) view.findViewById(R.id.fixation_edit));
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.getTextSize(CommentEditActivity.this, 0.035f));
		editText.setPadding(20, 10, 20, 10);
		((RelativeLayout.LayoutParams) editText.getLayoutParams()).rightMargin = 20;
		// A reply shows only the replied-to user name as hint; the stored draft is prefilled only
		// for a top-level comment.
		if (commentReply)
			editText.setHint("回复" + commentInfo.getUserName());
		else {
			editText.setHint("发表你的感想吧");
			if (editTextContent != null && !editTextContent.isEmpty()) {
				editText.setText(editTextContent);
				editText.setSelection(editTextContent.length());
			}
		}
		sendComment = (TextView) view.findViewById(R.id.send_comment);
		sendComment.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.getTextSize(CommentEditActivity.this, 0.035f));
		sendComment.setPadding(40, 20, 40, 20);
		sendComment.setText("发表");
		sendComment.setOnClickListener(onClickListener);

		view.findViewById(R.id.share_panel).setPadding(20, 10, 20, 10);
		TextView text = (TextView) view.findViewById(R.id.comment_share_text);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.getTextSize(CommentEditActivity.this, 0.035f));
		text.setText("同步分享至");
		adapter = new ShareAdapter();

		shareList = (LinearLayoutForListView) view.findViewById(R.id.share_list);
		shareList.setAdapter(adapter);
		shareList.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// switch the item's tag between its even and odd icon index
				int tag = Integer.parseInt(view.getTag().toString());
				if (tag % 2 != 0) {
					tag--;
				} else {
					tag++;
				}
				((ImageView) view).setImageResource(adapter.shareApps
						.getAppIcon(tag));
				view.setTag(tag);
				// One flag is shared by all share items, so each click on any item flips it.
				shareSina = !shareSina;
			}
		});
		((LinearLayout.LayoutParams) shareList.getLayoutParams()).leftMargin = 10;
		adapter.notifyDataSetChanged();
		keyboardLayout
				.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
					public void onKeyBoardStateChange(int state) {
						switch (state) {
						// When the keyboard layout reports state -2, the editor closes without
						// sending and returns the current draft.
						case -2:
							close(false);
							break;
						}
					}
				});
	}

	@Override
	protected void onPause() {
		// close() sets the close flag first, so the video is paused only when the activity is left
		// some other way.
		if (VideoPlayer.isVideoPlaying() && !close)
			VideoPlayer.pause();
		super.onPause();
	}

	/**
	 * Set only by close(); onPause reads it to skip pausing playback.
	 */
	private boolean close;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.fill_layout:
				close(false);
				break;
			case R.id.send_comment:
				// The button is disabled before validation. Every branch that rejects the text
				// re-enables it and restores its normal background, or it would stay unusable.
				sendComment.setEnabled(false);
				sendComment
						.setBackgroundResource(R.drawable.shape_video_player_btn_comment_send_press);
				final String comment = editText.getText().toString();
				int length = comment.length();
				// An empty string (length 0) and a 141-character string are both rejected here;
				// lengths 1 to 140 go on.
				if (length < 1 || length > 140) {
					sendComment.setEnabled(true);
					sendComment
							.setBackgroundResource(R.drawable.shape_video_player_btn_comment_send);
					Toast.makeText(CommentEditActivity.this, "发表评论限制字数1~140！",
							Toast.LENGTH_SHORT).show();
					break;
				} else {
					// count leading non-breaking spaces
					int nbspCount = 0;
					for (int i = 0; i < length; i++) {
						if (comment.charAt(i) == (char) 160)
							nbspCount++;
						else
							break;
					}
					if (nbspCount==length||comment.trim().length()==0) {
						sendComment.setEnabled(true);
						sendComment
								.setBackgroundResource(R.drawable.shape_video_player_btn_comment_send);
						Toast.makeText(CommentEditActivity.this, "不能发送空白信息！",
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
				// A non-null result is the offending word, which is shown back to the user.
				String checkResult = Public.checkSensitiveWord(
						CommentEditActivity.this, comment);
				if (checkResult != null) {
					sendComment.setEnabled(true);
					sendComment
							.setBackgroundResource(R.drawable.shape_video_player_btn_comment_send);
					Toast.makeText(CommentEditActivity.this,
							"您所输入的内容含敏感字\"" + checkResult + "\"请修改",
							Toast.LENGTH_SHORT).show();
					break;
				}
				Public.sendComment(CommentEditActivity.this,
						new CommentInfo(commentInfo, comment),
						new Listener<Boolean, CommentInfo>() {
							@Override
							public void onCallBack(Boolean result,
									CommentInfo comment) {
								// For a reply, the returned comment is appended to the parent's
								// children list, which is created if null. Otherwise the returned
								// comment replaces commentInfo. Either way, close(true) then
								// serializes it into the result.
								if (result) {
									if (commentReply) {
										if(commentInfo.getChildren()==null){
											commentInfo.setChildren(new ArrayList<CommentInfo>());
										}
										commentInfo.getChildren().add(comment);
									}
									else{
										commentInfo = comment;
									}
									Toast.makeText(CommentEditActivity.this,
											"评论发送成功!", Toast.LENGTH_SHORT).show();
									// The share uses the media name and image of commentInfo as it
									// stands after the update above.
									if (shareSina) {
										ShareInfo shareInfo = new ShareInfo();
										shareInfo.setName(commentInfo
												.getMedianame());
										shareInfo.setDescription(editText
												.getText().toString());
										shareInfo.setPoster(commentInfo
												.getMediaimg());

										shareInfo.setUrl(contentType,contentId,
												sectionId);
										adapter.shareApps.share(
												4,
												shareInfo);
									}
									// Clearing the text before close(true) means a top-level send
									// returns an empty draft.
									editText.setText("");
									close(true);
								} else {
									sendComment.setEnabled(true);
									sendComment
											.setBackgroundResource(R.drawable.shape_video_player_btn_comment_send);
									Toast.makeText(CommentEditActivity.this,
											"评论发送失败!", Toast.LENGTH_SHORT).show();
								}
							}
						});
				break;
			}
		}

	};

	public void close(boolean send) {
		this.close = true;
		Intent intent = new Intent();
		// A reply returns the draft it was given unchanged, so reply text never overwrites the
		// saved top-level draft.
		if (commentReply)
			intent.putExtra("draft", editTextContent);
		else
			intent.putExtra("draft", editText.getText().toString());
		if (send) {
			intent.putExtra(KEY_COMMENT_INFO,
					Public.getGson().toJson(commentInfo));
		}
		setResult(RESULT_CODE, intent);
		finish();
		// Exit animation only, with no enter animation for the screen beneath.
		overridePendingTransition(0, R.anim.alpha_out);
	}

	private class ShareAdapter extends BaseAdapter {
		/**
		 * Icons are square with a side of one fifteenth of the screen width, for example 1080 / 15
		 * = 72 pixels.
		 */
		private int side = Public.getScreenWidthPixels(CommentEditActivity.this) / 15;
		private ShareApps shareApps = new ShareApps(CommentEditActivity.this,
				true);

		public ShareAdapter() {
		}

		@Override
		public int getCount() {
			// Item count comes straight from ShareApps. getItem and getItemId just return the
			// position.
			return shareApps.getCount();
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
			// The icon and tag are set only when a new view is created. A reused view keeps
			// whatever icon index its clicks last left in its tag.
			if (view == null) {
				ImageView imageView = new ImageView(CommentEditActivity.this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(side,
						side);
				layoutParams.setMargins(10, 0, 10, 0);
				imageView.setLayoutParams(layoutParams);
				// Each item starts at the even index position * 2. Position 1 starts at 2, and a
				// click toggles it to 3 and back.
				int identity = position * 2;
				imageView.setImageResource(shareApps.getAppIcon(identity));
				imageView.setTag(identity);
				view = imageView;
			}
			return view;
		}
	}
}
