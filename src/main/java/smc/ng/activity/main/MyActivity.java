/*
 * Builds the personal "my" page: a profile header, a list of menu rows that open other screens, an
 * unread-message badge and a cache-size label with a clear action. onCreateView inflates the
 * layout once, and initView sizes every row from the screen dimensions and attaches the shared
 * click listener. Each onResume refreshes the header from the logged-in user, asks for the message
 * count and starts a background thread that sums the cache size. Clicking the cache row runs a
 * background task that stops that thread through the shared volatile flags, waits for it, then
 * deletes the cached files.
 */
package smc.ng.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;
import com.ng.custom.util.QLFileUtil;
import com.ng.custom.util.image.QLAsyncImage;

import java.io.File;
import java.io.FileFilter;

import smc.ng.AndroidFactory;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.my.favorite.FavoriteActivity;
import smc.ng.activity.my.help.HelpActivity;
import smc.ng.activity.my.message.MessageActivity;
import smc.ng.activity.my.play_record.PlayRecordActivity;
import smc.ng.activity.my.reserve.ReserveActivity;
import smc.ng.activity.my.update.AboutActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MessageCountInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.AccouManageActivtiy;
import smc.ng.fristvideo.activity.BindDialogShow;
import smc.ng.fristvideo.activity.MyAccouActivity;
import smc.ng.fristvideo.activity.MyGiveAcrivity;
import smc.ng.fristvideo.activity.MyLoginActivity;

public class MyActivity extends Fragment {
    /**
     * Root view, kept across onCreateView calls so inflation and initView run only once per
     * fragment instance.
     */
    private View view;
    private QLAsyncImage asyncImage;
    private ImageView userPortrait;
    private ImageView userCertification;
    private TextView userText;
    private TextView userName;
    private TextView userDescribe;
    private TextView msgCount;
    private TextView cacheSize;
    /**
     * True while computeCacheSize is running on its worker thread. onResume reads it so it does
     * not start a second worker, and the clear task spins on it until the worker has ended.
     */
    private volatile boolean computing;
    /**
     * Permission for the size worker to keep summing and to publish its result. The worker sets it
     * to true at the start of each run, and the clear task sets it to false to stop the sum early
     * and drop the result.
     */
    private volatile boolean count;
    /**
     * One Runnable instance, reused by every thread that onResume starts, so its running total
     * lives in the instance and is reset on each run.
     */
    private Runnable computeCacheSize;

