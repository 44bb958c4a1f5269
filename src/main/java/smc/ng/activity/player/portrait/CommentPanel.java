/*
 * Shows the comment section of the portrait player page: a "post a comment" prompt, the logged-in
 * user's portrait, the list of top-level comments with up to three inline replies each, and a
 * load-more button. All comment rows read from the list held by the activity's CommentData, which
 * loads pages and calls back here to refresh the adapter and the button text. Clicking the prompt,
 * a comment row or its reply button opens CommentEditActivity, and a "view all replies" row opens
 * CommentReplyActivity; each is started with request code 1. When a reply screen returns,
 * updateCommentReply writes the edited comment back at the index that row recorded. Praise and
 * delete actions change the shared list and call PraiseManager or Public.deleteComment.
 */
package smc.ng.activity.player.portrait;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.view.listview.LinearLayoutForListView;

import java.util.HashMap;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.data.CommentData;
import smc.ng.activity.player.data.VideoInfo;
import smc.ng.data.Public;
import smc.ng.data.manager.PraiseManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.MyLoginActivity;

public class CommentPanel {
	
	private VideoPlayerActivity activity;
	
	private View commentPanel;
	private TextView commentPanelText;
	private ImageView commentPortrait;
	private TextView mobileEdit;
	private LinearLayoutForListView commentList;
	
	private TextView btnLoadMore;
	
	/**
	 * Single adapter for the top-level list; its headerSide also sizes the panel's own portrait
	 * and prompt, so it must exist before those views are laid out.
	 */
	private CommentAdapter adapter;
	
	/**
	 * Builds and wires every view at once, so the activity's VideoInfo and CommentData must
	 * already be available when this runs.
	 */
	public CommentPanel(VideoPlayerActivity activity, View convertView) {
		this.activity = activity;
		initView(convertView);
	}
	
