/*
 * Builds and runs the portrait-mode info area under a video player. It holds a self-media header
 * with a subscribe button, an action row (comment, tip, praise, favorite, share) and a detail
 * panel that slides in and out. The constructor finds and sizes the views from the screen width
 * and attaches one shared click listener and one animation listener. It must run before either
 * updateVideoInfo overload, since both write into the views it stores. updateVideoInfo(int) fills
 * the header and text from the content object that matches the video type, then calls
 * updateVideoInfo(UserInfo,int), which fetches follow state into the shared subscribe field and
 * sets the praise and favorite icons.
 */
package smc.ng.activity.player.portrait;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.view.animation.AnimationAdapter;

import smc.ng.activity.main.home.ShareActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.VideoPlayerPortrait;
import smc.ng.activity.player.data.CommentData;
import smc.ng.activity.player.data.VideoInfo;
import smc.ng.data.Public;
import smc.ng.data.manager.PraiseManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.AlbumInfo;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.data.pojo.AudioInfo;
import smc.ng.data.pojo.MediaSelfAlbumInfo;
import smc.ng.data.pojo.MediaSelfDemandInfo;
import smc.ng.data.pojo.MediaSelfInfo;
import smc.ng.data.pojo.MediaSelfVideoInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.data.pojo.VideoContentInfo;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.MyGiveDialog;
import smc.ng.fristvideo.activity.MyLoginActivity;

public class DemandInfoPanel {
	private VideoPlayerActivity activity;
	private VideoPlayerPortrait portrait;
	/**
	 * Set from the follow state in the fetch callback of updateVideoInfo(UserInfo,int); the click
	 * handler changes it only after the server reports success.
	 */
	private boolean subscribe;// true已订阅，false未订阅
	private ImageView mediaselfPortrait;// 自媒体头像
	private ImageView mediaselfCertification;// 自媒体认证信息
	private TextView mediaselfName;// 自媒体名称
	private TextView mediaselfInfo;// 自媒体内容信息
	private TextView btnSubscribe;
	private TextView videoName;
	private TextView videoWatch;
	private TextView btnComment;
	private ImageView btnTip;
	private ImageView btnPraise;
	private ImageView btnCollet;
	private ImageView btnShare;
	private View videoInfoPanel;
	private TextView videoInfoName;
	private View btnVideoInfoColse;
	private TextView videoInfoSource;
	private TextView videoInfoProtagonist;
	private TextView videoInfoDescription;
	/**
	 * Both animations share animAdapter, which tells them apart by identity when deciding whether
	 * to show or hide videoInfoPanel.
	 */
	private Animation animIn;
	private Animation animOut;

	public DemandInfoPanel(VideoPlayerActivity activity,VideoPlayerPortrait portrait, View v) {
		this.activity = activity;
		this.portrait=portrait;
		int w = Public.getScreenWidthPixels(activity);
		// For a 1080px-wide screen this is 54px; the comment icon below becomes 54 x 55, since 54
		// * 1.025 = 55.35 truncates to 55.
		int actionSize = w / 20;// 功能按钮图标大小
		View videoAbstractPanel = v.findViewById(R.id.video_abstract_panel);
		videoAbstractPanel.setVisibility(View.VISIBLE);
		// 自媒体面板
		View mediaselfPanel = videoAbstractPanel.findViewById(R.id.mediaself_panel);
		int videoType=activity.getVideoInfo().getVideoType();
		// The self-media views are looked up only for types 1, 2, 3 and 1113; for any other type
		// these fields stay null.
		if (2 == videoType || 1 == videoType || 3 == videoType||1113==videoType) {
			mediaselfPanel.setVisibility(View.VISIBLE);

			mediaselfPanel.setPadding(20, 30, 20, 30);
			((LinearLayout.LayoutParams) mediaselfPanel.getLayoutParams()).bottomMargin = 20;

			mediaselfPortrait = (ImageView) mediaselfPanel.findViewById(R.id.mediaself_portrait);
			RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) mediaselfPortrait
					.getLayoutParams();
			// At 1080px wide the portrait is a 90px square and the certification badge below is
			// 43px, with a right margin of -10 (-43 / 4 in integer division).
			rlp1.width = w / 12;
			rlp1.height = rlp1.width;
			rlp1.rightMargin = 20;

			mediaselfCertification = (ImageView) mediaselfPanel.findViewById(R.id.mediaself_certification);
			RelativeLayout.LayoutParams rlp2 = (RelativeLayout.LayoutParams) mediaselfCertification
					.getLayoutParams();
			rlp2.width = w / 25;
			rlp2.height = rlp2.width;
			rlp2.rightMargin = -rlp2.width / 4;

			mediaselfName = (TextView) mediaselfPanel.findViewById(R.id.mediaself_name);
			mediaselfName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);