    public MyActivity() {

        // Sums file sizes under the app's image and network cache folders on a worker thread, then
        // posts the formatted total to cacheSize on the UI thread.
        computeCacheSize = new Runnable() {
            // Running total in bytes, shared by the two compute calls of one run.
            private long mCacheSize;

            @Override
            public void run() {
                // Both flags are raised before any disk access, so a clear request that arrives
                // during the scan sees computing as true and waits.
                computing = true;
                count = true;
                mCacheSize = 0;

                // Cache root is <external storage>/android/data/<package name>. It is created if
                // absent, so on a first run both listFiles calls below find no folder and return
                // null.
                File ext2d = Environment.getExternalStorageDirectory();
                File myCacheDirNew2d = new File(ext2d, "android/data/" + AndroidFactory.getApplicationContext().getPackageName());
                if (!myCacheDirNew2d.exists()) {
                    myCacheDirNew2d.mkdirs();
                }
                String mExternalStorageAvailable2d = myCacheDirNew2d.getAbsolutePath();
                File imageCacheDir = new File(mExternalStorageAvailable2d + "/cache/image");
                // listFiles returns null when the folder does not exist or is not a directory;
                // compute treats that as zero bytes.
                compute(imageCacheDir.listFiles());
                File networkCacheDir = new File(mExternalStorageAvailable2d + "/cache/network");
                compute(networkCacheDir.listFiles());
                // Skipped when the clear task has cleared count, so a stale or partial total never
                // replaces the "cleaning" text.
                if (count) {
                    // TextView updates must happen on the UI thread, so the text is set through
                    // post rather than from this worker.
                    cacheSize.post(new Runnable() {
                        @Override
                        public void run() {
                            // The size is shown in parentheses; for example, a total reported as
                            // "2.5MB" by QLFileUtil.showFileSize appears as "(2.5MB)".
                            cacheSize.setText("(" + QLFileUtil.showFileSize(mCacheSize) + ")");
                        }
                    });
                }
                // Lowered only after the result has been posted or skipped; the clear task's wait
                // ends at this point.
                computing = false;
            }

            // Adds File.length() of each direct entry of the array, without descending into
            // subdirectories. A null array adds nothing.
            private void compute(File[] dir) {
                if (dir != null) {
                    int count = dir.length;
                    // The local count holds the array length, while MyActivity.this.count is the
                    // shared flag. That flag is re-read on every iteration, so clearing it stops
                    // the loop part-way through the folder.
                    for (int i = 0; MyActivity.this.count && i < count; ++i) {
                        mCacheSize += dir[i].length();
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment can have its view created again, for example after coming back from the back
        // stack. The cached view is reused then, so widget state and sizing survive.
        if (view == null) {
            view = View.inflate(getActivity(), R.layout.activity_my, null);
            initView();
        }
        // A View can have only one parent, and returning a reused view that is still attached to
        // the old container would make the new container's addView fail. The view is therefore
        // detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        // Header state follows login. A user shows the name and description and hides the login
        // prompt; no user shows the prompt and the placeholder portrait.
        UserInfo user = UserManager.getInstance().getLoginedUserInfo();
        if (user != null) {
            userText.setVisibility(View.INVISIBLE);
            userName.setVisibility(View.VISIBLE);
            userDescribe.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(user.getUserImg())) {
                // The portrait's tag stores the URL that was last requested. The image is reloaded
                // only when the URL changed, so resuming with the same user does not fetch the
                // picture again.
                if (userPortrait.getTag() == null || !user.getUserImg().equals(userPortrait.getTag().toString())) {
                    // Placeholder shown while the new image loads; it also stays if the load
                    // fails.
                    userPortrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
                    userPortrait.setTag(user.getUserImg());
                    // The URL is passed through Public._addParamsToImageUrl with the portrait
                    // width that initView set, for example 196 px on a 1080 px wide screen.
                    asyncImage.loadImage(Public._addParamsToImageUrl(user.getUserImg(), userPortrait.getLayoutParams().width, 0), new QLAsyncImage.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap loadedImage, String imageUrl) {
                            // A null bitmap means the load failed, so the placeholder is shown
                            // again.
                            if (loadedImage != null) {
                                userPortrait.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
                            } else {
                                userPortrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
                            }
                        }
                    });
                }
            } else {
                // A user without an image URL keeps the placeholder.
                userPortrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
            }
            Public.setCertificationIcon(userCertification, user.getAutoname());
            userName.setText(user.getUserName());
            userDescribe.setText(user.getDescription());
        } else {
            userText.setVisibility(View.VISIBLE);
            userName.setVisibility(View.INVISIBLE);
            userDescribe.setVisibility(View.INVISIBLE);
            // The tag is cleared on logout so the next login loads its portrait even if the URL is
            // the same as before.
            userPortrait.setTag(null);
            userPortrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
        }
        // Asked on every resume. The badge shows only a positive count, and a failed request or a
        // zero count hides it. reply is read only when status is true.
        UserManager.getInstance().getMessageCountInfo(getActivity(), new Listener<Boolean, MessageCountInfo>() {
            @Override
            public void onCallBack(Boolean status, MessageCountInfo reply) {
                if (status) {
                    int count = reply.getCount();
                    if (count > 0) {
                        msgCount.setText(String.valueOf(count));
                        msgCount.setVisibility(View.VISIBLE);
                    } else {
                        msgCount.setVisibility(View.INVISIBLE);
                    }
                } else {
                    msgCount.setVisibility(View.INVISIBLE);
                }
            }
        });
        // No new thread is started while a previous scan is still running; that scan updates the
        // label itself when it finishes.
        if (!computing) {
            new Thread(computeCacheSize).start();
        }
        super.onResume();
    }

    /**
     * Sizes the page from the screen in pixels. On a 1080 px wide screen: row height 1080/7.5 =
     * 144, icon 1080*0.104 = 112.32 → 112, header 1080/3.75 = 288, portrait 1080/5.5 ≈ 196.36 →
     * 196.
     */
    private void initView() {
        asyncImage = new QLAsyncImage(getActivity());
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        title.setText("我的");
        // Title bar height is 7.74% of screen height; for a 1920 px tall screen, 148.608 truncates
        // to 148.
        title.getLayoutParams().height = (int) (Public.getScreenHeightPixels(getContext()) * 0.0774);

        int screenWidth = Public.getScreenWidthPixels(getContext());
        int height = (int) (screenWidth / 7.5);
        int iconSize = (int) (screenWidth * 0.104);

        // Rows are sized through LinearLayout.LayoutParams and their children through
        // RelativeLayout.LayoutParams. These casts only hold while the layout keeps rows in a
        // LinearLayout and their children in a RelativeLayout; otherwise they throw
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams1 = null;
        RelativeLayout.LayoutParams layoutParams2 = null;

        View user_parent = view.findViewById(R.id.user_parent);
        // Every clickable row shares onClickListener, which dispatches on the clicked view's id.
        user_parent.setOnClickListener(onClickListener);
        user_parent.getLayoutParams().height = (int) (screenWidth / 3.75);
        userPortrait = (ImageView) user_parent.findViewById(R.id.user_portrait);
        layoutParams2 = (RelativeLayout.LayoutParams) userPortrait.getLayoutParams();
        layoutParams2.width = (int) (screenWidth / 5.5);
        layoutParams2.height = layoutParams2.width;
        layoutParams2.setMargins(20, 0, 25, 0);
        userCertification = (ImageView) user_parent.findViewById(R.id.user_certification);
        layoutParams2 = (RelativeLayout.LayoutParams) userCertification.getLayoutParams();
        // Certification badge is one twentieth of the screen width, 54 px on a 1080 px screen.
        layoutParams2.width = screenWidth / 20;
        layoutParams2.height = layoutParams2.width;
        // Negative margin of a quarter of the badge width; integer division gives -54/4 = -13 on a
        // 1080 px screen.
        layoutParams2.rightMargin = -layoutParams2.width / 4;
        userText = (TextView) user_parent.findViewById(R.id.user_text);
        userText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        userText.setText("登陆/注册");
        userName = (TextView) user_parent.findViewById(R.id.user_name);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
        userDescribe = (TextView) user_parent.findViewById(R.id.user_describe);
        userDescribe.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
        layoutParams1 = (LinearLayout.LayoutParams) userDescribe.getLayoutParams();
        layoutParams1.topMargin = (int) (screenWidth / 37.5);
        layoutParams2 = (RelativeLayout.LayoutParams) user_parent.findViewById(R.id.user_enter).getLayoutParams();
        layoutParams2.rightMargin = 40;

        View media_self_parent = view.findViewById(R.id.media_self_parent);
        media_self_parent.setOnClickListener(onClickListener);
        // Rows given a 20 px top margin (self-media, messages, play record, share account) start a
        // new group; the other rows set only their height.
        layoutParams1 = (LinearLayout.LayoutParams) media_self_parent.getLayoutParams();
        layoutParams1.height = height;
        layoutParams1.topMargin = 20;
        View media_self_icon = media_self_parent.findViewById(R.id.media_self_icon);
        layoutParams2 = (RelativeLayout.LayoutParams) media_self_icon.getLayoutParams();
        layoutParams2.width = iconSize;
        layoutParams2.height = iconSize;
        layoutParams2.setMargins(20, 0, 20, 0);
        TextView media_self_text = (TextView) media_self_parent.findViewById(R.id.media_self_text);
        media_self_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
        media_self_text.setText("管理自媒体");
        layoutParams2 = (RelativeLayout.LayoutParams) media_self_parent.findViewById(R.id.media_self_enter).getLayoutParams();
        layoutParams2.rightMargin = 40;

        View tip_parent = view.findViewById(R.id.tip_parent);
        tip_parent.setOnClickListener(onClickListener);
        tip_parent.getLayoutParams().height = height;
        View tip_icon = tip_parent.findViewById(R.id.tip_icon);
        layoutParams2 = (RelativeLayout.LayoutParams) tip_icon.getLayoutParams();
        layoutParams2.width = iconSize;
        layoutParams2.height = iconSize;
        layoutParams2.setMargins(20, 0, 20, 0);
        TextView tip_text = (TextView) tip_parent.findViewById(R.id.tip_text);
        tip_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
        tip_text.setOnClickListener(onClickListener);
        tip_text.setText("我的打赏");
        layoutParams2 = (RelativeLayout.LayoutParams) tip_parent.findViewById(R.id.tip_enter).getLayoutParams();
        layoutParams2.rightMargin = 40;

        View msg_parent = view.findViewById(R.id.msg_parent);
        msg_parent.setOnClickListener(onClickListener);
        layoutParams1 = (LinearLayout.LayoutParams) msg_parent.getLayoutParams();
        layoutParams1.height = height;
        layoutParams1.topMargin = 20;
        View msg_icon = msg_parent.findViewById(R.id.msg_icon);
        layoutParams2 = (RelativeLayout.LayoutParams) msg_icon.getLayoutParams();
        layoutParams2.width = iconSize;
        layoutParams2.height = iconSize;
        layoutParams2.setMargins(20, 0, 20, 0);
        TextView msg_text = (TextView) msg_parent.findViewById(R.id.msg_text);
        msg_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
        msg_text.setText("消息通知");
        // Badge for unread messages; onResume's callback sets its text and visibility.
        msgCount = (TextView) view.findViewById(R.id.msg_count);
        msgCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
        msgCount.setPadding(15, 0, 15, 0);
        layoutParams2 = (RelativeLayout.LayoutParams) msg_parent.findViewById(R.id.msg_enter).getLayoutParams();
        layoutParams2.setMargins(20, 0, 40, 0);

        View play_record_parent = view.findViewById(R.id.play_record_parent);
        play_record_parent.setOnClickListener(onClickListener);
        layoutParams1 = (LinearLayout.LayoutParams) play_record_parent.getLayoutParams();
        layoutParams1.height = height;
        layoutParams1.topMargin = 20;
        View play_record_icon = play_record_parent.findViewById(R.id.play_record_icon);
        layoutParams2 = (RelativeLayout.LayoutParams) play_record_icon.getLayoutParams();
        layoutParams2.width = iconSize;
        layoutParams2.height = iconSize;
        layoutParams2.setMargins(20, 0, 20, 0);
        TextView play_record_text = (TextView) play_record_parent.findViewById(R.id.play_record_text);
        play_record_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
        play_record_text.setText("播放记录");
        layoutParams2 = (RelativeLayout.LayoutParams) play_record_parent.findViewById(R.id.play_record_enter).getLayoutParams();
        layoutParams2.rightMargin = 40;

        View favorite_parent = view.findViewById(R.id.favorite_parent);
        favorite_parent.setOnClickListener(onClickListener);
        favorite_parent.getLayoutParams().height = height;
        View favorite_icon = favorite_parent.findViewById(R.id.favorite_icon);
        layoutParams2 = (RelativeLayout.LayoutParams) favorite_icon.getLayoutParams();
        layoutParams2.width = iconSize;
        layoutParams2.height = iconSize;
        layoutParams2.setMargins(20, 0, 20, 0);
        TextView favorite_text = (TextView) favorite_parent.findViewById(R.id.favorite_text);
        favorite_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
        favorite_text.setText("我的收藏");
        layoutParams2 = (RelativeLayout.LayoutParams) favorite_parent.findViewById(R.id.favorite_enter).getLayoutParams();
        layoutParams2.rightMargin = 40;

        View reserve_parent = view.findViewById(R.id.reserve_parent);
        reserve_parent.setOnClickListener(onClickListener);
        reserve_parent.getLayoutParams().height = height;
        View reserve_icon = reserve_parent.findViewById(R.id.reserve_icon);
        layoutParams2 = (RelativeLayout.LayoutParams) reserve_icon.getLayoutParams();
        layoutParams2.width = iconSize;
        layoutParams2.height = iconSize;
        layoutParams2.setMargins(20, 0, 20, 0);
        TextView reserve_text = (TextView) reserve_parent.findViewById(R.id.reserve_text);
        reserve_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
        reserve_text.setText("我的预约");
        layoutParams2 = (RelativeLayout.LayoutParams) reserve_parent.findViewById(R.id.reserve_enter).getLayoutParams();
        layoutParams2.rightMargin = 40;

        View share_account_parent = view.findViewById(R.id.share_account_parent);
        share_account_parent.setOnClickListener(onClickListener);
        layoutParams1 = (LinearLayout.LayoutParams) share_account_parent.getLayoutParams();
        layoutParams1.height = height;
        layoutParams1.topMargin = 20;
        View share_account_icon = share_account_parent.findViewById(R.id.share_account_icon);
        layoutParams2 = (RelativeLayout.LayoutParams) share_account_icon.getLayoutParams();
        layoutParams2.width = iconSize;
        layoutParams2.height = iconSize;
        layoutParams2.setMargins(20, 0, 20, 0);
        TextView share_account_text = (TextView) share_account_parent.findViewById(R.id.share_account_text);
        share_account_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
        share_account_text.setText("分享账号管理");
        layoutParams2 = (RelativeLayout.LayoutParams) share_account_parent.findViewById(R.id.share_account_enter).getLayoutParams();
        layoutParams2.rightMargin = 40;

        View cache_parent = view.findViewById(R.id.cache_parent);
        cache_parent.setOnClickListener(onClickListener);
        cache_parent.getLayoutParams().height = height;
        View cache_icon = cache_parent.findViewById(R.id.cache_icon);
        layoutParams2 = (RelativeLayout.LayoutParams) cache_icon.getLayoutParams();
        layoutParams2.width = iconSize;
        layoutParams2.height = iconSize;
        layoutParams2.setMargins(20, 0, 20, 0);
        TextView cache_text = (TextView) cache_parent.findViewById(R.id.cache_text);
        cache_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
        cache_text.setText("清理缓存");
        // Label written by three code paths: the size worker through post, the clear click and the
        // clear task's onPostExecute.
        cacheSize = (TextView) cache_parent.findViewById(R.id.cache_size);
        cacheSize.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
        layoutParams2 = (RelativeLayout.LayoutParams) cacheSize.getLayoutParams();
        layoutParams2.leftMargin = 18;
        layoutParams2 = (RelativeLayout.LayoutParams) cache_parent.findViewById(R.id.cache_enter).getLayoutParams();
        layoutParams2.rightMargin = 40;

        View help_parent = view.findViewById(R.id.help_parent);
        help_parent.setOnClickListener(onClickListener);
        help_parent.getLayoutParams().height = height;
        View help_icon = help_parent.findViewById(R.id.help_icon);
        layoutParams2 = (RelativeLayout.LayoutParams) help_icon.getLayoutParams();
        layoutParams2.width = iconSize;
        layoutParams2.height = iconSize;
        layoutParams2.setMargins(20, 0, 20, 0);
        TextView help_text = (TextView) help_parent.findViewById(R.id.help_text);
        help_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
        help_text.setText("帮助");
        layoutParams2 = (RelativeLayout.LayoutParams) help_parent.findViewById(R.id.help_enter).getLayoutParams();
        layoutParams2.rightMargin = 40;

        RelativeLayout about_parent = (RelativeLayout) view.findViewById(R.id.about_parent);
        about_parent.setOnClickListener(onClickListener);
        about_parent.getLayoutParams().height = height;
        View about_icon = about_parent.findViewById(R.id.about_icon);
        layoutParams2 = (RelativeLayout.LayoutParams) about_icon.getLayoutParams();
        layoutParams2.width = iconSize;
        layoutParams2.height = iconSize;
        layoutParams2.setMargins(20, 0, 20, 0);
        TextView about_text = (TextView) about_parent.findViewById(R.id.about_text);
        about_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
        about_text.setText("关于我们");
        layoutParams2 = (RelativeLayout.LayoutParams) about_parent.findViewById(R.id.about_enter).getLayoutParams();
        layoutParams2.rightMargin = 40;
    }

    /**
     * Deletes every file under dir, recursing into subdirectories. The directories themselves are
     * left in place, and a missing dir does nothing.
     */
    private void cleanCache(File dir) {
        if (dir.exists()) {
            // The filter is used only to walk the entries and act on each one; the array that
            // listFiles returns is discarded. The result of delete is not checked, so a file that
            // cannot be removed is skipped silently.
            dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file.isFile()) {
                        file.delete();
                        return true;
                    } else if (file.isDirectory()) {
                        cleanCache(file);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Field initializer, so the listener exists before onCreateView hands it to the rows in
     * initView.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = null;
            switch (view.getId()) {
                // Header click opens the account screen when logged in, and the login screen
                // otherwise.
                case R.id.user_parent:
                    if (UserManager.getInstance().isLogin()) {
                        intent = new Intent(getActivity(), MyAccouActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(getActivity(), MyLoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.media_self_parent:
                    // Self-media needs a login. A user with a positive id opens their own home
                    // page as owner (visitor false); a user with an id of zero or below is sent to
                    // the bind dialog.
                    final UserInfo user = UserManager.getInstance().getLoginedUserInfo();
                    if (user != null) {
                        if (user.getId() > 0) {
                            Intent intent11 = new Intent(getActivity(), MediaSelfHomeActivity.class);
                            intent11.putExtra("visitor", false);
                            intent11.putExtra("media_self_id", user.getId());
                            startActivity(intent11);
                        } else {
                            startActivity(new Intent(getActivity(), BindDialogShow.class));
                        }
                    } else {
                        Toast.makeText(getActivity(), "请先登陆！", Toast.LENGTH_SHORT).show();
                        Intent intent2 = new Intent(getActivity(), MyLoginActivity.class);
                        startActivity(intent2);
                    }
                    break;
                case R.id.tip_parent:
                    // Tipping history checks isLogin(), while the self-media and share-account
                    // rows check getLoginedUserInfo() for null.
                    if (UserManager.getInstance().isLogin()) {
                        startActivity(new Intent(getActivity(), MyGiveAcrivity.class));
                    } else {
                        Toast.makeText(getActivity(), "请先登陆！", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getActivity(), MyLoginActivity.class));
                    }
                    break;
                case R.id.msg_parent:
                    startActivity(new Intent(getActivity(), MessageActivity.class));
                    break;
                case R.id.play_record_parent:
                    startActivity(new Intent(getActivity(), PlayRecordActivity.class));
                    break;
                case R.id.favorite_parent:
                    startActivity(new Intent(getActivity(), FavoriteActivity.class));
                    break;
                case R.id.reserve_parent:
                    startActivity(new Intent(getActivity(), ReserveActivity.class));
                    break;
                case R.id.share_account_parent:
                    UserInfo userinfo = UserManager.getInstance().getLoginedUserInfo();
                    if (userinfo != null) {
                        startActivity(new Intent(getActivity(), AccouManageActivtiy.class));
                    } else {
                        Toast.makeText(getActivity(), "请先登陆！", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getActivity(), MyLoginActivity.class));
                    }
                    break;
                case R.id.cache_parent:
                    // Cache clearing is allowed only when external storage is mounted with read
                    // and write access (MEDIA_MOUNTED).
                    String state = Environment.getExternalStorageState();
                    if (!Environment.MEDIA_MOUNTED.equals(state)) {
                        Toast.makeText(getActivity(), "SD卡不存在", Toast.LENGTH_SHORT).show();
                    } else {
                        // Set on the UI thread before the task starts; a running scan cannot
                        // overwrite it, because the task clears count before that scan can post.
                        cacheSize.setText("缓存清理中...");
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                // stop a running size computation and wait until it has finished
                                if (computing) {
                                    // Stops the compute loop after its current entry and makes the
                                    // worker skip its post.
                                    count = false;
                                    while (computing) ;
                                }

                                // Same path as the size worker builds. Both must name the same
                                // folders, or the size shown and the files deleted will differ.
                                File ext2d = Environment.getExternalStorageDirectory();
                                File myCacheDirNew2d = new File(ext2d, "android/data/" + AndroidFactory.getApplicationContext().getPackageName());
                                if (!myCacheDirNew2d.exists()) {
                                    myCacheDirNew2d.mkdirs();
                                }
                                String mExternalStorageAvailable2d = myCacheDirNew2d.getAbsolutePath();
                                File imageCacheDir = new File(mExternalStorageAvailable2d + "/cache/image");
                                cleanCache(imageCacheDir);
                                File networkCacheDir = new File(mExternalStorageAvailable2d + "/cache/network");
                                cleanCache(networkCacheDir);
                                return null;
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                                // The size is cleared rather than recomputed here; the next
                                // onResume starts a fresh scan.
                                cacheSize.setText("");
                                Toast.makeText(getActivity(), "清理完成", Toast.LENGTH_SHORT).show();
                            }
                        }.execute();
                    }
                    break;
                case R.id.help_parent:
                    startActivity(new Intent(getActivity(), HelpActivity.class));
                    break;
                case R.id.about_parent:
                    startActivity(new Intent(getActivity(), AboutActivity.class));
                    break;
            }
        }
    };
}
