/*
 * Shows one piece of image-and-text content with its author, body and a pageable comment list, and
 * lets the user subscribe to the author, like, share, open the picture, and post or reply to
 * comments. onCreate reads contentId, contentType and sectionId from the intent, builds the header
 * through getHeaderView and attaches CommentAdapter. getImgTxtInfo then fetches the content, fills
 * the header and calls updataBtn to set the subscribe and like state. CommentAdapter owns a
 * CommentData whose list is shared by position with its rows and the nested ReplyAdapter. Editor
 * results come back through onActivityResult, which either reloads that list or replaces one
 * comment in place.
 */
package smc.ng.activity.player;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.listview.LinearLayoutForListView;
import com.ng.custom.view.listview.QLXListView;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.main.home.ShareActivity;
import smc.ng.activity.photo.DownloadActivity;
import smc.ng.activity.player.data.CommentData;
import smc.ng.activity.player.portrait.CommentEditActivity;
import smc.ng.activity.player.portrait.CommentReplyActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.PraiseManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.data.pojo.MediaSelfDemandInfo;
import smc.ng.data.pojo.MediaSelfInfo;
import smc.ng.data.pojo.MediaSelfVideoPicture;
import smc.ng.data.pojo.ShareInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.MyLoginActivity;

public class ImgTxtPlayerActivity extends Activity {
    /**
     * Loader used for the author portrait, the content picture, the logged-in user's portrait and
     * each comment row's portrait.
     */
    private QLAsyncImage asyncImage;

    private ImageView userPortrait;
    private ImageView userCertification;
    private TextView userName;
    private TextView createTime;
    private TextView btnSubscribe;
    /**
     * Stays null until getImgTxtInfo gets a usable reply. The image, share and comment-edit click
     * branches return early while it is null, and updataBtn skips the subscribe lookup.
     */
    private MediaSelfDemandInfo imgTxtInfo;

    private ImageView imgContent;
    private TextView txtContent;
    private TextView btnComment;

    /**
     * Set once in onResume the first time a logged-in user is seen. The user info, buttons and
     * comment-bar portrait are therefore refreshed only on that transition, not on every resume.
     */
    private boolean login;
    private CommentAdapter adapter;
    private QLXListView listView;

    /**
     * Unsent comment text handed to each editor and taken back from its result, so a draft
     * survives closing and reopening the editor.
     */
    private String commentDraft;
    private ImageView commentPortrait;

    /**
     * Request code for every editor and reply screen started here. sendCommentReply passes the
     * literal 2, which equals it, so all results reach the same branch of onActivityResult and are
     * told apart there by result code.
     */
    private final int REQUEST_CODE = 2;
    // 当前登录用户信息
    private UserInfo userInfo;