	private void initView(View convertView) {
		// Created first because headerSide, derived from screen width, is read a few lines below
		// for the portrait and prompt sizes.
		adapter = new CommentAdapter();
		
		commentPanel = convertView.findViewById(R.id.comment_panel);
		((LinearLayout.LayoutParams) commentPanel.getLayoutParams()).topMargin = 20;
		commentPanelText = (TextView) commentPanel.findViewById(R.id.comment_panel_text);
		commentPanelText.setPadding(20, 30, 0, 40);
		commentPanelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		commentPanelText.setText("评论");
		
		commentPortrait = (ImageView) convertView.findViewById(R.id.comment_portrait);
		RelativeLayout.LayoutParams LayoutParams = (RelativeLayout.LayoutParams) commentPortrait.getLayoutParams();
		LayoutParams.width = adapter.headerSide;
		LayoutParams.height = adapter.headerSide;
		LayoutParams.setMargins(20, 0, 20, 0);
		
		mobileEdit = (TextView) commentPanel.findViewById(R.id.mobile_edit);
		mobileEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		mobileEdit.setText("发表你的感想吧");
		mobileEdit.setPadding(20, 0, 0, 0);
		LayoutParams = (RelativeLayout.LayoutParams) mobileEdit.getLayoutParams();
		LayoutParams.height = adapter.headerSide;
		LayoutParams.setMargins(0, 0, 20, 20);
		// This is the panel-level listener, which handles only the prompt and the load-more
		// button; rows use the adapter's own listener of the same name.
		mobileEdit.setOnClickListener(onClickListener);
		
		commentList = (LinearLayoutForListView) commentPanel.findViewById(R.id.comment_list);
		commentList.setAdapter(adapter);
		// A tap anywhere on a comment row starts a reply to that comment; the login check happens
		// inside sendCommentReply.
		commentList.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				sendCommentReply(UserManager.getInstance().getLoginedUserInfo(), adapter.getItem(position));
			}
		});
		
		btnLoadMore = (TextView) commentPanel.findViewById(R.id.comment_load_more);
		btnLoadMore.setPadding(0, 20, 0, 20);
		btnLoadMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
		btnLoadMore.setText("努力加载中");
		btnLoadMore.setOnClickListener(onClickListener);
		
		// CommentData calls back here after each load, whether it is the first page, a further
		// page or a reload after a delete, so the list is redrawn and the button label reflects
		// whether more pages remain.
		activity.getVideoInfo().getCommentData().setOnLoadDataListener(new CommentData.OnLoadDataListener() {
			
			@Override
			public void loadData(boolean hasLoadAll, boolean isEmpty) {
				adapter.notifyDataSetChanged();
				if (hasLoadAll) {
					btnLoadMore.setText("木有更多了");
				} else {
					btnLoadMore.setText("更多10条评论");
				}
				// Checked last so the empty-list text overrides either label set just above.
				if (isEmpty) {
					btnLoadMore.setText("呀，沙发还空着，速度抢占吧");
				}
			}
		});
		
	}
	
	/**
	 * Resets the prompt text and asks CommentData to load comments for the current video; results
	 * arrive through the listener registered in initView.
	 */
	public void updateVideoInfo() {
		mobileEdit.setText("说点儿什么吧");
		activity.getVideoInfo().getCommentData().loadData(activity);
	}
	
	/**
	 * Uses the panel's top inside its parent, so it lands correctly only when the panel's parent
	 * is the scroll view's content.
	 */
	public void visitCommentPanel(ScrollView scrollLayout) {
		scrollLayout.smoothScrollTo(0, commentPanel.getTop());
	}
	
	/**
	 * A null user means nobody is logged in: the user gets a toast and the login screen instead of
	 * the editor.
	 */
	private void sendCommentReply(UserInfo userInfo, CommentInfo commentInfo) {
		if (userInfo != null) {
			Intent intent = new Intent(activity, CommentEditActivity.class);
			intent.putExtra("draft", activity.getVideoPlayer().getCommentDraft());
			intent.putExtra("comment_reply", true);
			// The target comment travels as Gson JSON; the comment_reply flag tells the editor
			// this is a reply rather than a new top-level comment.
			intent.putExtra("comment_info", Public.getGson().toJson(commentInfo));
			activity.startActivityForResult(intent, 1);
			activity.overridePendingTransition(R.anim.alpha_in, 0);
		} else {
			Toast.makeText(activity, "请登录后使用评论功能", Toast.LENGTH_SHORT).show();
			activity.startActivity(new Intent(activity, MyLoginActivity.class));
		}
	}
	
	/**
	 * The URL is given the portrait side length (width/12 of the screen) as a size parameter; a
	 * failed load leaves the existing background in place.
	 */
	public void loadCommentPortrait(String imageUrl) {
		activity.getAsyncImage().loadImage(Public._addParamsToImageUrl(imageUrl, adapter.headerSide, 0),
				new QLAsyncImage.ImageCallback() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null) {
							commentPortrait.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
									bitmap));
						}
					}
					
				});
	}
	
	/**
	 * Replaces the list entry at selectedReply, the index stored when a "view all replies" row was
	 * clicked, then redraws so the new reply set shows.
	 */
	public void updateCommentReply(CommentInfo commentInfo) {
		activity.getVideoInfo().getCommentData().getDatas().set(adapter.selectedReply, commentInfo);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Reads rows straight from the shared CommentData list, so any change to that list shows only
	 * after notifyDataSetChanged.
	 */
	private class CommentAdapter extends BaseAdapter {
		private UserInfo userInfo;
		/**
		 * Side of a portrait and the row button height, one twelfth of the screen width; on a 1080
		 * px wide screen this is 90.
		 */
		private int headerSide;
		/**
		 * Width of the comment, delete and praise icons, 4% of screen width; 1080 px gives 43.2,
		 * cast to 43 where used.
		 */
		private double iconSide;
		/**
		 * Scratch builders reused by ReplyAdapter for each reply line; they are cleared before
		 * every use.
		 */
		private SpannableStringBuilder name, reply;
		/**
		 * Index into the comment list of the comment whose full reply list was last opened; 0
		 * until one is opened.
		 */
		private int selectedReply;
		
		public CommentAdapter() {
			int width = Public.getScreenWidthPixels(activity);
			headerSide = width / 12;
			iconSide = width * 0.04;
			name = new SpannableStringBuilder();
			reply = new SpannableStringBuilder();
			userInfo = UserManager.getInstance().getLoginedUserInfo();
		}
		
		@Override
		public int getCount() {
			return activity.getVideoInfo().getCommentData().getDatas().size();
		}

		@Override
		public CommentInfo getItem(int position) {
			return activity.getVideoInfo().getCommentData().getDatas().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HashMap<String, View> viewMap;
			// A view is reused only if it carries the view map tag; otherwise a new row is
			// inflated and sized once, and later bindings only look views up in the map.
			if (convertView == null || (viewMap = (HashMap<String, View>) convertView.getTag()) == null) {
				convertView = View.inflate(activity, R.layout.item_comment, null);
				convertView.setPadding(20, 30, 0, 0);
				View userPortrait = convertView.findViewById(R.id.user_portrait);
				RelativeLayout.LayoutParams LayoutParams = (RelativeLayout.LayoutParams) userPortrait.getLayoutParams();
				LayoutParams.width = headerSide;
				LayoutParams.height = headerSide;
				LayoutParams.rightMargin = 20;
				TextView userName = (TextView) convertView.findViewById(R.id.user_name);
				userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
				TextView createTime = (TextView) convertView.findViewById(R.id.create_time);
				createTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_18pt);
				View btnComment = convertView.findViewById(R.id.btn_comment);
				// Inside this adapter the name resolves to the adapter's own listener, which reads
				// the row position from the clicked view's tag.
				btnComment.setOnClickListener(onClickListener);
				LayoutParams = (RelativeLayout.LayoutParams) btnComment.getLayoutParams();
				LayoutParams.width = (int) iconSide;
				LayoutParams.height = headerSide;
				LayoutParams.rightMargin = 60;
				TextView btnPraise = (TextView) convertView.findViewById(R.id.btn_praise);
				btnPraise.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
				btnPraise.setCompoundDrawablePadding(10);
				btnPraise.setOnClickListener(onClickListener);
				btnPraise.getLayoutParams().height = headerSide;
				((RelativeLayout.LayoutParams) btnPraise.getLayoutParams()).setMargins(50, 0, 50, 0);
				View btnDelete = convertView.findViewById(R.id.btn_delete);
				btnDelete.setOnClickListener(onClickListener);
				btnDelete.getLayoutParams().width = (int) iconSide;
				btnDelete.getLayoutParams().height = headerSide;
				TextView commentContent = (TextView) convertView.findViewById(R.id.comment_content);
				commentContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
				((RelativeLayout.LayoutParams) commentContent.getLayoutParams()).setMargins(0, 20, 30, 0);
				
				LinearLayoutForListView replyList = (LinearLayoutForListView) convertView.findViewById(R.id.reply_list);
				replyList.setPadding(20, 20, 20, 26);
				// Each row gets its own ReplyAdapter, later pointed at a comment by position in
				// the else branch further down.
				replyList.setAdapter(new ReplyAdapter());;
				((RelativeLayout.LayoutParams) replyList.getLayoutParams()).setMargins(0, 30, 20, 0);
				((RelativeLayout.LayoutParams) convertView.findViewById(R.id.divider).getLayoutParams()).topMargin = 40;
				// 使用HashMap缓存View
				viewMap = new HashMap<String, View>();
				viewMap.put("userPortrait", userPortrait);
				viewMap.put("userName", userName);
				viewMap.put("createTime", createTime);
				viewMap.put("btnComment", btnComment);
				viewMap.put("btnPraise", btnPraise);
				viewMap.put("btnDelete", btnDelete);
				viewMap.put("commentContent", commentContent);
				viewMap.put("replyList", replyList);
				
				convertView.setTag(viewMap);
			}
			
			CommentInfo commentInfo = activity.getVideoInfo().getCommentData().getDatas().get(position);
			// Re-read on every bind so the delete button follows the current login state.
			userInfo = UserManager.getInstance().getLoginedUserInfo();
			
			final ImageView userPortrait = (ImageView) viewMap.get("userPortrait");
			userPortrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
			if (!TextUtils.isEmpty(commentInfo.getUserImg())) {
				String imageUrl = Public._addParamsToImageUrl(commentInfo.getUserImg(), headerSide, 0);
				// The URL is stored as a tag so a late callback for a recycled row can tell its
				// image no longer belongs there.
				userPortrait.setTag(imageUrl);
				activity.getAsyncImage().loadImage(imageUrl, new QLAsyncImage.ImageCallback() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						// Draws the bitmap only if the view still carries the URL this request was
						// for; otherwise the default portrait set above stays.
						if (bitmap != null && imageUrl.equals(userPortrait.getTag().toString())) {
							userPortrait.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
						}
					}
					
				});
			}
			((TextView) viewMap.get("userName")).setText(commentInfo.getUserName());
			((TextView) viewMap.get("createTime")).setText(Public.getTime(commentInfo.getCreatetime()));
			// Position tags on the buttons are how the shared click listener finds the comment in
			// the list.
			viewMap.get("btnComment").setTag(position);
			
			Drawable drawable;
			TextView btnPraise = (TextView) viewMap.get("btnPraise");
			// The praised state is looked up in PraiseManager (with type code 101) only the first
			// time a comment is bound; the isQuery flag keeps the result on the CommentInfo for
			// later binds.
			if (!commentInfo.isQuery()) {
				commentInfo.setQuery(true);
				commentInfo.setPraise(PraiseManager.getInstance().isPraise(commentInfo.getId(), 101));
			}
			if (commentInfo.isPraise()) {
				drawable = activity.getResources().getDrawable(R.drawable.btn_praise_pressed);
			} else {
				drawable = activity.getResources().getDrawable(R.drawable.btn_praise_default);
			}
			// Height is 2.5% more than width; with a 43.2 icon side the bounds are 43 by 44.
			drawable.setBounds(0, 0, (int) iconSide, (int) (iconSide * 1.025));
			btnPraise.setCompoundDrawables(drawable, null, null, null);
			// A zero or negative count shows the word "praise" instead of a number.
			btnPraise.setText(commentInfo.getUpcount() > 0 ? String.valueOf(commentInfo.getUpcount()) : "点赞");
			btnPraise.setTag(position);
			
			// A row is deletable when the logged-in user's id or third-party id matches the
			// author's; the >0 checks stop two unset ids of 0 from counting as a match.
			if (userInfo != null && ((commentInfo.getUserid() > 0 && commentInfo.getUserid() == userInfo.getId())
					|| (commentInfo.getUserthirdid() > 0 && commentInfo.getUserthirdid() == userInfo.getThirdId()))) {
				View view = viewMap.get("btnDelete");
				view.setVisibility(View.VISIBLE);
				view.setTag(position);
			} else {
				// INVISIBLE rather than GONE keeps the button's space, so rows stay aligned
				// whether or not they can be deleted.
				viewMap.get("btnDelete").setVisibility(View.INVISIBLE);
			}
			((TextView) viewMap.get("commentContent")).setText(commentInfo.getContent());
			
			// With no replies the embedded list collapses to zero height and margin; recycled rows
			// need this reset as well as the restore below.
			if (commentInfo.getChildren() == null || commentInfo.getChildren().isEmpty()) {
				RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) viewMap.get("replyList").getLayoutParams();
				ll.height = 0;
				ll.topMargin = 0;
			} else {
				LinearLayoutForListView replyList = (LinearLayoutForListView) viewMap.get("replyList");
				RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) replyList.getLayoutParams();
				ll.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				// Points the row's reply adapter at this comment by index, which reloads its rows.
				ll.topMargin = 30;
				((ReplyAdapter) replyList.getAdapter()).setCommentInfo(position);;
			}
			
			return convertView;
		}
		
		/**
		 * Shared by the comment, praise and delete buttons of every row; each must carry its row
		 * position as an Integer tag.
		 */
		private View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The tag is read before the switch, so every button routed here needs a position
				// tag.
				CommentInfo commentInfo = activity.getVideoInfo().getCommentData().getDatas().get((Integer) view.getTag());
				userInfo = UserManager.getInstance().getLoginedUserInfo();
				switch (view.getId()) {
				case R.id.btn_comment:
					sendCommentReply(userInfo, commentInfo);
					break;
				case R.id.btn_praise:
					if (userInfo != null) {
						if (!commentInfo.isPraise()) {
							// The praise is applied locally first (state, count and icon change at
							// once), then sent through PraiseManager; a second tap on the same
							// comment only shows a toast.
							commentInfo.setPraise(true);;
							Drawable drawable = activity.getResources().getDrawable(R.drawable.btn_praise_pressed);
							drawable.setBounds(0, 0, (int) iconSide, (int) (iconSide * 1.025));
							TextView btnPraise = (TextView) view;
							commentInfo.setUpcount(commentInfo.getUpcount() + 1);
							btnPraise.setText(String.valueOf(commentInfo.getUpcount()));
							btnPraise.setCompoundDrawables(drawable, null, null, null);
							PraiseManager.getInstance().praiseComment(activity, commentInfo.getId());
						} else {
							Toast.makeText(activity, "您已经点过赞啦", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(activity, "请登录后使用点赞功能", Toast.LENGTH_SHORT).show();
						activity.startActivity(new Intent(activity, MyLoginActivity.class));
					}
					break;
				case R.id.btn_delete:
					// On success the whole comment list is reloaded from the start rather than
					// removing one entry, and the load listener then refreshes the view.
					Public.deleteComment(activity, commentInfo.getId(), new Listener<Boolean, Void>() {
						
						@Override
						public void onCallBack(Boolean deleted, Void t) {
							if (deleted) {
								Toast.makeText(activity, "删除评论成功！", Toast.LENGTH_SHORT).show();
								activity.getVideoInfo().getCommentData().loadData(activity);
							} else {
								Toast.makeText(activity, "删除评论失败！", Toast.LENGTH_SHORT).show();
							}
						}
					});
					break;
				default:
					break;
				}
			}
		};
		
	}
	
	/**
	 * Renders the inline replies under one comment: at most four rows, the first three being
	 * replies and the fourth a link to the full reply list.
	 */
	private class ReplyAdapter extends BaseAdapter {
		private CommentInfo commentInfo;
		/**
		 * Position of this adapter's comment in the top-level list, recorded into selectedReply
		 * when the link row is clicked.
		 */
		private int index;
		
		public void setCommentInfo(int index) {
			this.index = index;
			this.commentInfo = activity.getVideoInfo().getCommentData().getDatas().get(index);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Caps the row count at four; for example 7 replies give 4 rows (three replies plus
			// the link) and 2 replies give 2 rows.
			return commentInfo == null || commentInfo.getChildren() == null || commentInfo.getChildren().isEmpty() ? 0 : Math.min(commentInfo.getChildren().size(), 4);
		}

		@Override
		public CommentInfo getItem(int position) {
			return commentInfo.getChildren().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows 0 to 2 are reply lines; row 3 is the "view all replies" link, shown whenever a
			// comment has four or more replies.
			if (position < 3) {
				if (convertView == null) {
					convertView = new TextView(activity);
					((TextView) convertView).setPadding(0, 0, 0, 20);;
					((TextView) convertView).setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
				}
				// Builds "name:" in blue and the reply text in dark grey by clearing the shared
				// builders, colouring each across its whole length, then appending reply onto
				// name.
				adapter.name.clear();
				adapter.name.append(commentInfo.getChildren().get(position).getUserName() + ":");
				adapter.name.setSpan(new ForegroundColorSpan(0xFF3587DB), 0, adapter.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				adapter.reply.clear();
				adapter.reply.append(commentInfo.getChildren().get(position).getContent());
				adapter.reply.setSpan(new ForegroundColorSpan(0xFF333333), 0, adapter.reply.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView) convertView).setText(adapter.name.append(adapter.reply));
			} else {
				if (convertView == null) {
					TextView readMore = new TextView(activity);
					readMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
					readMore.setTextColor(0xFF3587DB);
					LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					LayoutParams.topMargin = 10;
					readMore.setLayoutParams(LayoutParams);
					readMore.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Remembers which comment is being opened so updateCommentReply can
							// replace it when the reply screen returns.
							adapter.selectedReply = index;
							Intent intent = new Intent(activity, CommentReplyActivity.class);
							intent.putExtra("draft", activity.getVideoPlayer().getCommentDraft());
							intent.putExtra("comment_info", Public.getGson().toJson(commentInfo));
							activity.startActivityForResult(intent, 1);
							activity.overridePendingTransition(R.anim.slide_in_bottom, 0);
						}
					});
					
					convertView = readMore;
				}
				((TextView) convertView).setText("查看全部回复（" + commentInfo.getChildren().size() + "）");
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Handles the panel-level prompt, which starts a new top-level comment, and the load-more
	 * button.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mobile_edit:
				// Only a logged-in user gets the editor; comment mode is switched on in the
				// activity before it opens.
				if (UserManager.getInstance().isLogin()) {
					activity.setCommentMode(true);				
					Intent intent = new Intent(activity, CommentEditActivity.class);
					intent.putExtra("draft", activity.getVideoPlayer().getCommentDraft());
					intent.putExtra("comment_reply", false);
					int id = 0, type = 0;
					String title = null, image = null;
					VideoInfo videoInfo = activity.getVideoInfo();
					// Picks the id, type, title and image of the content being commented on from
					// the info object that matches the video type; an unlisted type leaves id and
					// type at 0 and both strings null.
					try {
						switch (activity.getVideoInfo().getVideoType()) {
						case 1:
						case 2:
						case 1113:
							id = videoInfo.getVideoId();
							type = videoInfo.getVideoType();
							title = videoInfo.getMediaSelfDemandInfo().getContentInfo().getName();
							image = videoInfo.getMediaSelfDemandInfo().getHorizontalPic();
							break;
						case 111:
							id = videoInfo.getVideoId();
							type = videoInfo.getVideoType();
							title = videoInfo.getDemandInfo().getContentInfo().getName();
							image = videoInfo.getDemandInfo().getHorizontalPic();
							break;
						case 4:
							id = videoInfo.getVideoId();
							type = videoInfo.getVideoType();
							title = videoInfo.getChannelInfo().getChannelName();
							image = videoInfo.getChannelInfo().getChannelLogo();
							break;
						case 112:
							id = videoInfo.getVideoId();
							type = videoInfo.getVideoType();
							title = videoInfo.getAudioInfo().getName();
							image = videoInfo.getAudioInfo().getCover();
							break;
						case 3:
						case 115:
							// For these types the comment targets the album item now playing
							// rather than the video itself.
							AlbumItem albumItem = activity.getVideoInfo().getSeriesData().getPlayingAlbumItem();
							id = albumItem.getId();
							type = albumItem.getType();
							title = albumItem.getName();
							image = albumItem.getCover();
							break;
						}
					} catch (Exception e) {
						// Any failure while reading that info, such as a missing info object,
						// shows a "busy" toast and returns without opening the editor.
						Toast.makeText(activity, "系统繁忙中，请稍后再试...", Toast.LENGTH_SHORT).show();
						return;
					}
					// The target content is passed as a CommentInfo serialized with Gson, together
					// with the video type, id and section id.
					intent.putExtra("comment_info", Public.getGson().toJson(new CommentInfo(id, type, title, image)));
					intent.putExtra("videoType", videoInfo.getVideoType());
					intent.putExtra("videoId", videoInfo.getVideoId());
					intent.putExtra("sectionId", videoInfo.getSectionId());
					activity.startActivityForResult(intent, 1);
					activity.overridePendingTransition(R.anim.alpha_in, 0);
				} else {
					Toast.makeText(activity, "请登录后使用评论功能", Toast.LENGTH_SHORT).show();
					activity.startActivity(new Intent(activity, MyLoginActivity.class));				
				}
				break;
				
			case R.id.comment_load_more:
				// Asks CommentData for the next page; the load listener updates the list and the
				// button label when it finishes.
				activity.getVideoInfo().getCommentData().loadMore(activity);
				break;
			default:
				break;
			}
		}
	};

}