			mediaselfInfo = (TextView) mediaselfPanel.findViewById(R.id.mediaself_info);
			mediaselfInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_18pt);

			btnSubscribe = (TextView) mediaselfPanel.findViewById(R.id.btn_subscribe);
			btnSubscribe.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			btnSubscribe.setOnClickListener(onClickListener);

			RelativeLayout.LayoutParams rlp3 = (RelativeLayout.LayoutParams) btnSubscribe.getLayoutParams();
			rlp3.height = w / 15;
			// At 1080px wide the subscribe button is 72px high and 180px wide.
			rlp3.width = (int) (rlp3.height * 2.5);
		}

		// 动作面板
		View actionPanel = videoAbstractPanel.findViewById(R.id.action_panel);
		actionPanel.setPadding(20, 30, 20, 30);

		videoName = (TextView) actionPanel.findViewById(R.id.video_name);
		videoName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		videoName.setOnClickListener(onClickListener);
		((RelativeLayout.LayoutParams) videoName.getLayoutParams()).rightMargin = 20;

		videoWatch = (TextView) actionPanel.findViewById(R.id.video_watch);
		videoWatch.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		((RelativeLayout.LayoutParams) videoWatch.getLayoutParams()).setMargins(0, 10, 0, 30);

		btnComment = (TextView) actionPanel.findViewById(R.id.btn_comment);
		btnComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		Drawable d = activity.getResources().getDrawable(R.drawable.btn_comment);
		d.setBounds(0, 0, actionSize, (int) (actionSize * 1.025));
		btnComment.setCompoundDrawables(d, null, null, null);
		btnComment.setCompoundDrawablePadding(10);
		btnComment.setOnClickListener(onClickListener);
		// Runs each time the comment data loads; a total of 12 gives "12热评", and a total of 0
		// falls back to "评论".
		activity.getVideoInfo().getCommentData().setOnTotalListener(new CommentData.OnLoadDataListener() {
			@Override
			public void loadData(boolean isInit, boolean isTransverse) {
				int total = DemandInfoPanel.this.activity.getVideoInfo().getCommentData().getTotalCount();
				btnComment.setText(total > 0 ? (total + "热评") : "评论");
			}
		});

		btnTip = (ImageView) actionPanel.findViewById(R.id.btn_tip);
		btnTip.setOnClickListener(onClickListener);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) btnTip.getLayoutParams();
		rlp.width = actionSize;
		rlp.height = actionSize;
		rlp.rightMargin = 50;

		btnPraise = (ImageView) actionPanel.findViewById(R.id.btn_praise);
		btnPraise.setOnClickListener(onClickListener);
		RelativeLayout.LayoutParams rlp4 = (RelativeLayout.LayoutParams) btnPraise.getLayoutParams();
		rlp4.width = actionSize;
		rlp4.height = actionSize;

		btnCollet = (ImageView) actionPanel.findViewById(R.id.btn_collect);
		btnCollet.setOnClickListener(onClickListener);
		RelativeLayout.LayoutParams rlp5 = (RelativeLayout.LayoutParams) btnCollet.getLayoutParams();
		rlp5.width = actionSize;
		rlp5.height = actionSize;
		rlp5.setMargins(50, 0, 50, 0);

		btnShare = (ImageView) actionPanel.findViewById(R.id.btn_share);
		btnShare.setOnClickListener(onClickListener);
		RelativeLayout.LayoutParams rlp6 = (RelativeLayout.LayoutParams) btnShare.getLayoutParams();
		rlp6.width = actionSize;
		rlp6.height = actionSize;

		// 视频信息面板
		videoInfoPanel = v.findViewById(R.id.video_info_panel);
		videoInfoPanel.setPadding(20, 30, 20, 30);

		videoInfoName = (TextView) videoInfoPanel.findViewById(R.id.video_info_name);
		videoInfoName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);

		btnVideoInfoColse = videoInfoPanel.findViewById(R.id.btn_video_info_colse);
		btnVideoInfoColse.setOnClickListener(onClickListener);

		videoInfoSource = (TextView) videoInfoPanel.findViewById(R.id.video_info_source);
		videoInfoSource.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		videoInfoSource.setText("来源：");
		((LinearLayout.LayoutParams) videoInfoSource.getLayoutParams()).topMargin = 20;

		videoInfoProtagonist = (TextView) videoInfoPanel.findViewById(R.id.video_info_protagonist);
		videoInfoProtagonist.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		videoInfoProtagonist.setText("主演：");
		((LinearLayout.LayoutParams) videoInfoProtagonist.getLayoutParams()).topMargin = 20;

		videoInfoDescription = (TextView) videoInfoPanel.findViewById(R.id.video_info_description);
		videoInfoDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		videoInfoDescription.setText("描述：");
		((LinearLayout.LayoutParams) videoInfoDescription.getLayoutParams()).topMargin = 20;

		// Both animations are loaded once and reused; visibility changes in animAdapter only when
		// an animation ends, not when it starts.
		animIn = AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_in_bottom);
		animIn.setAnimationListener(animAdapter);
		animOut = AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_out_bottom);
		animOut.setAnimationListener(animAdapter);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// All clickable views in the panel share this one listener, which dispatches on the
			// view id.
			switch (v.getId()) {
			case R.id.btn_subscribe:// 订阅
				final UserInfo user = UserManager.getInstance().getLoginedUserInfo();
				if (user != null) {
					// The label flips before the request so the tap shows at once; subscribe
					// itself keeps the old state, so the callback still knows which action was
					// asked for.
					if (subscribe) {
						btnSubscribe.setText("+订阅");
					} else {
						btnSubscribe.setText("-退订");
					}
					// Asks for the opposite of the current state for the uploader whose id comes
					// from the media-self demand info.
					Public.subscribeMediaSelf(activity, !subscribe, user, activity.getVideoInfo()
							.getMediaSelfDemandInfo().getUserInfo().getId(), new Listener<Boolean, Void>() {
						@Override
						public void onCallBack(Boolean status, Void reply) {
							// On success only the flag changes, because the label already matches;
							// on failure the old label is put back.
							if (subscribe) {
								if (status) {
									subscribe = false;
									Toast.makeText(activity, "退订\"" + mediaselfName.getText().toString() + "\"成功!",
											Toast.LENGTH_SHORT).show();
								} else {
									btnSubscribe.setText("-退订");
									Toast.makeText(activity, "退订\"" + mediaselfName.getText().toString() + "\"失败!",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								if (status) {
									subscribe = true;
									Toast.makeText(activity, "订阅\"" + mediaselfName.getText().toString() + "\"成功!",
											Toast.LENGTH_SHORT).show();
								} else {
									btnSubscribe.setText("+订阅");
									Toast.makeText(activity, "订阅\"" + mediaselfName.getText().toString() + "\"失败!",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				} else {
					Toast.makeText(activity, "请登录后使用订阅功能", Toast.LENGTH_SHORT).show();
					activity.startActivity(new Intent(activity, MyLoginActivity.class));
				}
				break;
			case R.id.video_name:
				 // The title stays disabled until the slide-in ends, so repeated taps cannot
				 // restart the animation partway through.
				 videoName.setEnabled(false);
				videoInfoPanel.startAnimation(animIn);
				break;
			case R.id.btn_video_info_colse:
				 // Disabled for the same reason until the slide-out ends; animAdapter turns it
				 // back on.
				 btnVideoInfoColse.setEnabled(false);
				videoInfoPanel.startAnimation(animOut);
				break;
			case R.id.btn_comment:
				portrait.visitCommentPanel();
				break;
			case R.id.btn_collect:
				// Any exception from the favorite call is caught and shown as a "busy" toast
				// instead of reaching the click dispatch.
				try {
					activity.getVideoInfo().favorite(activity, btnCollet);
				} catch (Exception e) {
					Toast.makeText(activity, "系统繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_praise:
				 // An item that is already praised gets only a toast and no request.
				 if(activity.getVideoInfo().isPraise()){
					 Toast.makeText(activity, "您已经点过赞啦", Toast.LENGTH_SHORT).show();
					 break ;
				 }
				if (UserManager.getInstance().isLogin()) {
					// The pressed icon is set before the request is sent; nothing in this listener
					// sets it back.
					btnPraise.setImageResource(R.drawable.btn_praise_pressed);

					VideoInfo videoInfo = activity.getVideoInfo();
					// For types 3 and 115 the praise targets the album item that is playing, using
					// that item's id and type; every other type uses the video's own id and type.
					switch (videoInfo.getVideoType()) {
					case 3:
					case 115:
						AlbumItem albumItem = videoInfo.getSeriesData().getPlayingAlbumItem();
						PraiseManager.getInstance().praiseContent(activity, albumItem.getId(),
								albumItem.getType());
						break;
					default:
						PraiseManager.getInstance().praiseContent(activity, videoInfo.getVideoId(),
								videoInfo.getVideoType());
						break;
					}
				} else {
					Toast.makeText(activity, "请登录后使用订阅功能", Toast.LENGTH_SHORT).show();
					activity.startActivity(new Intent(activity, MyLoginActivity.class));
				}
				break;
			case R.id.btn_tip:
				 final UserInfo userInfo =
				 UserManager.getInstance().getLoginedUserInfo();
				// Tipping needs a logged-in user and media-self info; without media-self info the
				// tap does nothing at all.
				if(userInfo!=null){
				 String ds_uid = UserManager.getInstance().getLoginedUserInfo().getId()+"";
				MediaSelfDemandInfo mediaSelfDemandInfo =
				 activity.getVideoInfo().getMediaSelfDemandInfo();
				if(mediaSelfDemandInfo!=null){
				 String sh_uid = mediaSelfDemandInfo.getUserInfo().getId() + "";
				 String ds_vid = mediaSelfDemandInfo.getContentInfo().getId()+"";
				if (!TextUtils.isEmpty(ds_uid) && !TextUtils.isEmpty(sh_uid) && !TextUtils.isEmpty(ds_vid)){
				 // 弹出对话框
				 MyGiveDialog mydialog = new MyGiveDialog(activity,
				 0,
				 0, ds_uid,
				 sh_uid, ds_vid, R.style.myTransparent);
				 // After the dialog is shown its window gets full opacity, a 0.6 dim behind it,
				 // 75% of the display width (810px on a 1080px display) and a fixed height of
				 // 950px.
				 mydialog.show();
				WindowManager windowManager = activity.getWindowManager();
				 Display display = windowManager.getDefaultDisplay();
				 WindowManager.LayoutParams lp =
				 mydialog.getWindow().getAttributes();
				 lp.alpha = 1f;
				 lp.dimAmount = 0.6f;
				 lp.width = (int) (display.getWidth() * 0.75);
				 lp.height = 950;
				 mydialog.getWindow().setAttributes(lp);
				 }
				 }
				 }else{
					Toast.makeText(activity, "请登录后使用打赏功能", Toast.LENGTH_SHORT).show();
					activity.startActivity(new Intent(activity, MyLoginActivity.class));
				 }
				break;
			case R.id.btn_share:
				Intent intent = new Intent(activity, ShareActivity.class);
				// The share info goes to ShareActivity as a Gson JSON string in the "share_info"
				// extra, and the new screen slides in from the bottom.
				intent.putExtra("share_info", Public.getGson().toJson(activity.getVideoInfo().getShareInfo()));
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_bottom, 0);
				break;
			}
		}
	};

	private AnimationAdapter animAdapter = new AnimationAdapter() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// At the end of slide-in the panel is made visible and the title is re-enabled; at the
			// end of slide-out it becomes INVISIBLE, which keeps its layout space, and the close
			// button is re-enabled.
			if (animIn == animation) {
				videoInfoPanel.setVisibility(View.VISIBLE);
				videoName.setEnabled(true);
			} else {
				videoInfoPanel.setVisibility(View.INVISIBLE);
				btnVideoInfoColse.setEnabled(true);
			}
		}
	};

	/**
	 * user may be null when nobody is logged in, since the other overload passes
	 * getLoginedUserInfo() straight through. The subscribe button is shown only after a successful
	 * fetch whose uploader id differs from the logged-in user's PMS id.
	 */
	public void updateVideoInfo(UserInfo user, int videoType) {
		if (activity.getVideoInfo().getMediaSelfDemandInfo() != null) {
			int pms_id = activity.getVideoInfo().getMediaSelfDemandInfo().getUserInfo().getId();

			// 暂时把控件设置成不可见，只有自媒体信息获取成功并不是订阅自己以后该才控件才可见。
			btnSubscribe.setVisibility(View.INVISIBLE);

			Public.getMediaSelfInfo(activity, pms_id, user, new Listener<Boolean, MediaSelfInfo>() {
				@Override
				public void onCallBack(Boolean status, MediaSelfInfo reply) {
					if (status) {
						mediaselfInfo.setText(reply.getContentCount() + "个作品 | " + reply.getFollowCount() + "订阅");
						// 不是自己时才显示订阅按钮
						if (reply.getId() != UserManager.getInstance().getPMSId()) {
							// An isFollow of 0 means not subscribed; any other value is treated as
							// subscribed.
							if (reply.getIsFollow() == 0) {
								btnSubscribe.setText("+订阅");
								subscribe = false;
							} else {
								btnSubscribe.setText("-退订");
								subscribe = true;
							}
							btnSubscribe.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}

		// Types 115 and 3 hide praise and favorite; every other type syncs their icons through
		// updateBtn.
		if (115 == videoType || 3 == videoType) {
			btnPraise.setVisibility(View.INVISIBLE);
			btnCollet.setVisibility(View.INVISIBLE);
		} else {
			updateBtn();
		}
	}

	/**
	 * Brings the praise and favorite icons in line with the current VideoInfo flags and makes both
	 * visible. It is public so callers can refresh the icons after those flags change.
	 */
	public void updateBtn() {
		if(activity.getVideoInfo().isPraise()){
			btnPraise.setImageResource(R.drawable.btn_praise_pressed);
		}else{
			btnPraise.setImageResource(R.drawable.btn_praise_default);
		}
		
		btnPraise.setVisibility(View.VISIBLE);
			
		if (activity.getVideoInfo().isFavorite()) {
			btnCollet.setImageResource(R.drawable.btn_favorite_pressed);
		} else {
			btnCollet.setImageResource(R.drawable.btn_favorite_default);
		}
		btnCollet.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the self-media header first, then delegates for follow state and buttons, then takes
	 * the name, play count, source, cast and description from the content object for the type.
	 */
	public void updateVideoInfo(int videoType) {
		if (activity.getVideoInfo().getMediaSelfDemandInfo() != null) {
			UserInfo user = activity.getVideoInfo().getMediaSelfDemandInfo().getUserInfo();

			// 设置自媒体信息
			String url = Public._addParamsToImageUrl(user.getHeadimg(),
					Public.getScreenWidthPixels(activity) / 12, 0);
			activity.getAsyncImage().loadImage(url, new QLAsyncImage.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if (bitmap != null) {
						// Only a non-null bitmap replaces the portrait background, so a failed
						// load leaves the current one in place.
						mediaselfPortrait.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
					}
				}
			});
			Public.setCertificationIcon(mediaselfCertification, user.getAutoname());
			mediaselfName.setText(user.getName());
			// Cleared here and refilled with the work and subscriber counts only when the fetch in
			// the other overload succeeds; on failure it stays empty.
			mediaselfInfo.setText("");
		}

		updateVideoInfo(UserManager.getInstance().getLoginedUserInfo(), videoType);

		// For a type no case matches, name and source stay null and watch stays 0. Type 3 never
		// sets watch either, so it shows "0次播放".
		String name = null, source = null, protagonist = null, description = null;
		int watch = 0;
		switch (videoType) {
		case 111:
			VideoContentInfo demandInfo = activity.getVideoInfo().getDemandInfo().getContentInfo();
			name = demandInfo.getName();
			watch = demandInfo.getPlaycount();
			source = demandInfo.getSourceurl();
			protagonist = demandInfo.getActor();
			description = demandInfo.getDescription();
			break;
		case 1:
		case 2:
		case 1113:
			MediaSelfVideoInfo mediaSelfVideoInfo = activity.getVideoInfo().getMediaSelfDemandInfo().getContentInfo();
			name = mediaSelfVideoInfo.getName();
			watch = mediaSelfVideoInfo.getPlaycount();
			source = mediaSelfVideoInfo.getSourceurl();
			protagonist = mediaSelfVideoInfo.getActor();
			description = mediaSelfVideoInfo.getDescription();
			break;
		case 3:
			MediaSelfAlbumInfo albumInfo = activity.getVideoInfo().getMediaSelfAlbumInfo();
			name = albumInfo.getAlbumname();
			source = albumInfo.getName();
			protagonist = "";
			description = albumInfo.getDescription();
			break;
		case 112:
			AudioInfo audioInfo = activity.getVideoInfo().getAudioInfo();
			name = audioInfo.getName();
			watch = audioInfo.getPlaycount();
			source = audioInfo.getSourceurl();
			protagonist = "";
			description = "";
			break;
		case 115:
			AlbumInfo ai = activity.getVideoInfo().getAlbumInfo();
			name = ai.getAlbumname();
			watch = ai.getPlaycount();
			source = ai.getSourceurl();
			protagonist = ai.getArtist();
			description = ai.getDescription();
			break;
		default:
			break;
		}

		videoName.setText(name);
		videoWatch.setText(watch + "次播放");
		// Types 3 and 112 set the cast to "", so for them this row is always hidden with GONE.
		if (TextUtils.isEmpty(protagonist)) {
			videoInfoProtagonist.setVisibility(View.GONE);
		} else {
			videoInfoProtagonist.setText("主演：" + protagonist);
			videoInfoProtagonist.setVisibility(View.VISIBLE);
		}

		videoInfoName.setText(name);
		videoInfoSource.setText("来源：" + source);
		if (!TextUtils.isEmpty(description)) {
			// trim() strips only characters up to U+0020, so the loop then strips leading no-break
			// spaces (char 160). For example, two of them followed by "abc" stops at i = 2 and
			// leaves "abc". If every character is char 160 the loop never breaks and the text
			// stays unchanged.
			description = description.trim();
			int length = description.length();
			// 去掉开头的不间断空格
			for (int i = 0; i < length; i++) {
				if (description.charAt(i) != (char) 160) {
					if (i != 0) {
						description = description.substring(i);
					}
					break;
				}
			}
			videoInfoDescription.setText("描述：" + description);
			videoInfoDescription.setVisibility(View.VISIBLE);
		} else {
			videoInfoDescription.setVisibility(View.GONE);
		}
	}
}