    /**
     * Handles the header's back, subscribe, image, share, like and comment-edit buttons.
     * CommentAdapter has its own listener of the same name for the row buttons.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_subscribe:
                    // The label is flipped before the request so the tap shows at once; the
                    // callback then either commits the new state or restores the old label.
                    // Example: with subscribe true, the label becomes the subscribe text and the
                    // request asks for !subscribe = false. On failure the unsubscribe label is put
                    // back and subscribe stays true.
                    if (userInfo != null) {
                        if (subscribe) btnSubscribe.setText("+订阅");
                        else btnSubscribe.setText("-退订");
                        Public.subscribeMediaSelf(ImgTxtPlayerActivity.this, !subscribe, userInfo, imgTxtInfo.getUserInfo().getId(), new Listener<Boolean, Void>() {
                            @Override
                            public void onCallBack(Boolean aBoolean, Void aVoid) {
                                // subscribe still holds the state from before the tap here,
                                // because it changes only once the request reports success.
                                if (subscribe) {
                                    if (aBoolean) {
                                        subscribe = false;
                                        Toast.makeText(ImgTxtPlayerActivity.this, "退订\"" + imgTxtInfo.getUserInfo().getName() + "\"成功!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        btnSubscribe.setText("-退订");
                                        Toast.makeText(ImgTxtPlayerActivity.this, "退订\"" + imgTxtInfo.getUserInfo().getName() + "\"失败!", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if (aBoolean) {
                                        subscribe = true;
                                        Toast.makeText(ImgTxtPlayerActivity.this, "订阅\"" + imgTxtInfo.getUserInfo().getName() + "\"成功!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        btnSubscribe.setText("+订阅");
                                        Toast.makeText(ImgTxtPlayerActivity.this, "订阅\"" + imgTxtInfo.getUserInfo().getName() + "\"失败!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    } else {
                        Toast.makeText(ImgTxtPlayerActivity.this, "请登录后使用订阅功能", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(ImgTxtPlayerActivity.this, MyLoginActivity.class));
                    }
                    break;
                // Opens DownloadActivity with the picture path that getImgTxtInfo stores through
                // setHorizontalPic. The image view gets this listener only when contentType is
                // 1112.
                case R.id.img_content:
                    if (imgTxtInfo == null) break;
                    Intent intent = new Intent(ImgTxtPlayerActivity.this, DownloadActivity.class);
                    intent.putExtra("photo_path", imgTxtInfo.getHorizontalPic());
                    startActivity(intent);
                    break;
                case R.id.btn_share:
                    if (imgTxtInfo == null) break;
                    intent = new Intent(ImgTxtPlayerActivity.this, ShareActivity.class);
                    ShareInfo shareInfo = new ShareInfo();
                    shareInfo.setName(imgTxtInfo.getContentInfo().getName());
                    shareInfo.setDescription(imgTxtInfo.getContentInfo().getDescription());
                    // For contentType 1111 no poster is set. Every other type takes the first
                    // entry of the content picture list, so that list has to be non-empty for
                    // those types.
                    if (contentType != 1111) {
                        shareInfo.setPoster(imgTxtInfo.getContentPictureList().get(0).getVisitpath());
                    }
                    shareInfo.setUrl(contentType, contentId, sectionId);
                    intent.putExtra("share_info", Public.getGson().toJson(shareInfo));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_bottom, 0);
                    break;
                case R.id.btn_praise:
                    if (userInfo != null) {
                        // Liking content is one-way. If PraiseManager already records a like for
                        // this contentId and contentType, the tap only shows a message; otherwise
                        // the pressed icon is set first and praiseContent is called.
                        if (PraiseManager.getInstance().isPraise(contentId, contentType)) {
                            Toast.makeText(ImgTxtPlayerActivity.this, "您已经点过赞了", Toast.LENGTH_SHORT).show();
                        } else {
                            ((ImageView) v).setImageResource(R.drawable.btn_praise_pressed);
                            PraiseManager.getInstance().praiseContent(ImgTxtPlayerActivity.this, contentId, contentType);
                        }
                    } else {
                        Toast.makeText(ImgTxtPlayerActivity.this, "请登录后使用点赞功能", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(ImgTxtPlayerActivity.this, MyLoginActivity.class));
                    }
                    break;
                case R.id.comment_edit:
                    if (imgTxtInfo == null) break;
                    // Opens the editor for a new top-level comment. comment_reply is false, and
                    // comment_info carries a fresh CommentInfo built from the content id, type,
                    // name and picture, while the current draft is handed over to be restored.
                    if (userInfo != null) {
                        intent = new Intent(ImgTxtPlayerActivity.this, CommentEditActivity.class);
                        intent.putExtra("draft", commentDraft);
                        intent.putExtra("comment_reply", false);
                        intent.putExtra("comment_info", Public.getGson().toJson(new CommentInfo(contentId, contentType, imgTxtInfo.getContentInfo().getName(), imgTxtInfo.getHorizontalPic())));
                        intent.putExtra("videoType", contentType);
                        intent.putExtra("videoId", contentId);
                        // sectionId is read again from the launching intent with default 0, which
                        // gives the same value onCreate stored in the sectionId field.
                        intent.putExtra("sectionId", getIntent().getIntExtra("sectionId", 0));
                        startActivityForResult(intent, REQUEST_CODE);
                        overridePendingTransition(R.anim.alpha_in, 0);
                    } else {
                        Toast.makeText(ImgTxtPlayerActivity.this, "请登录后使用评论功能", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(ImgTxtPlayerActivity.this, MyLoginActivity.class));
                    }
                    break;
            }
        }
    };

    /**
     * Content like button in the header; its icon is set by updataBtn and switched to pressed on a
     * successful tap.
     */
    private ImageView btnPraise;

    /**
     * Whether the logged-in user follows the author. It is set from getIsFollow in updataBtn and
     * changed by the subscribe callback only after a successful request.
     */
    private boolean subscribe;

