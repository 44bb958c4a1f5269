/*
 * Shows and edits the logged-in user's account page: nickname, sex, profile text, avatar,
 * certification icons and a linked third-party account. onCreate reads the user from UserManager,
 * binds the views in initUI, fills them in MyInfo and getAutor, and prepares the editor intents.
 * Nickname, sex and profile editors return through onActivityResult. A new avatar arrives through
 * onNewIntent: it is uploaded over FTP on a worker thread, and the handler then saves the path
 * through UserManager. coverPath, tailorBitmap and dialog are shared between these steps, so the
 * upload must start in onNewIntent before the handler or modifyHeadImg touch them.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.ng.custom.util.Listener;
import com.ng.custom.util.ftp.FTPUtils;
import com.ng.custom.util.image.QLAsyncImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import smc.ng.activity.photo.PhotoActivity;
import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.views.CircularImage;

public class MyAccouActivity extends Activity implements View.OnClickListener {

    /**
     * Image loader created in initUI and used by MyInfo to fetch the avatar asynchronously into
     * the circular view.
     */
    private QLAsyncImage asyncImage;
    /**
     * Launches PhotoActivity to pick a new avatar; built once at the end of initUI with its extras
     * already set.
     */
    private Intent intent;
    /**
     * Editor intents built once in onCreate; descriIntent's extra is refreshed after each profile
     * edit so the editor reopens with the latest text.
     */
    private Intent  nickNameIntent, descriIntent;

    /**
     * Compared against platform names in cancelOuth to decide whether a ShareSDK authorization is
     * removed on sign-out.
     */
    private final String loginType = "ttyy";
    /**
     * Request codes for the three editors; onActivityResult also expects the result code to equal
     * the request code (1, 2, 3).
     */
    private int NICKNAMENUM = 1, SEXNUM = 2, DESCRIBENUM = 3;
    private List<String> autorityList;// 用户的认证类型集合
    private UserInfo userInfo;
    private ImageView myaccou_back;
    private CircularImage myacc_circularImage;
    private ImageView smal_auth_iv;// 小的认证图标
    private ImageView auth_one_iv;// 一级认证图标
    private ImageView auth_two_iv;// 二级认证图标
    private ImageView auth_three_iv;// 三级认证图标
    private LinearLayout modify_icon_layout;// 修改头像所在布局
    private TextView nickname_tv;// 昵称
    private TextView sex_tv;// 性别
    private TextView profile_tv;// 个人简介
    private TextView weibo_iv;// 第三方账号昵称
    private TextView drunbee_tv; // 畅聊号
    private TextView drunbee_change_tv;// 切换账号
    private Button singOut_btn;// 退出按钮

    private TextView myaccou_title;
    private TextView info_tv;
    private TextView myAccCirIcon_tv;
    private TextView myAccNickName;
    private TextView myAccSex;
    private TextView myAccProfile;
    private TextView accManage_tv;
    private TextView myAccWeibo;
    private TextView myAccDrunbee;

    private RelativeLayout nickName_layout, sex_layout, myAccProfile_layout;
    /**
     * Cropped avatar taken from PhotoTailorActivity in onNewIntent; shown immediately and read by
     * the upload thread to produce the bytes sent over FTP.
     */
    private Bitmap tailorBitmap;
    /**
     * Remote path of the uploaded avatar, written by the upload thread before it posts message 0,
     * so the handler always reads the value for the current upload.
     */
    private String coverPath;
    /**
     * Progress dialog exists only after onNewIntent, so each dismiss() in the handler and in
     * modifyHeadImg relies on an upload having been started first.
     */
    private ProgressDialog dialog;

    /**
     * Runs on the main thread and receives the upload thread's result: 0 means the file reached
     * the server, 1 means login, transfer or an exception failed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    modifyHeadImg(coverPath.substring(1));
                    break;
                case 1:
                    // Failure ends the wait here; on success the dialog stays open until
                    // modifyHeadImg's callback reports a status.
                    dialog.dismiss();
                    showToas("修改失败");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, otherwise Android throws, so
        // this comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaccou);
        // Snapshot of the logged-in user; getAutor and the click handlers read it without a null
        // check, so a user is expected to be logged in when this screen opens.
        userInfo = UserManager.getInstance().getLoginedUserInfo();
        initUI();
        // Any local broadcast with action "finsh" closes this screen; the receiver is removed
        // again in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("finsh"));
        // MyInfo and getAutor need the views from initUI, so they must run after it.
        MyInfo();
        getAutor();

        // Built after MyInfo so the extra carries the nickname currently displayed.
        nickNameIntent = new Intent(this, ModifykNameActivity.class);
        nickNameIntent.putExtra("NICKNAME", nickname_tv.getText().toString());

        descriIntent = new Intent(this, ModifyDescribeActivity.class);
        // An empty or null description is passed as "" so the editor never receives null.
        descriIntent.putExtra("DESCRIBE", TextUtils.isEmpty(userInfo.getDescription()) ? "" : userInfo.getDescription());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new dialog is created for each incoming intent, replacing any earlier reference held
        // in the field.
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);// 设置进度条以外不可点击
        dialog.setMessage("正在修改头像,请稍候..");
        dialog.show();
        // The bitmap is read synchronously on the main thread before the worker starts, so the
        // upload always sends the image that was just displayed.
        tailorBitmap = PhotoTailorActivity.tailorBitmap();
        myacc_circularImage.setImageBitmap(tailorBitmap);
        // Uploading runs off the main thread because FTP network access is blocking; the result
        // returns through the handler.
        new Thread(upload).start();
    }

    /**
     * Fills the account views from userInfo, choosing the nickname and avatar source by login type
     * (0 or 1) and binding state; nothing is filled when no user is logged in.
     */
    private void MyInfo() {
        boolean isLogin = UserManager.getInstance().isLogin();
        // The switch-account link starts visible only if the layout gives it text; login type 1
        // and bound type-0 users always get it below.
        if (!TextUtils.isEmpty(drunbee_change_tv.getText().toString())) {
            drunbee_change_tv.setVisibility(View.VISIBLE);
        }
        // 有用户时才做这些主要是为了修改和删除信息时不报空指针
        if (userInfo != null && isLogin) {
            String name = userInfo.getName();
            String headimg = userInfo.getHeadimg();
            String sex = userInfo.getSex();
            String description = userInfo.getDescription();
            String PMSaccount = userInfo.getAccount();
            // Login type 0 shows the user's own name and avatar; the third-party account row is
            // filled only when the account is bound.
            if (userInfo.getLoginType() == 0) {
                if (!TextUtils.isEmpty(name)) {
                    nickname_tv.setText(name);// 设置昵称
                }
                if (!TextUtils.isEmpty(headimg)) {
                    // The requested image is sized by the avatar view's current width; a null
                    // bitmap from the loader falls back to the default portrait drawable.
                    String headImgUrl = Public._addParamsToImageUrl(headimg,
                            myacc_circularImage.getWidth(), 0);
                    asyncImage.loadImage(headImgUrl,
                            new QLAsyncImage.ImageCallback() {
                                @Override
                                public void imageLoaded(Bitmap bitmap,
                                                        String imageUrl) {
                                    if (bitmap != null) {
                                        myacc_circularImage
                                                .setImageBitmap(bitmap);
                                    } else {
                                        myacc_circularImage
                                                .setImageResource(R.drawable.img_mediaself_portrait);
                                    }
                                }
                            });
                }
                if (userInfo.isBinding()) {
                    drunbee_change_tv.setVisibility(View.VISIBLE);
                    String accountType = userInfo.getAccountType();
                    String thirdNickName = userInfo.getThirdNickName();
                    if (!TextUtils.isEmpty(accountType)) {
                        // Only the three account types "QQ", "SinaWeibo" and "Wechat" relabel the
                        // row; any other non-empty type leaves the row text unchanged.
                        if (accountType.equals("QQ")) {
                            myAccWeibo.setText("QQ账号");
                            weibo_iv.setText(thirdNickName);// 设置第三方昵称
                        }
                        if (accountType.equals("SinaWeibo")) {
                            myAccWeibo.setText("微博账号");
                            weibo_iv.setText(thirdNickName);
                        }
                        if (accountType.equals("Wechat")) {
                            myAccWeibo.setText("微信账号");
                            weibo_iv.setText(thirdNickName);
                        }
                    }
                }

            } else if (userInfo.getLoginType() == 1) {
                // Login type 1 uses a third-party login, so its account row and switch link are
                // always filled.
                drunbee_change_tv.setVisibility(View.VISIBLE);
                String accountType = userInfo.getAccountType();
                String thirdNickName = userInfo.getThirdNickName();
                if (!TextUtils.isEmpty(accountType)) {
                    if (accountType.equals("QQ")) {
                        myAccWeibo.setText("QQ账号");
                        weibo_iv.setText(thirdNickName);
                    }
                    if (accountType.equals("SinaWeibo")) {
                        myAccWeibo.setText("微博账号");
                        weibo_iv.setText(thirdNickName);
                    }
                    if (accountType.equals("Wechat")) {
                        myAccWeibo.setText("微信账号");
                        weibo_iv.setText(thirdNickName);
                    }
                } else {
                    // Shown only when no account type is recorded; an unknown non-empty type
                    // leaves the row as laid out.
                    weibo_iv.setText("暂无绑定");
                }
                String nickname;
                String icon;
                // A bound user keeps their own name and avatar; an unbound one shows the
                // third-party nickname and image instead.
                if (userInfo.isBinding()) {
                    nickname = name;
                    icon = headimg;
                } else {
                    icon = userInfo.getThirdImg();
                    nickname = thirdNickName;
                }
                // The nickname is set only together with a non-empty icon, so a missing icon also
                // leaves the nickname text as laid out.
                if (!TextUtils.isEmpty(icon)) {
                    nickname_tv.setText(nickname);
                    String headImgUrl = Public._addParamsToImageUrl(icon,
                            myacc_circularImage.getWidth(), 0);
                    asyncImage.loadImage(headImgUrl,
                            new QLAsyncImage.ImageCallback() {
                                @Override
                                public void imageLoaded(Bitmap bitmap,
                                                        String imageUrl) {
                                    if (bitmap != null) {
                                        myacc_circularImage
                                                .setImageBitmap(bitmap);
                                    } else {
                                        myacc_circularImage
                                                .setImageResource(R.drawable.img_mediaself_portrait);
                                    }
                                }
                            });
                }
            }
            if (!TextUtils.isEmpty(sex)) {
                sex_tv.setText(sex);
            }

            if (!TextUtils.isEmpty(description)) {
                // Long descriptions are shortened for the row: a 14-character text becomes its
                // first 10 characters plus "...", 13 characters in all; 13 or fewer are shown
                // whole.
                if (description.length() > 13) {
                    description = description.substring(0, 10);
                    description = description + "...";
                }

                profile_tv.setText(description);
            } else {
                profile_tv.setText("请输入简介");
            }
            // The account field falls back to "无" when the user has no account string.
            if (!TextUtils.isEmpty(PMSaccount)) {
                drunbee_tv.setText(PMSaccount);

            } else {
                drunbee_tv.setText("无");
            }
        }
    }

    private void initUI() {

        // Binds every view, applies the shared text sizes, hides the three certification icons,
        // registers this activity as the click listener and prepares the photo intent.
        asyncImage = new QLAsyncImage(this);

        myaccou_back = (ImageView) findViewById(R.id.myaccou_back);
        myacc_circularImage = (CircularImage) findViewById(R.id.myacc_circularImage);
        smal_auth_iv = (ImageView) findViewById(R.id.smal_auth_iv);

        auth_one_iv = (ImageView) findViewById(R.id.auth_one_iv);
        auth_two_iv = (ImageView) findViewById(R.id.auth_two_iv);
        auth_three_iv = (ImageView) findViewById(R.id.auth_three_iv);

        modify_icon_layout = (LinearLayout) findViewById(R.id.modify_icon_layout);
        nickname_tv = (TextView) findViewById(R.id.nickname_tv);
        sex_tv = (TextView) findViewById(R.id.sex_tv);
        profile_tv = (TextView) findViewById(R.id.profile_tv);
        weibo_iv = (TextView) findViewById(R.id.weibo_iv);
        drunbee_tv = (TextView) findViewById(R.id.Drunbee_tv);
        drunbee_change_tv = (TextView) findViewById(R.id.Drunbee_change_tv);
        singOut_btn = (Button) findViewById(R.id.singOut_btn);

        myaccou_title = (TextView) findViewById(R.id.myaccou_title);
        info_tv = (TextView) findViewById(R.id.info_tv);
        myAccCirIcon_tv = (TextView) findViewById(R.id.myAccCirIcon_tv);
        myAccNickName = (TextView) findViewById(R.id.myAccNickName);
        myAccSex = (TextView) findViewById(R.id.myAccSex);
        myAccProfile = (TextView) findViewById(R.id.myAccProfile);
        accManage_tv = (TextView) findViewById(R.id.accManage_tv);
        myAccWeibo = (TextView) findViewById(R.id.myAccWeibo);
        myAccDrunbee = (TextView) findViewById(R.id.myAccDrunbee);

        nickName_layout = (RelativeLayout) findViewById(R.id.nickName_layout);
        sex_layout = (RelativeLayout) findViewById(R.id.sex_layout);
        myAccProfile_layout = (RelativeLayout) findViewById(R.id.myAccProfile_layout);

        // All body text uses Public.textSize_30pt in SP units; only the title uses the larger 56pt
        // size.
        nickname_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Public.textSize_30pt);
        sex_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        profile_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        weibo_iv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        drunbee_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Public.textSize_30pt);
        drunbee_change_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Public.textSize_30pt);
        singOut_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Public.textSize_30pt);

        myaccou_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Public.textSize_56pt);

        info_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);

        myAccCirIcon_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Public.textSize_30pt);
        myAccNickName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Public.textSize_30pt);
        myAccSex.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        myAccProfile.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Public.textSize_30pt);

        accManage_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Public.textSize_30pt);
        myAccWeibo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        myAccDrunbee.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Public.textSize_30pt);

        // Hidden until getAutor knows how many certifications the user has.
        auth_one_iv.setVisibility(View.GONE);
        auth_two_iv.setVisibility(View.GONE);
        auth_three_iv.setVisibility(View.GONE);

        nickName_layout.setOnClickListener(this);
        sex_layout.setOnClickListener(this);
        myAccProfile_layout.setOnClickListener(this);

        // The value views are disabled; taps are handled by their parent layouts, which carry the
        // click listeners.
        myacc_circularImage.setEnabled(false);// 设置头像不可点击
        nickname_tv.setEnabled(false);
        sex_tv.setEnabled(false);
        profile_tv.setEnabled(false);

        drunbee_change_tv.setOnClickListener(this);
        modify_icon_layout.setOnClickListener(this);// 修改头像
        singOut_btn.setOnClickListener(this);// 退出按钮
        myaccou_back.setOnClickListener(this);// 返回按钮
        auth_one_iv.setOnClickListener(this);
        auth_two_iv.setOnClickListener(this);
        auth_three_iv.setOnClickListener(this);
        intent = new Intent(MyAccouActivity.this, PhotoActivity.class);
        // The crop proportion of 1 and this class's name are passed along to the photo flow.
        intent.putExtra("tailor_proportion", 1d);
        intent.putExtra("originator", MyAccouActivity.class.getName());
    }

    // 用户认证图标
    private void getAutor() {
        // Shows one icon per certification for 0 to 3 entries and sets the small badge to the
        // user's current one; a null list leaves the icons hidden from initUI.
        autorityList = userInfo.getAutorityList();
        // The badge is set before the size checks; an empty list then hides it again.
        Public.setCertificationIcon(smal_auth_iv, userInfo.getAutoname());
        if (autorityList != null) {

            // Each size test is separate; a list longer than three matches none, leaving the three
            // icons hidden as initUI set them.
            if (autorityList.size() == 0) {
                auth_one_iv.setVisibility(View.GONE);
                auth_two_iv.setVisibility(View.GONE);
                auth_three_iv.setVisibility(View.GONE);
                smal_auth_iv.setVisibility(View.GONE);
            }
            if (autorityList.size() == 1) {
                auth_one_iv.setVisibility(View.VISIBLE);
                auth_two_iv.setVisibility(View.GONE);
                auth_three_iv.setVisibility(View.GONE);
                smal_auth_iv.setVisibility(View.VISIBLE);
                // Icon i shows entry i, so a click on a visible icon always has a matching list
                // index.
                Public.setCertificationIcon(auth_one_iv, autorityList.get(0));

            }
            if (autorityList.size() == 2) {
                auth_one_iv.setVisibility(View.VISIBLE);
                auth_two_iv.setVisibility(View.VISIBLE);
                auth_three_iv.setVisibility(View.GONE);
                smal_auth_iv.setVisibility(View.VISIBLE);
                Public.setCertificationIcon(auth_one_iv, autorityList.get(0));
                Public.setCertificationIcon(auth_two_iv, autorityList.get(1));

            }
            if (autorityList.size() == 3) {
                auth_one_iv.setVisibility(View.VISIBLE);
                auth_two_iv.setVisibility(View.VISIBLE);
                auth_three_iv.setVisibility(View.VISIBLE);
                smal_auth_iv.setVisibility(View.VISIBLE);
                Public.setCertificationIcon(auth_one_iv, autorityList.get(0));
                Public.setCertificationIcon(auth_two_iv, autorityList.get(1));
                Public.setCertificationIcon(auth_three_iv, autorityList.get(2));

            }
        }
    }

    /**
     * Asks UserManager to make the given certification the active one and reports success or
     * failure in a toast from the callback.
     */
    private void updateAuth(UserInfo userInfo, String auth) {
        UserManager.getInstance().alterAutority(MyAccouActivity.this, userInfo,
                auth, new Listener<Boolean, UserInfo>() {

                    @Override
                    public void onCallBack(Boolean status, UserInfo reply) {
                        if (status) {
                            showToas("切换成功");
                        } else {
                            showToas("切换失败");
                        }
                    }
                });
    }

    private void showToas(String msg) {
        Toast.makeText(MyAccouActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myaccou_back:
                finish();
                break;

            case R.id.modify_icon_layout: // 修改头像

                // Users that are bound or that logged in with type 0 may change the avatar; anyone
                // else is sent to the binding prompt.
                if (userInfo.isBinding() || userInfo.getLoginType() == 0 || (userInfo.isBinding() && userInfo.getLoginType() == 1)) {
                    startActivity(intent);
                } else if (userInfo.isBinding() && userInfo.getLoginType() == 1) {
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, BindDialogShow.class));
                }
                break;

            // Each icon switches to its own list entry; icons are only visible when that index
            // exists in autorityList.
            case R.id.auth_three_iv: // 认证图片
                updateAuth(userInfo, autorityList.get(2));
                // The badge changes at once, before updateAuth's callback reports whether the
                // server accepted the switch.
                Public.setCertificationIcon(smal_auth_iv, autorityList.get(2));
                break;
            case R.id.auth_two_iv:
                updateAuth(userInfo, autorityList.get(1));
                Public.setCertificationIcon(smal_auth_iv, autorityList.get(1));
                break;
            case R.id.auth_one_iv:
                updateAuth(userInfo, autorityList.get(0));
                Public.setCertificationIcon(smal_auth_iv, autorityList.get(0));
                break;

            case R.id.nickName_layout: // 昵称
                //如果已经绑定了畅聊帐号或者说从登录可以得出当前的用户是畅聊账号,就能修改昵称
                if (userInfo.isBinding() || userInfo.getLoginType() == 0 || (userInfo.isBinding() && userInfo.getLoginType() == 1)) {
                    // Same permission rule as the avatar: bound or type-0 users open the editor,
                    // others see the binding prompt.
                    startActivityForResult(nickNameIntent, NICKNAMENUM);
                } else if (userInfo.isBinding() && userInfo.getLoginType() == 1) {
                    startActivityForResult(nickNameIntent, NICKNAMENUM);
                } else {
                    startActivity(new Intent(this, BindDialogShow.class));
                }


                break;
            case R.id.sex_layout: // 性别
                //如果已经绑定了畅聊帐号或者说从登录可以得出当前的用户是畅聊账号,就能修改性别
                if (userInfo.isBinding() || userInfo.getLoginType() == 0 || (userInfo.isBinding() && userInfo.getLoginType() == 1)) {
                    startActivityForResult(new Intent(this,
                            ModifySexActivity.class), SEXNUM);
                } else if (userInfo.isBinding() && userInfo.getLoginType() == 1) {
                    startActivityForResult(new Intent(this,
                            ModifySexActivity.class), SEXNUM);
                } else {
                    startActivity(new Intent(this, BindDialogShow.class));
                }
                break;

            case R.id.myAccProfile_layout: // 个人简介
                //如果已经绑定了畅聊帐号或者说从登录可以得出当前的用户是畅聊账号,就能修改个人简介
                if (userInfo.isBinding() || userInfo.getLoginType() == 0 || (userInfo.isBinding() && userInfo.getLoginType() == 1)) {
                    startActivityForResult(descriIntent, DESCRIBENUM);
                } else if (userInfo.isBinding() && userInfo.getLoginType() == 1) {
                    startActivityForResult(descriIntent, DESCRIBENUM);
                } else {
                    startActivity(new Intent(this, BindDialogShow.class));
                }
                break;
            // Opens the login screen and closes this one, so returning does not land on the old
            // account page.
            case R.id.Drunbee_change_tv:// 切换账号
                startActivity(new Intent(this, MyLoginActivity.class));
                finish();
                break;

            // Clears any platform authorization, closes this screen and then logs the user out
            // through UserManager.
            case R.id.singOut_btn:// 退出按钮
                cancelOuth();
                finish();
                UserManager.getInstance().logout(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs both the request code and the matching result code; a null data
        // intent, e.g. a cancelled editor, changes nothing.
        if (requestCode == NICKNAMENUM && data != null) {
            if (resultCode == 1) {
                String inputName = data.getExtras().getString("nickNameResult");
                nickname_tv.setText(inputName);
            }
        }
        if (requestCode == SEXNUM && data != null) {
            if (resultCode == 2) {
                String sexResult = data.getExtras().getString("sexResult");
                sex_tv.setText(sexResult);
            }
        }
        if (requestCode == DESCRIBENUM && data != null) {
            if (resultCode == 3) {
                String descrobeResult = data.getExtras().getString(
                        "descrobeResult");
                // The untruncated text goes back into descriIntent so the next edit starts from
                // the full description, not from the shortened row text.
                descriIntent.putExtra("DESCRIBE", descrobeResult);
                // Uses the same 13-character limit and 10-character cut as MyInfo, so the row
                // looks the same after an edit.
                if (descrobeResult.length() > 13) {
                    descrobeResult = descrobeResult.substring(0, 10);
                    descrobeResult = descrobeResult + "...";
                }
                profile_tv.setText(descrobeResult);
            }
        }
    }

    /**
     * Removes the stored ShareSDK authorization for the platform named in loginType, but only when
     * it is QZone, SinaWeibo or Wechat and the platform reports a valid session.
     */
    private void cancelOuth() {
        if ("QZone".equals(loginType) || "SinaWeibo".equals(loginType)
                || "Wechat".equals(loginType)) {
            Platform plat = ShareSDK.getPlatform(this, loginType);
            if (plat.isValid()) {
                plat.removeAccount();
            }
        }
    }

    /**
     * Saves the uploaded avatar path on the user's profile, keeping the current description and
     * sex, then ends the progress dialog with a message for statuses 0, 1 and 2; an empty path
     * does nothing.
     */
    private void modifyHeadImg(String headimg) {
        if (!TextUtils.isEmpty(headimg)) {

            // Reads the logged-in user fresh rather than using the field, so the values sent match
            // UserManager's current state.
            UserInfo userInfo = UserManager.getInstance().getLoginedUserInfo();
            UserManager.getInstance().updateUserMsg(this, headimg, userInfo, null,
                    userInfo.getDescription(), userInfo.getSex(), new Listener<Integer, UserInfo>() {
                        @Override
                        public void onCallBack(Integer status, UserInfo reply) {
                            // Status 0 is reported as a server fault, 1 as already existing and 2
                            // as success.
                            if (status == 0) {
                                dialog.dismiss();
                                showToas("修改失败，服务器故障");
                            } else if (status == 1) {
                                dialog.dismiss();
                                showToas("已存在");
                            } else if (status == 2) {
                                dialog.dismiss();
                                showToas("修改成功");
                            }
                        }
                    });
        }
    }

    /**
     * Lets other screens close this one with a local "finsh" broadcast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Uploads tailorBitmap as a JPEG over FTP and posts 0 to the handler on a completed transfer,
     * or 1 on login failure, transfer failure or any exception.
     */
    private Runnable upload = new Runnable() {
        @Override
        public void run() {
            FTPUtils ftp = new FTPUtils();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            // Files are grouped per day under /logo/ by a yyyyMMdd folder, taken from
            // Public.currentTimeMillis in the device locale.
            String directory = "/logo/" + format.format(new Date(Public.currentTimeMillis()));
            // The name joins user id, the current millisecond time and a random 0 to 999 to lower
            // the chance that two uploads share a file name.
            String filename = UserManager.getInstance().getUserId()
                    + "" + Public.currentTimeMillis() + new Random().nextInt(1000) + ".jpg";
            // Stored before any network work so the handler and the failure cleanup both use the
            // same path.
            coverPath = directory + "/" + filename;
            try {
                if (Public.loginFTP(ftp)) {
                    byte[] by = Public.bitmapToBytes(tailorBitmap);
                    InputStream local = new ByteArrayInputStream(by);
                    FTPUtils.RESULT result = ftp.upload(directory, local, filename, null);
                    // Only TRANSFER_DONE counts as success; any other result also removes the
                    // partly written remote file.
                    if (FTPUtils.RESULT.TRANSFER_DONE == result) {
                        handler.sendEmptyMessage(0);// 上传成功消息
                    } else {
                        handler.sendEmptyMessage(1);// 上传失败消息
                        Public.deleteFTPFile(coverPath);// 删除上传失败的图片
                    }
                } else {
                    handler.sendEmptyMessage(1);// 上传失败消息
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(1);// 上传失败消息
            } finally {
                // Disconnect runs on every path, including failed login and exceptions; its own
                // IOException is only logged.
                try {
                    ftp.disconnect();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    };

}