    /**
     * Identify the content for the detail request, likes, sharing and comments; read from the
     * videoId, videoType and sectionId extras, defaulting to 0 when missing.
     */
    private int contentId;
    private int contentType;
    private int sectionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ids have to be read before getHeaderView runs, because the header wires the content
        // picture views only when contentType is 1112.
        Intent intent = getIntent();
        contentId = intent.getIntExtra("videoId", 0);
        contentType = intent.getIntExtra("videoType", 0);
        sectionId = intent.getIntExtra("sectionId", 0);
        asyncImage = new QLAsyncImage(this);
        userInfo = UserManager.getInstance().getLoginedUserInfo();
        setContentView(R.layout.activity_img_txt_player);
        // All sizes scale from the screen width in pixels. For a 1080-pixel screen the top bar is
        // 108 high and the back button is 1080/35 + 34 = 30 + 34 = 64 wide; the extra 34 matches
        // its left padding.
        int width = Public.getScreenWidthPixels(this);
        // 头部布局
        View top = findViewById(R.id.top);
        top.getLayoutParams().height = width / 10;
        View btnBack = top.findViewById(R.id.btn_back);
        btnBack.getLayoutParams().width = width / 35 + 34;
        btnBack.setPadding(34, 0, 0, 0);
        btnBack.setOnClickListener(onClickListener);
        TextView title = (TextView) top.findViewById(R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        title.setText("详情");

        // The adapter's constructor already starts a comment load, and its load listener writes
        // into btnComment and listView, which the following lines assign.
        adapter = new CommentAdapter(width);
        listView = (QLXListView) findViewById(R.id.list_view);
        // Only loading more at the bottom is used. Pull-to-refresh is turned off, so onRefresh has
        // nothing to do.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(new QLXListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Asks CommentData for the next page. The adapter's load listener then re-enables
                // or disables further loading.
                adapter.commentData.loadMore(ImgTxtPlayerActivity.this);
            }
        });
        // The header is added before setAdapter and is not selectable. List positions include it,
        // which is why item clicks subtract getHeaderViewsCount. Example: with one header, tapping
        // position 3 replies to comment 2.
        listView.addHeaderView(getHeaderView(width), null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sendCommentReply(adapter.getItem(position - listView.getHeaderViewsCount()));
            }
        });
        // 请求图文信息
        getImgTxtInfo(width);
    }

    /**
     * Inflates the header and sizes its parts from width, keeping references in fields that
     * getImgTxtInfo and updataBtn fill later. For a 1080 screen the author portrait is 108 square,
     * the certification badge is 43 square with right margin -43/4 = -10 so it overlaps the
     * portrait, and the subscribe button is 1080/8.5 = 127 by 1080/17 = 63 after truncation.
     */
    private View getHeaderView(int width) {
        View headerView = View.inflate(this, R.layout.item_img_txt_player_content, null);
        // 个人信息布局
        View top = headerView.findViewById(R.id.top);
        top.setPadding(20, 30, 20, 30);
        userPortrait = (ImageView) top.findViewById(R.id.user_portrait);
        userPortrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) userPortrait.getLayoutParams();
        layoutParams.width = width / 10;
        layoutParams.height = layoutParams.width;
        layoutParams.rightMargin = 30;
        userCertification = (ImageView) top.findViewById(R.id.user_certification);
        layoutParams = (RelativeLayout.LayoutParams) userCertification.getLayoutParams();
        layoutParams.width = width / 25;
        layoutParams.height = layoutParams.width;
        layoutParams.rightMargin = -layoutParams.width / 4;
        userName = (TextView) top.findViewById(R.id.user_name);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        createTime = (TextView) top.findViewById(R.id.create_time);
        createTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_18pt);
        btnSubscribe = (TextView) top.findViewById(R.id.btn_subscribe);
        btnSubscribe.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
        btnSubscribe.getLayoutParams().width = (int) (width / 8.5);
        btnSubscribe.getLayoutParams().height = width / 17;
        btnSubscribe.setOnClickListener(onClickListener);
        // The content picture and its type badge are looked up only for contentType 1112. For
        // other types imgContent and imgType remain null, and their later use in getImgTxtInfo
        // sits behind the same check.
        if (1112 == contentType) {
            // 文章图片
            imgContent = (ImageView) headerView.findViewById(R.id.img_content);
            imgContent.setOnClickListener(onClickListener);
            layoutParams = (RelativeLayout.LayoutParams) imgContent.getLayoutParams();
            layoutParams.setMargins(20, 0, 20, 0);
            imgType = (ImageView) headerView.findViewById(R.id.img_type);
            // The badge is 4.8% of width high and 1.8333 times that height wide; at 1080 that is
            // 51 high and 93 wide after truncation.
            imgType.getLayoutParams().height = (int) (width * 0.048);
            imgType.getLayoutParams().width = (int) (imgType.getLayoutParams().height * 1.8333);
        }
        // 文章内容
        txtContent = (TextView) headerView.findViewById(R.id.txt_content);
        txtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        ((LinearLayout.LayoutParams) txtContent.getLayoutParams()).setMargins(20, 30, 20, 0);
        // 分享和评论布局
        View bottom = headerView.findViewById(R.id.bottom);
        ((LinearLayout.LayoutParams) bottom.getLayoutParams()).setMargins(20, 50, 20, 50);
        // Icon side for the comment, share and like buttons, width/20, so 54 at 1080. The comment
        // drawable is made 2.5% taller than wide, 54 by 55.
        int iconSide = width / 20;
        // 评论
        btnComment = (TextView) bottom.findViewById(R.id.btn_comment);
        btnComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
        Drawable drawable = getResources().getDrawable(R.drawable.btn_comment);
        drawable.setBounds(0, 0, iconSide, (int) (iconSide * 1.025));
        // setCompoundDrawables draws with the bounds set just above; without them the drawable
        // would have no size.
        btnComment.setCompoundDrawables(drawable, null, null, null);
        btnComment.setCompoundDrawablePadding(10);
        btnComment.setOnClickListener(onClickListener);
        // 分享
        ImageView btnShare = (ImageView) bottom.findViewById(R.id.btn_share);
        btnShare.setOnClickListener(onClickListener);
        layoutParams = (RelativeLayout.LayoutParams) btnShare.getLayoutParams();
        layoutParams.width = iconSide;
        layoutParams.height = iconSide;
        layoutParams.leftMargin = 50;
        // 点赞
        btnPraise = (ImageView) bottom.findViewById(R.id.btn_praise);
        btnPraise.setOnClickListener(onClickListener);
        layoutParams = (RelativeLayout.LayoutParams) btnPraise.getLayoutParams();
        layoutParams.width = iconSide;
        layoutParams.height = iconSide;
        // 分割线
        headerView.findViewById(R.id.divider).getLayoutParams().height = 20;
        // 评论编辑布局
        View commentBar = headerView.findViewById(R.id.comment_bar);
        // Bar above the comment list holding the section title, the user's portrait and the tap
        // target that opens the comment editor.
        commentBar.setPadding(20, 30, 20, 10);
        // 精彩评论
        TextView text = (TextView) commentBar.findViewById(R.id.comment_text);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        text.setText("精彩评论");
        // 用户头像
        commentPortrait = (ImageView) commentBar.findViewById(R.id.comment_portrait);
        layoutParams = (RelativeLayout.LayoutParams) commentPortrait.getLayoutParams();
        layoutParams.width = width / 12;
        layoutParams.height = layoutParams.width;
        layoutParams.setMargins(0, 50, 20, 0);
        // 编辑
        TextView btnEdit = (TextView) commentBar.findViewById(R.id.comment_edit);
        btnEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
        btnEdit.setText("发表你的感想吧");
        btnEdit.setOnClickListener(onClickListener);
        btnEdit.setPadding(20, 0, 0, 0);
        layoutParams = (RelativeLayout.LayoutParams) btnEdit.getLayoutParams();
        // The edit field is as tall as the portrait beside it (width/12) and shares its 50-pixel
        // top margin, so the two line up.
        layoutParams.height = width / 12;
        layoutParams.topMargin = 50;
        return headerView;
    }

    /**
     * Runs its work before super.onResume. On the first resume with a logged-in user, including a
     * return from MyLoginActivity, it refreshes userInfo, the subscribe and like state and the
     * comment-bar portrait. Later resumes skip this because login stays true.
     */
    @Override
    protected void onResume() {
        if (!login && UserManager.getInstance().isLogin()) {
            login = true;
            userInfo = UserManager.getInstance().getLoginedUserInfo();
            if (userInfo != null) {
                // Reloads subscribe and like state for this user. If the content has not arrived
                // yet, only the like icon is updated, and getImgTxtInfo calls updataBtn again once
                // it has.
                updataBtn();
                if (!TextUtils.isEmpty(userInfo.getUserImg()))
                    asyncImage.loadImage(Public._addParamsToImageUrl(userInfo.getUserImg(), adapter.headerSide, 0), new QLAsyncImage.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap bitmap, String http_icons) {
                            if (bitmap != null) {
                                commentPortrait.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                            }
                        }
                    });
            }
        }
        super.onResume();
    }

    /**
     * Result code 1 is handled as a new top-level comment: the draft is kept and, when
     * comment_info is non-empty, the whole comment list loads again. Result code 2 carries an
     * updated comment that replaces the entry at adapter.selectedReply, followed by a redraw.
     * Other result codes change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            switch (resultCode) {
                case 1:
                    commentDraft = data.getStringExtra("draft");
                    String json = data.getStringExtra("comment_info");
                    if (!TextUtils.isEmpty(json)) adapter.commentData.loadData(this);
                    break;
                case 2:
                    json = data.getStringExtra("comment_info");
                    commentDraft = data.getStringExtra("draft");
                    // Replaces the one entry in the shared list instead of fetching again;
                    // notifyDataSetChanged then redraws the rows from that list.
                    adapter.commentData.getDatas().set(adapter.selectedReply, Public.getGson().fromJson(json, CommentInfo.class));
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Opens CommentEditActivity in reply mode with the target comment serialised to JSON and the
     * draft carried over. Both row taps and a row's comment button use it. Without a logged-in
     * user it shows a message and opens the login screen instead.
     */
    private void sendCommentReply(CommentInfo commentInfo) {
        if (userInfo != null) {
            Intent intent = new Intent(ImgTxtPlayerActivity.this, CommentEditActivity.class);
            intent.putExtra("draft", commentDraft);
            intent.putExtra("comment_reply", true);
            intent.putExtra("comment_info", Public.getGson().toJson(commentInfo));
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.alpha_in, 0);
        } else {
            Toast.makeText(ImgTxtPlayerActivity.this, "请登录后使用评论功能", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(ImgTxtPlayerActivity.this, MyLoginActivity.class));
        }
    }

    /**
     * Exposes the content id and type read from the launching intent.
     */
    public int getContentId() {
        return contentId;
    }

    public int getContentType() {
        return contentType;
    }

    /**
     * Looks up the author's media info for the current user. The subscribe button becomes visible
     * only when that call succeeds and the author id differs from the id returned by getPMSId. A
     * getIsFollow of 0 means not following, and any other value means following. The like icon is
     * then set from PraiseManager whether or not the content has loaded.
     */
    private void updataBtn() {
        if (imgTxtInfo != null) {
            Public.getMediaSelfInfo(this, imgTxtInfo.getUserInfo().getId(), userInfo, new Listener<Boolean, MediaSelfInfo>() {
                @Override
                public void onCallBack(Boolean aBoolean, MediaSelfInfo mediaSelfInfo) {
                    if (aBoolean && UserManager.getInstance().getPMSId() != imgTxtInfo.getUserInfo().getId()) {
                        btnSubscribe.setVisibility(View.VISIBLE);
                        if (mediaSelfInfo.getIsFollow() == 0) {
                            btnSubscribe.setText("+订阅");
                            subscribe = false;
                        } else {
                            btnSubscribe.setText("-退订");
                            subscribe = true;
                        }
                    }
                }
            });
        }
        // 刷新
        if (PraiseManager.getInstance().isPraise(contentId, contentType))
            btnPraise.setImageResource(R.drawable.btn_praise_pressed);
        else
            btnPraise.setImageResource(R.drawable.btn_praise_default);
    }

    /**
     * Sends contentId and contentType to the content-detail service and fills the header from the
     * reply. The reply is used only when it parses to a JSON object whose parameterMap, read as a
     * string with an empty default, is neither empty nor "{}". Otherwise the header stays blank
     * and imgTxtInfo stays null.
     */
    private void getImgTxtInfo(final int width) {
        QLHttpUtil httpUtil = new SMCHttpGet(this);
        httpUtil.setName("获取图文信息");
        httpUtil.setUrl(Public._getUrl("/topic-service/section/getContentDetail.to"));
        Map<String, Object> entity = new HashMap<String, Object>();
        entity.put("contentId", contentId);
        entity.put("contentType", contentType);
        httpUtil.setEntity(entity);
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply qlHttpReply) {
                JSONObject jsonObj = QLJsonUtil.doJSONObject(qlHttpReply.getReplyMsgAsString());
                if (jsonObj != null) {
                    String jsonStr = QLJsonUtil.doString(jsonObj.get("parameterMap"), "");
                    if (!TextUtils.isEmpty(jsonStr) && !"{}".equals(jsonStr)) {
                        imgTxtInfo = Public.getGson().fromJson(jsonStr, MediaSelfDemandInfo.class);
                        if (imgTxtInfo != null) {
                            // The author portrait is requested at width/10, the same side set for
                            // userPortrait in getHeaderView.
                            if (!TextUtils.isEmpty(imgTxtInfo.getUserInfo().getHeadimg()))
                                asyncImage.loadImage(Public._addParamsToImageUrl(imgTxtInfo.getUserInfo().getHeadimg(), width / 10, 0), new QLAsyncImage.ImageCallback() {
                                    @Override
                                    public void imageLoaded(Bitmap bitmap, String http_icons) {
                                        if (bitmap != null) {
                                            userPortrait.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                                        }
                                    }
                                });
                            // The author's certification icon is chosen by
                            // Public.setCertificationIcon from getAutoname.
                            Public.setCertificationIcon(userCertification, imgTxtInfo.getUserInfo().getAutoname());
                            userName.setText(imgTxtInfo.getUserInfo().getName());
                            try {
                                // The create time is parsed with Public.formatter and shown
                                // through Public.getTime. If parsing fails, the raw string is
                                // shown instead.
                                createTime.setText(Public.getTime(Public.formatter.parse(imgTxtInfo.getContentInfo().getCreatetime()).getTime()));
                            } catch (ParseException e) {
                                createTime.setText(imgTxtInfo.getContentInfo().getCreatetime());
                            }
                            if (1112 == contentType) {
                                // 图文图片
                                MediaSelfVideoPicture picture = imgTxtInfo.getContentPictureList().get(0);
                                int imgWidth = width - 40;
                                imgTxtInfo.setHorizontalPic(picture.getVisitpath());
                                // A picture taller than the screen is shown in a fixed 4:3 box
                                // with the type badge visible; any other picture gets a height
                                // from its own scale. Example at 1080 wide: imgWidth is 1040, so a
                                // tall picture gets 780, and one with scale 0.5 gets 520.
                                if (picture.getDpFileHeight() > Public.getScreenHeightPixels(ImgTxtPlayerActivity.this)) {
                                    imgContent.getLayoutParams().height = (int) (imgWidth * 0.75);
                                    imgType.setVisibility(View.VISIBLE);
                                } else {
                                    imgContent.getLayoutParams().height = (int) (imgWidth * picture.getDpFileScale());
                                }
                                // Reassigning the same params makes the view lay out again with
                                // the new height.
                                imgContent.setLayoutParams(imgContent.getLayoutParams());
                                // The bitmap is requested at the computed box size and shown
                                // center-cropped so it fills the box.
                                asyncImage.loadImage(imgTxtInfo.getHorizontalPic(), imgWidth, imgContent.getLayoutParams().height, new QLAsyncImage.ImageCallback() {
                                    @Override
                                    public void imageLoaded(Bitmap bitmap, String http_icons) {
                                        if (bitmap != null) {
                                            imgContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            imgContent.setImageBitmap(bitmap);
                                        }
                                    }
                                });
                            }
                            txtContent.setText(imgTxtInfo.getContentInfo().getDescription());
                            // Called only after imgTxtInfo is set, so the subscribe lookup can use
                            // the author id.
                            updataBtn();
                        }
                    }
                }
            }
        });
    }

    /**
     * Badge over the content picture, found only for contentType 1112 and made visible when the
     * picture is taller than the screen.
     */
    private ImageView imgType;

    /**
     * Adapts the CommentData list to rows with portrait, name, time, like, reply and delete
     * buttons, plus up to three inline replies. Row buttons carry their row position in their tag,
     * and the adapter's own click listener uses it to find the comment.
     */
    private class CommentAdapter extends BaseAdapter {
        private CommentData commentData;
        /**
         * Portrait side width/12 and button icon side width*0.04. At 1080 these are 90 and 43.2;
         * the icon side is truncated to 43 where it is used.
         */
        private int headerSide;
        private double iconSide;
        /**
         * Index of the comment whose full reply list was last opened; onActivityResult writes the
         * returned comment back at this index.
         */
        private int selectedReply;
        /**
         * Builders reused by every reply row. Each bind clears and refills them, then appends the
         * reply part to the name part before setText.
         */
        private SpannableStringBuilder name;
        private SpannableStringBuilder reply;

        public CommentAdapter(int width) {
            headerSide = width / 12;
            iconSide = width * 0.04;
            commentData = new CommentData();
            // Starts the first load. The listener set next updates the comment count in btnComment
            // and the load-more footer each time data arrives.
            commentData.loadData(ImgTxtPlayerActivity.this);
            commentData.setOnLoadDataListener(new CommentData.OnLoadDataListener() {
                @Override
                public void loadData(boolean isAll, boolean isNull) {
                    // When isNull is true the plain comment label is shown; otherwise the total
                    // count. In that case the footer is disabled with the empty-list prompt,
                    // overriding the isAll branch just above.
                    btnComment.setText(isNull ? "评论" : String.valueOf(commentData.getTotalCount()));
                    if (isAll)
                        listView.setPullLoadEnable(false);
                    else
                        listView.setPullLoadEnable(true);
                    if (isNull)
                        listView.setPullLoadEnable(false, "呀，沙发还空着，速度抢占吧", false);
                    notifyDataSetChanged();
                }
            });
            name = new SpannableStringBuilder();
            reply = new SpannableStringBuilder();
        }

        @Override
        public int getCount() {
            // Counts only loaded comments; the header is kept by the list view and is not part of
            // this count.
            return commentData.getDatas().size();
        }

        @Override
        public CommentInfo getItem(int position) {
            return commentData.getDatas().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, since comments are addressed by index in the shared list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HashMap<String, View> tag;
            // A row is built only when there is no recycled view or the view has no tag. The tag
            // map then caches each child view, so recycled rows are rebound without further
            // lookups.
            if (convertView == null || (tag = (HashMap<String, View>) convertView.getTag()) == null) {
                convertView = View.inflate(ImgTxtPlayerActivity.this, R.layout.item_comment, null);
                convertView.setPadding(20, 40, 0, 0);
                // 用户头像
                final View userPortrait = convertView.findViewById(R.id.user_portrait);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) userPortrait.getLayoutParams();
                layoutParams.width = headerSide;
                // Portrait side is headerSide, and the comment, like and delete buttons take the
                // same height, so a row's top line has a single height.
                layoutParams.height = headerSide;
                layoutParams.rightMargin = 20;
                // 用户名
                TextView userName = (TextView) convertView.findViewById(R.id.user_name);
                userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
                // 创建时间
                TextView createTime = (TextView) convertView.findViewById(R.id.create_time);
                createTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_18pt);
                // 评论
                final View btnComment = convertView.findViewById(R.id.btn_comment);
                btnComment.setOnClickListener(onClickListener);
                layoutParams = (RelativeLayout.LayoutParams) btnComment.getLayoutParams();
                layoutParams.width = (int) iconSide;
                layoutParams.height = headerSide;
                layoutParams.rightMargin = 60;
                // 点赞
                final TextView btnPraise = (TextView) convertView.findViewById(R.id.btn_praise);
                btnPraise.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
                btnPraise.setCompoundDrawablePadding(10);
                btnPraise.setOnClickListener(onClickListener);
                btnPraise.getLayoutParams().height = headerSide;
                layoutParams = (RelativeLayout.LayoutParams) btnPraise.getLayoutParams();
                layoutParams.setMargins(50, 0, 50, 0);
                // 删除
                View btnDelete = convertView.findViewById(R.id.btn_delete);
                btnDelete.setOnClickListener(onClickListener);
                btnDelete.getLayoutParams().width = (int) iconSide;
                btnDelete.getLayoutParams().height = headerSide;
                // 评论内容
                TextView commentContent = (TextView) convertView.findViewById(R.id.comment_content);
                commentContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
                layoutParams = (RelativeLayout.LayoutParams) commentContent.getLayoutParams();
                layoutParams.setMargins(0, 20, 30, 0);
                // 回复
                LinearLayoutForListView replyList = (LinearLayoutForListView) convertView.findViewById(R.id.reply_list);
                replyList.setPadding(20, 20, 20, 26);
                // Each row gets its own ReplyAdapter once, at creation; rebinding points it at
                // another comment through setCommentInfo.
                replyList.setAdapter(new ReplyAdapter());
                layoutParams = (RelativeLayout.LayoutParams) replyList.getLayoutParams();
                layoutParams.setMargins(0, 30, 20, 0);

                ((RelativeLayout.LayoutParams) convertView.findViewById(R.id.divider).getLayoutParams()).topMargin = 40;

                tag = new HashMap<String, View>();
                tag.put("userPortrait", userPortrait);
                tag.put("userName", userName);
                tag.put("createTime", createTime);
                tag.put("btnComment", btnComment);
                tag.put("btnPraise", btnPraise);
                tag.put("btnDelete", btnDelete);
                tag.put("commentContent", commentContent);
                tag.put("replyList", replyList);
                convertView.setTag(tag);
            }
            final CommentInfo data = commentData.getDatas().get(position);
            final ImageView userPortrait = (ImageView) tag.get("userPortrait");
            // The default portrait is set first, so a recycled row does not show the previous
            // commenter's image while the new one loads.
            userPortrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
            if (!TextUtils.isEmpty(data.getUserImg())) {
                String url = Public._addParamsToImageUrl(data.getUserImg(), headerSide, 0);
                // The URL is stored in the view's tag and compared in the callback, so a bitmap
                // that arrives after the row was reused for another comment is dropped.
                userPortrait.setTag(url);
                asyncImage.loadImage(url, new QLAsyncImage.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap bitmap, String http_icons) {
                        if (bitmap != null && http_icons.equals(userPortrait.getTag().toString())) {
                            userPortrait.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                        }
                    }
                });
            }
            ((TextView) tag.get("userName")).setText(data.getUserName());
            ((TextView) tag.get("createTime")).setText(Public.getTime(data.getCreatetime()));
            // Button tags hold the adapter position, which the adapter's onClickListener reads
            // back.
            tag.get("btnComment").setTag(position);

            TextView btnPraise = (TextView) tag.get("btnPraise");
            // The like lookup runs once per comment and is cached in the CommentInfo through
            // setQuery and setPraise. Rebinding therefore does not ask PraiseManager again, and a
            // local like set in onClickListener is not overwritten.
            if (!data.isQuery()) {
                data.setQuery(true);
                data.setPraise(PraiseManager.getInstance().isPraise(data.getId(), 101));
            }
            if (data.isPraise()) {
                Drawable drawable = getResources().getDrawable(R.drawable.btn_praise_pressed);
                drawable.setBounds(0, 0, (int) iconSide, (int) (iconSide * 1.025));
                btnPraise.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.btn_praise_default);
                drawable.setBounds(0, 0, (int) iconSide, (int) (iconSide * 1.025));
                btnPraise.setCompoundDrawables(drawable, null, null, null);
            }
            // Shows the like count when it is above zero, otherwise the like label.
            btnPraise.setText(data.getUpcount() > 0 ? String.valueOf(data.getUpcount()) : "点赞");
            btnPraise.setTag(position);

            // Delete is shown only for the logged-in user's own comments: a positive userid equal
            // to the user id, or a positive third-party id equal to the user's thirdId. The > 0
            // checks stop two zero ids from matching. INVISIBLE keeps the button's space, so the
            // row layout does not shift.
            if (userInfo != null && ((data.getUserid() > 0 && data.getUserid() == userInfo.getId()) || (data.getUserthirdid() > 0 && data.getUserthirdid() == userInfo.getThirdId()))) {
                View btnDelete = tag.get("btnDelete");
                btnDelete.setVisibility(View.VISIBLE);
                btnDelete.setTag(position);
            } else {
                tag.get("btnDelete").setVisibility(View.INVISIBLE);
            }
            ((TextView) tag.get("commentContent")).setText(data.getContent());
            // With replies, the reply list wraps its content with a 30-pixel top margin. Without
            // them its height and margin are set to 0, so it takes no space in a recycled row.
            if (data.getChildren() != null && !data.getChildren().isEmpty()) {
                LinearLayoutForListView linearLayoutForListView = (LinearLayoutForListView) tag.get("replyList");
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayoutForListView.getLayoutParams();
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.topMargin = 30;
                ((ReplyAdapter) linearLayoutForListView.getAdapter()).setCommentInfo(position);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tag.get("replyList").getLayoutParams();
                layoutParams.height = 0;
                layoutParams.topMargin = 0;
            }

            return convertView;
        }

        /**
         * Shared by the comment, delete and like buttons of all rows. The row position comes from
         * the view tag set in getView.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CommentInfo data = commentData.getDatas().get((Integer) v.getTag());

                switch (v.getId()) {
                    case R.id.btn_comment:
                        sendCommentReply(data);
                        break;
                    case R.id.btn_delete:
                        // After a successful delete, the whole list loads again through loadData
                        // instead of the row being removed locally.
                        Public.deleteComment(ImgTxtPlayerActivity.this, data.getId(), new Listener<Boolean, Void>() {
                            @Override
                            public void onCallBack(Boolean aBoolean, Void aVoid) {
                                if (aBoolean) {
                                    Toast.makeText(ImgTxtPlayerActivity.this, "删除评论成功！", Toast.LENGTH_SHORT).show();
                                    adapter.commentData.loadData(ImgTxtPlayerActivity.this);
                                } else {
                                    Toast.makeText(ImgTxtPlayerActivity.this, "删除评论失败！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        break;
                    case R.id.btn_praise:
                        if (userInfo != null) {
                            // Liking a comment is one-way and optimistic. The flag, count and icon
                            // are updated in the CommentInfo and the view before praiseComment is
                            // sent. Example: upcount 4 becomes 5 and the button shows 5.
                            if (data.isPraise()) {
                                Toast.makeText(ImgTxtPlayerActivity.this, "您已经点过赞啦", Toast.LENGTH_SHORT).show();
                            } else {
                                data.setPraise(true);
                                TextView btnPraise = (TextView) v;
                                data.setUpcount(data.getUpcount() + 1);
                                btnPraise.setText(String.valueOf(data.getUpcount()));
                                Drawable drawable = getResources().getDrawable(R.drawable.btn_praise_pressed);
                                drawable.setBounds(0, 0, (int) iconSide, (int) (iconSide * 1.025));
                                btnPraise.setCompoundDrawables(drawable, null, null, null);
                                PraiseManager.getInstance().praiseComment(ImgTxtPlayerActivity.this, data.getId());
                            }
                        } else {
                            Toast.makeText(ImgTxtPlayerActivity.this, "请登录后使用点赞功能", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(ImgTxtPlayerActivity.this, MyLoginActivity.class));
                        }
                        break;
                }
            }
        };

        /**
         * Shows at most four entries for one comment's children: the first three replies as
         * name-and-text lines and, at position 3, a link to the full reply list. Example: 7
         * children give a count of min(7, 4) = 4, three reply lines and a link labelled 7; 2
         * children give two lines and no link.
         */
        private class ReplyAdapter extends BaseAdapter {
            private CommentInfo commentInfo;
            /**
             * Position of the bound comment in the shared list, copied into selectedReply when the
             * link is tapped.
             */
            private int index;

            public void setCommentInfo(int index) {
                this.index = index;
                commentInfo = commentData.getDatas().get(index);
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return (commentInfo != null && commentInfo.getChildren() != null && !commentInfo.getChildren().isEmpty()) ? Math.min(commentInfo.getChildren().size(), 4) : 0;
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
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Positions 0 to 2 become reply lines and position 3 becomes the link; both are
                // plain TextViews built in code.
                if (position < 3) {
                    if (convertView == null) {
                        TextView reply = new TextView(ImgTxtPlayerActivity.this);
                        reply.setPadding(0, 0, 0, 20);
                        reply.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
                        convertView = reply;
                    }
                    // The name is colored with one span and the reply text with another, then the
                    // two are joined, so one TextView shows both colors.
                    name.clear();
                    name.append(commentInfo.getChildren().get(position).getUserName() + ":");
                    name.setSpan(new ForegroundColorSpan(0xFF3587DB), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    reply.clear();
                    reply.append(commentInfo.getChildren().get(position).getContent());
                    reply.setSpan(new ForegroundColorSpan(0xFF333333), 0, reply.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((TextView) convertView).setText(name.append(reply));
                } else {
                    if (convertView == null) {
                        TextView text = new TextView(ImgTxtPlayerActivity.this);
                        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
                        text.setTextColor(0xFF3587DB);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.topMargin = 10;
                        text.setLayoutParams(layoutParams);
                        // Tapping the link records index in selectedReply and opens
                        // CommentReplyActivity with the whole comment. A result code of 2 then
                        // makes onActivityResult replace that comment.
                        text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                adapter.selectedReply = index;
                                Intent intent = new Intent(ImgTxtPlayerActivity.this, CommentReplyActivity.class);
                                intent.putExtra("draft", commentDraft);
                                intent.putExtra("comment_info", Public.getGson().toJson(commentInfo));
                                startActivityForResult(intent, REQUEST_CODE);
                                overridePendingTransition(R.anim.slide_in_bottom, 0);
                            }
                        });
                        // The link's text is set on every bind so the count follows the bound
                        // comment's total number of children.
                        convertView = text;
                    }
                    ((TextView) convertView).setText("查看全部回复（" + commentInfo.getChildren().size() + "）");
                }
                return convertView;
            }
        }
    }

}
