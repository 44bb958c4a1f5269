/*
 * Plays one media item chosen by a numeric type held in VideoInfo. It fetches the item's details
 * over HTTP, picks a playback URL through a clarity adapter, and drives a VideoPlayer wrapper that
 * reports back through OnVideoPlayerListener. Portrait and landscape control panels both exist at
 * all times: player callbacks update both, and configuration changes only swap which one is
 * visible and resize the surface. Touch gestures on the video area adjust brightness, volume or a
 * pending seek, which the touch listener applies when the finger lifts. Vitamio listeners handle
 * buffering, prepare, completion and errors, with errors retried up to five times through a
 * Handler. The play record is saved when leaving, when resetting to other content and on
 * completion.
 */
package smc.ng.activity.player;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.QLStringUtils;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpPost;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.QLNetworkTool;
import com.ng.custom.util.network.SMCHttpGet;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.player.data.ClarityAdapter;
import smc.ng.activity.player.data.LiveProgramsData;
import smc.ng.activity.player.data.VideoInfo;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayRecordManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.AlbumInfo;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.data.pojo.AudioInfo;
import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.data.pojo.DemandInfo;
import smc.ng.data.pojo.MediaSelfAlbumInfo;
import smc.ng.data.pojo.MediaSelfDemandInfo;
import smc.ng.data.pojo.MediaSelfVideoMedia;
import smc.ng.data.pojo.MediaSelfVideoPicture;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.data.pojo.ShareVideoInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.data.pojo.VideoMedia;
import smc.ng.data.pojo.VideoPicture;
import smc.ng.fristvideo.R;
import smc.ng.player.VideoPlayer;
import smc.ng.player.VitamioMediaPlayer;

/**
 * Inside this class only resetData(boolean) and resetClarityResources with id 1 are called, so the
 * public resetData overloads, resetClarityResources, loadVideoPoster and the getters are entry
 * points for objects that hold a reference to this activity, such as the two panels built with it.
 */
public class VideoPlayerActivity extends FragmentActivity {
    /**
     * onActivityResult acts only when the request code matches this value; the result code then
     * picks comment reload (1), reply update (2) or barrage draft (12).
     */
    public final static int REQUEST_CODE = 1; // 评论的intent请求码
    private QLAsyncImage asyncImage;

    private VideoPlayerPortrait videoPlayerPortrait; // 竖屏
    private VideoPlayerLandscape videoPlayerLandscape; // 横屏

    private VideoInfo videoInfo; // 区分几种视频
    private VideoPlayer videoPlayer; //视频播放器

    private View videoLoadingPanel;
    private ImageView videoPoster;
    private SurfaceView videoScreen;
    private View videoScreenParent;
    private View btnStart;

    private View mVolumeBrightnessLayout;
    private View operationFull;
    private ImageView mOperationBg;
    private ImageView mOperationPercent;

    private GestureDetector mGestureDetector;
    private MediaGestureListener mediaGestureListener;
    /**
     * Keeps the progress loop alive: onPlay sets it, onPause clears it, and handler message 3
     * re-queues itself every 500 ms only while it is true.
     */
    private boolean advance;
    /**
     * Derived in onCreate from VideoPlayer.isRelease() returning false. While true, onDestroy
     * keeps the player, autoPlay does nothing, the poster starts hidden, and leave() switches
     * screens instead of saving progress.
     */
    private boolean multiScreen; // true为多屏播放
    /**
     * Set once onResume first sees a logged-in user and never cleared, so the user panel refresh
     * runs at most once per activity instance.
     */
    private boolean login;
    /**
     * While true, onPause leaves playback running; setCommentMode sets it and result code 1 in
     * onActivityResult clears it.
     */
    private boolean commentMode;
    /**
     * Consecutive playback failures. onPrepared resets it to 0, and the error listener resets it
     * after giving up on the sixth failure.
     */
    private int errorCount;
    /**
     * Locked from onCreate until onPrepared unless an active multi-screen player is resumed; a
     * lock also disables every scroll gesture, because onScroll checks isLock().
     */
    private DirectionSensor directionSensor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Vitamio check comes right after super.onCreate; if the libraries are not ready the
        // method returns before the window, views and player are set up.
        super.onCreate(savedInstanceState);
        if (!LibsChecker.checkVitamioLibs(this)) {
            return;
        }

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT); // 背景透明
        // requestWindowFeature has to be called before setContentView, so the title is removed
        // before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        setContentView(R.layout.activity_video_player);

        // VideoInfo must exist before any player callback runs, because onSetDataSource, onReset
        // and the listeners read its type, URL and series data.
        videoInfo = new VideoInfo(this);
        // The listener ties player events back to this activity: onCreate wires the Vitamio
        // listeners and the surface, onPlay and onPause run the progress loop and the icons,
        // onReset restores the poster, and the toggles keep both panels' icons in step.
        videoPlayer = new VideoPlayer(this, new VideoPlayer.OnVideoPlayerListener() {
            @Override
            public void onCreate(VitamioMediaPlayer player) {
                // 暂停音乐播放
                Intent intent = new Intent("com.android.music.musicservicecommand");
                intent.putExtra("command", "pause");
                sendBroadcast(intent);

                // The same four listeners are attached again in onSwitchScreen, so prepare,
                // buffering, completion and error handling stay bound to this activity after a
                // screen switch.
                player.setOnInfoListener(onInfoListener);
                player.setOnPreparedListener(onPreparedListener);
                player.setOnCompletionListener(onCompletionListener);
                player.setOnErrorListener(onErrorListener);
                // Reads videoScreen, which initView assigns, so this callback depends on initView
                // having run before the player creates its media player.
                player.setDisplay(videoScreen.getHolder());
            }

            @Override
            public void onSwitchScreen(VitamioMediaPlayer player) {
                // The switch may pass no media player; in that case no listeners are attached.
                if (player != null) {
                    player.setOnInfoListener(onInfoListener);
                    player.setOnPreparedListener(onPreparedListener);
                    player.setOnCompletionListener(onCompletionListener);
                    player.setOnErrorListener(onErrorListener);
                }
            }

            @Override
            public void onSetDataSource(VitamioMediaPlayer player) {
                // Shows the loading panel as soon as a source is requested; the buffering-end info
                // event or a later reset hides it.
                videoLoadingPanel.setVisibility(View.VISIBLE);

                // The source is set only when the player is not already on this URL, so a stream
                // that carries on after a screen switch is not restarted. Type 4 is reloaded even
                // when the URL matches.
                if (!(player.isPlayingDataSource(videoInfo.getUrl())) || 4 == videoInfo.getVideoType()) {
                    try {
                        player.setDataSource(videoInfo.getUrl(), videoInfo.getVideoId(), videoInfo.getVideoType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPlay() {
                // advance is set before message 3 is sent, so the first handleMessage call already
                // sees it true and schedules the next update 500 ms later.
                advance = true;
                handler.sendEmptyMessage(3);
                videoPlayerPortrait.getBtnPlay().setImageResource(R.drawable.selector_video_player_portrait_pause);
                videoPlayerLandscape.getBtnPlay().setImageResource(R.drawable.selector_video_player_pause);
                btnStart.setVisibility(View.INVISIBLE);
                videoPoster.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPause() {
                advance = false;
                // Clearing advance and removing any queued message 3 together stop the loop at
                // once; clearing the flag alone would still let one queued update run.
                handler.removeMessages(3);
                videoPlayerPortrait.getBtnPlay().setImageResource(R.drawable.selector_video_player_portrait_play);
                videoPlayerLandscape.getBtnPlay().setImageResource(R.drawable.selector_video_player_play);
            }

            @Override
            public void onReset() {
                // The fall-through chooses the poster. Type 115 with album item type 112 shows the
                // album cover; any other 115 item falls into case 2 and uses the self-media
                // horizontal picture. Type 3 with item type 2 shows the album cover; any other 3
                // item falls to default, which only makes the existing poster visible. Type 112
                // uses the audio cover.
                switch (videoInfo.getVideoType()) {
                    case 115:
                        if (112 == videoInfo.getSeriesData().getPlayingAlbumItem().getType()) {
                            loadVideoPoster(videoInfo.getAlbumInfo().getCover());
                            break;
                        }

                    case 2:
                        loadVideoPoster(videoInfo.getMediaSelfDemandInfo().getHorizontalPic());
                        break;

                    case 3:
                        if (2 == videoInfo.getSeriesData().getPlayingAlbumItem().getType()) {
                            loadVideoPoster(videoInfo.getAlbumInfo().getCover());
                            break;
                        }

                    default:
                        videoPoster.setVisibility(View.VISIBLE);
                        break;

                    case 112:
                        loadVideoPoster(videoInfo.getAudioInfo().getCover());
                        break;
                }
                // Both panels reset whichever one is visible; the onPause call that follows stops
                // the progress loop and restores the play icons.
                videoPlayerPortrait.reset();
                videoPlayerLandscape.reset();
                onPause();
            }

            @Override
            public void onReleaseBefore() {
            }

            @Override
            public void onRelease() {
            }

            @Override
            public void onScreen() {
                // The toggle reads which panel is visible. The orientation request then leads to
                // onConfigurationChanged, which swaps the panels and the layout.
                if (videoPlayerLandscape.getVisibility() == View.VISIBLE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

            // 弹幕
            @Override
            public void onBarrage() {
                // Icons are chosen from the state before the toggle: if barrage is on now, the
                // default icons are shown, and setBarrage then turns it off.
                if (videoPlayer.isBarrage()) {
                    videoPlayerPortrait.getBtnBarrageSwitch().setImageResource(R.drawable.btn_video_player_portrait_barrage_default);
                    videoPlayerLandscape.getTopBar().getBtnBarrageSwitch().setImageResource(R.drawable.btn_video_player_barrage_default);
                } else {
                    videoPlayerPortrait.getBtnBarrageSwitch().setImageResource(R.drawable.btn_video_player_portrait_barrage_press);
                    videoPlayerLandscape.getTopBar().getBtnBarrageSwitch().setImageResource(R.drawable.btn_video_player_barrage_press);
                }
                videoPlayer.setBarrage();
            }

            // 仅听
            @Override
            public void onListen() {
                // Same order as the barrage toggle: the icon reflects the state that setListen is
                // about to switch to.
                if (videoPlayer.isListen()) {
                    videoPlayerPortrait.getBtnListenSwitch().setImageResource(R.drawable.btn_video_player_portrait_listen_default);
                    videoPlayerLandscape.getBottomBar().getBtnListenSwitch().setImageResource(R.drawable.btn_video_player_listen_default);
                } else {
                    videoPlayerPortrait.getBtnListenSwitch().setImageResource(R.drawable.btn_video_player_portrait_listen_press);
                    videoPlayerLandscape.getBottomBar().getBtnListenSwitch().setImageResource(R.drawable.btn_video_player_listen_press);
                }
                videoPlayer.setListen();
            }
        });
        // A player that is not released yet means a previous playback is still alive, so this
        // screen joins it rather than owning it.
        multiScreen = !VideoPlayer.isRelease();
        directionSensor = new DirectionSensor(this);
        // The orientation follows the sensor only when joining an already active player; otherwise
        // it stays locked until onPrepared unlocks it.
        if (multiScreen && videoPlayer.isActivity()) {
            directionSensor.setState(DirectionSensor.STATE.NORMAL);
        } else {
            directionSensor.setState(DirectionSensor.STATE.LOCK);
        }
        // Registered for the life of the activity and unregistered in onDestroy.
        directionSensor.registerListener();

        asyncImage = new QLAsyncImage(this);
        mediaGestureListener = new MediaGestureListener();
        mGestureDetector = new GestureDetector(this, mediaGestureListener);
        // Each panel wraps its own root view and gets this activity, so it can reach the player,
        // the video info and the public reset methods.
        videoPlayerPortrait = new VideoPlayerPortrait(this, findViewById(R.id.video_player_portrait));
        videoPlayerLandscape = new VideoPlayerLandscape(this, findViewById(R.id.video_player_landscape));

        // initView has to run before loadData: the network replies touch videoPoster, btnStart and
        // the loading panel, which initView looks up.
        initView();
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is read without a null check for result codes 1, 2 and 12, so callers returning
        // those codes are expected to supply an intent with draft and comment_info extras.
        if (requestCode == REQUEST_CODE) {
            switch (resultCode) {
                // Result 1 ends comment mode and stores the comment draft; the comment list is
                // reloaded only when a comment came back.
                case 1:
                    commentMode = false;
                    videoPlayer.setCommentDraft(data.getStringExtra("draft"));

                    String result = data.getStringExtra("comment_info");
                    if (!TextUtils.isEmpty(result)) {
                        videoInfo.getCommentData().loadData(this);
                    }
                    break;

                // Result 2 parses comment_info as a CommentInfo JSON and updates that reply in the
                // portrait comment panel.
                case 2:
                    result = data.getStringExtra("comment_info");
                    videoPlayer.setCommentDraft(data.getStringExtra("draft"));

                    CommentInfo commentInfo = Public.getGson().fromJson(result, CommentInfo.class);
                    videoPlayerPortrait.getCommentPanel().updateCommentReply(commentInfo);
                    break;

                // Result 12 only keeps the barrage draft; playback and comments are untouched.
                case 12:
                    videoPlayer.setBarrageDraft(data.getStringExtra("draft"));
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reads the orientation from the resources rather than newConfig. Portrait shows the
        // portrait panel with layout 1 and refreshes the info panel buttons; landscape uses layout
        // 13 and refreshes the top bar buttons.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoPlayerPortrait.setVisibility(View.VISIBLE);
            videoPlayerLandscape.setVisibility(View.GONE);
            setLayout(1);
            videoPlayerPortrait.showSeekBar(true);
            videoPlayerPortrait.getDemandInfoPanel().updateBtn();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoPlayerLandscape.setVisibility(View.VISIBLE);
            videoPlayerPortrait.setVisibility(View.GONE);
            setLayout(13);
            videoPlayerLandscape.showSeekBar(true);
            videoPlayerLandscape.getTopBar().updateBtn();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape is consumed by the landscape panel. In portrait, leave() runs and the
        // case falls through to default, so the superclass still handles the back key as usual.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (videoPlayerLandscape.getVisibility() == View.VISIBLE) {
                    videoPlayerLandscape.onKeyBack();
                    return true;
                } else {
                    leave();
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        // Playback resumes only when the player is active and the user did not pause it, so a
        // manual pause survives leaving and returning.
        if (videoPlayer.isActivity() && !videoPlayer.isUserPause()) {
            videoPlayer.onPlay();
        }

        // Type 4 seeks use Public.currentTimeMillis as the end of the range, and the network clock
        // is resynchronised on every resume for that type.
        if (4 == videoInfo.getVideoType()) {
            Public.networkTimeSynchronous();
        }

        // The login check runs on each resume until it first succeeds, which catches a login done
        // on another screen.
        if (!login && UserManager.getInstance().isLogin()) {
            login = true;
            UserInfo user = UserManager.getInstance().getLoginedUserInfo();

            // Logged-in state does not guarantee a user object, so null skips the update; type 4
            // skips the info panel update too.
            if (videoInfo.getVideoType() != 4 && user != null) {
                videoPlayerPortrait.getDemandInfoPanel().updateVideoInfo(user, videoInfo.getVideoType());

                if (!TextUtils.isEmpty(user.getUserImg())) {
                    videoPlayerPortrait.getCommentPanel().loadCommentPortrait(user.getUserImg());
                }
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Types 2 and 112 keep playing in listen-only mode. Every other case, including those
        // types without listen mode, falls to default and pauses only if something is playing and
        // no comment screen is open.
        switch (videoInfo.getVideoType()) {
            case 2:
            case 112:
                if (videoPlayer.isListen()) {
                    break;
                }
            default:
                if (videoPlayer.isPlaying() && !commentMode) {
                    videoPlayer.onPause();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // 释放视频播放资源
        if (!multiScreen && videoPlayer != null) {
            // In multi-screen mode the player is left alive for the other screen, so only a screen
            // that owns the player tears it down here.
            videoPlayer.onDestroy();
        }

        if (videoInfo != null) {
            videoInfo.getVideoType();
            // Program data exists only for some types, so release is guarded by a null check.
            if (videoInfo.getLiveProgramsData() != null)
                videoInfo.getLiveProgramsData().release();
        }

        // The image loader and the sensor are released last; both were created in onCreate after
        // the Vitamio check.
        if (asyncImage != null) {
            asyncImage.release();
        }
        if (directionSensor != null) {
            directionSensor.unregisterListener();
        }
        super.onDestroy();
    }

    public void leave() {
        // Multi-screen mode hands playback back with switchScreen; otherwise progress is saved and
        // the activity finishes through the back key path.
        if (multiScreen) {
            videoPlayer.switchScreen();
        } else {
            saveCurrentPosition();
        }
    }

    private void saveCurrentPosition() {
        // 记录观看时间和进度
        if (videoInfo.getVideoType() != 4 && videoPlayer.isActivity()) {
            // Only non-type-4 content with an active player gets a record. Watch time is the
            // current clock, and position and duration come straight from the player.
            PlayRecordInfo playRecord = videoInfo.getPlayRecordInfo();
            playRecord.setWatchTime(Public.currentTimeMillis());
            playRecord.setWatchDuration(videoPlayer.getCurrentPosition());
            playRecord.setVideoDuration(videoPlayer.getDuration());

            // For types 3 and 115 the record also stores the playing album item's cover and name
            // and its index in the series; other types keep those fields as they are.
            switch (videoInfo.getVideoType()) {
                case 3:
                case 115:
                    AlbumItem album = videoInfo.getSeriesData().getPlayingAlbumItem();
                    playRecord.setPoster(album.getCover());
                    playRecord.setSeriesName(album.getName());
                    playRecord.setSeriesIndex(videoInfo.getSeriesData().getPlayingPosition());
            }

            PlayRecordManager.getInstance().save(playRecord);
        }
    }

    private void initView() {
        // 加载界面
        videoLoadingPanel = findViewById(R.id.video_loading_panel);
        View video_loading_icon = ((View) videoLoadingPanel.findViewById(R.id.video_loading_icon));
        // The loading icon is 5% of the screen width, square: on a 1080 px wide screen that is 54
        // x 54 px.
        int icon_size = (int) (Public.getScreenWidthPixels(this) * 0.05);
        LinearLayout.LayoutParams iconLayout = (android.widget.LinearLayout.LayoutParams) video_loading_icon.getLayoutParams();
        iconLayout.width = icon_size;
        iconLayout.height = icon_size;

        TextView videoLoadingText = (TextView) videoLoadingPanel.findViewById(R.id.video_loading_text);
        // Padding and text are set in code, in pixels and in the shared 30pt size, so they
        // override the layout file.
        videoLoadingText.setPadding(30, 0, 0, 0);
        videoLoadingText.setText("加载中，请稍后");
        videoLoadingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);

        videoPoster = (ImageView) findViewById(R.id.video_poster);

        // 水印
        View app_logo = findViewById(R.id.app_logo);
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) app_logo.getLayoutParams();
        layout.setMargins(0, 20, 20, 0);
        // The watermark is a fifth of the screen width, with height 0.46 of that: 1080 px gives
        // 216 x 99 px after the int cast (216 x 0.46 = 99.36).
        layout.width = Public.getScreenWidthPixels(this) / 5;
        layout.height = (int) (layout.width * 0.46);

        btnStart = findViewById(R.id.btn_start);
        // On the start button, audio content shows a fixed background instead of hiding the
        // poster. Types 2 and 112 always do; 115 does when its item type is 112, and otherwise
        // falls into the case 3 test, which shows it for item type 2. Anything else hides the
        // poster.
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.INVISIBLE);

                // 音频类视频，显示一个固定背景图片
                switch (videoInfo.getVideoType()) {
                    case 2:
                    case 112:
                        videoPoster.setImageResource(R.drawable.img_audio_player_background);
                        break;

                    case 115:
                        if (112 == videoInfo.getSeriesData().getPlayingAlbumItem().getType()) {
                            videoPoster.setImageResource(R.drawable.img_audio_player_background);
                            break;
                        }

                    case 3:
                        if (2 == videoInfo.getSeriesData().getPlayingAlbumItem().getType()) {
                            videoPoster.setImageResource(R.drawable.img_audio_player_background);
                            break;
                        }

                    default:
                        videoPoster.setVisibility(View.INVISIBLE);
                        break;
                }

                // playOrPause(false) starts playback through the player, which leads to
                // onSetDataSource and onPlay.
                videoPlayer.playOrPause(false);
            }
        });
        // In multi-screen mode the poster starts hidden, since the shared player may already be
        // showing video.
        if (multiScreen) {
            videoPoster.setVisibility(View.INVISIBLE);
        }

        // 视频显示区域
        videoScreenParent = findViewById(R.id.video_screen_parent);
        // The touch area starts at portrait size, screen width by the player's portrait surface
        // height; setLayout changes it later.
        videoScreenParent.setLayoutParams(new RelativeLayout.LayoutParams(videoPlayer.getScreenWidth(), videoPlayer.getSurfaceHeightAtPortrait()));

        // Touches are ignored while the start button is visible. The listener returns true in
        // every case, so this view keeps getting the rest of each gesture.
        videoScreenParent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The gesture detector sees each event first and handles taps, double taps and
                // scrolls; the switch below runs only when the detector returns false and reacts
                // only to DOWN and UP.
                if (btnStart.getVisibility() != View.VISIBLE) {
                    if (mGestureDetector.onTouchEvent(event)) {
                        return true;
                    }

                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // The finger-down point seeds move, so the first scroll delta is
                            // measured from where the drag began.
                            mediaGestureListener.move.x = event.getX();
                            mediaGestureListener.move.y = event.getY();
                            break;

                        case MotionEvent.ACTION_UP:
                            // 恢复亮度、音量调整状态
                            mediaGestureListener.adjust = MediaGestureListener.ADJUST_NO;

                            // 手指抬起，开始定位
                            if (mediaGestureListener.touchUp) {
                                // touchUp marks a pending seek drag; clearing it makes the next
                                // drag take a fresh snapshot of the position and range.
                                mediaGestureListener.touchUp = false;
                                videoPlayerPortrait.setSeekTime("");
                                videoPlayerLandscape.setSeekTime("");

                                // Outside type 4, movedSeconds is in seconds, so it is turned into
                                // milliseconds for seekTo: 95 s becomes 95000.
                                if (videoInfo.getVideoType() != 4) {
                                    videoPlayer.seekTo(((int) mediaGestureListener.movedSeconds) * 1000);
                                } else {
                                    // In rewind mode movedSeconds uses the same second base as
                                    // getBeginSecond. Reaching the end ends the replay; otherwise
                                    // the offset is passed on, e.g. begin 3600 and moved 3900 give
                                    // 300.
                                    if (LiveProgramsData.LiveModel.rewind == videoInfo.getLiveProgramsData().getLiveModel()) {
                                        if (mediaGestureListener.endSeconds == mediaGestureListener.movedSeconds) {
                                            videoInfo.getLiveProgramsData().endReplay();
                                        } else {
                                            // The offset is cast to int after subtraction, so the
                                            // long difference is narrowed only once.
                                            int currentSecond = (int) (mediaGestureListener.movedSeconds - videoInfo.getLiveProgramsData().getBeginSecond());
                                            videoInfo.getLiveProgramsData().setCurrentSecond(currentSecond);
                                            videoInfo.getLiveProgramsData().newPositionPlay();
                                        }
                                    } else {
                                        // In the other type 4 modes movedSeconds holds epoch
                                        // milliseconds. Staying at the end does nothing except
                                        // leaving fast_rewind for live.
                                        if (mediaGestureListener.movedSeconds == mediaGestureListener.endSeconds) {
                                            if (LiveProgramsData.LiveModel.fast_rewind == videoInfo.getLiveProgramsData().getLiveModel()) {
                                                videoInfo.getLiveProgramsData().endReplay();
                                            }
                                        } else {
                                            // The offset from the window start is converted to
                                            // seconds: a target 600000 ms after beginSeconds gives
                                            // 600, and the URL is rebuilt for that moment.
                                            videoInfo.getLiveProgramsData().setCurrentSecond(
                                                    (int) ((mediaGestureListener.movedSeconds - mediaGestureListener.beginSeconds) / 1000L));
                                            videoInfo.getLiveProgramsData().resetUrl(new Date(mediaGestureListener.movedSeconds), null, true);
                                        }
                                    }
                                }
                            }
                            // The brightness/volume overlay is hidden on every lift, whether or
                            // not a seek was pending.
                            mVolumeBrightnessLayout.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
                return true;
            }
        });

        videoScreen = (SurfaceView) findViewById(R.id.video_screen);
        // The surface is set to RGBA_8888, which the manual frame drawing for paused video in
        // surfaceCreated writes into.
        videoScreen.getHolder().setFormat(PixelFormat.RGBA_8888);
        videoScreen.getHolder().addCallback(new SurfaceHolder.Callback() {
            // Starts equal to multiScreen, so in multi-screen mode the first surface creation
            // applies the portrait layout once, and later creations skip it.
            private boolean layout = multiScreen;

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // 横屏转竖屏布局
                if (layout) {
                    layout = false;
                    setLayout(1);
                }

                // Called on every surface creation, before the new holder is handed to an active
                // player.
                videoPlayer.onSwitchScreen();
                if (videoPlayer.isActivity()) {
                    videoPlayer.setDisplay(holder);

                    // When the user had paused, the player's current frame is drawn onto the new
                    // surface by hand, so the paused picture shows after the surface is recreated.
                    if (videoPlayer.isPause() && videoPlayer.isUserPause()) {
                        Canvas canvas = holder.lockCanvas();
                        canvas.drawBitmap(videoPlayer.getCurrentFrame(), videoScreen.getLeft(), videoScreen.getTop(), new Paint());
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });

        // 声音和亮度控制
        mVolumeBrightnessLayout = findViewById(R.id.operation_volume_brightness);
        operationFull = findViewById(R.id.operation_full);
        mOperationBg = (ImageView) findViewById(R.id.operation_bg);
        mOperationPercent = (ImageView) findViewById(R.id.operation_percent);
    }

    /**
     * Works out whether playback was under way (isPlayed, otherwise isPlaying) before the reset,
     * and returns that. Progress is saved first, but only while playing or paused and not for
     * types 4, 115 and 3. The flag goes straight to VideoPlayer.onReset.
     */
    private boolean resetData(boolean listener) {
        boolean isPlaying = (videoPlayer.isPlayed() ? true : videoPlayer.isPlaying());
        // Types 115 and 3 are left out here; their progress is written by saveCurrentPosition when
        // leaving and by the completion listener.
        if ((videoPlayer.isPlaying() || videoPlayer.isPause()) && videoInfo.getVideoType() != 4 && videoInfo.getVideoType()
                != 115 && videoInfo.getVideoType() != 3) {
            saveCurrentPosition();
        }
        // The reset comes after the save, because saveCurrentPosition reads the position and
        // duration from the player before it is cleared.
        videoPlayer.onReset(listener);
        return isPlaying;
    }

     /**
      * Plays another URL for the same content: the URL is stored before the reset, so the onPlay
      * that follows sets it as the data source.
      */
     public void resetData(String url) {
     videoInfo.setUrl(url);
     resetData(false);
     videoPlayer.onPlay();
     }

    /**
     * Same as the one-argument form, then both panels are told to replay with the given duration.
     */
    public void resetData(String url, int duration) {
        videoInfo.setUrl(url);
        resetData(false);
        videoPlayer.onPlay();
        videoPlayerPortrait.replay(duration);
        videoPlayerLandscape.replay(duration);
    }

    /**
     * Switches to different content: resets with the listener flag true, shows the loading
     * placeholder as poster, hides the spinner, then reloads everything through loadData.
     */
    public void resetData(int sectionId, int videoType, int videoId) {
        resetData(true);
        btnStart.setVisibility(View.INVISIBLE);
        videoPoster.setImageResource(R.drawable.img_nodata_loading_small);
        videoPoster.setVisibility(View.VISIBLE);
        videoLoadingPanel.setVisibility(View.INVISIBLE);
        // VideoInfo.resetData takes videoId before videoType, the reverse of this method's own
        // parameters.
        videoInfo.resetData(sectionId, videoId, videoType);
        loadData();
    }

    /**
     * Switches to another series item. The return value of resetData(false) becomes the auto-play
     * flag, so the next item starts only if the previous one was playing.
     */
    public void resetData(int itemId, int itemType) {
        btnStart.setVisibility(View.INVISIBLE);
        videoPlayer.setAutoPlay(resetData(false)); // 回来之后是否自动播放
        videoInfo.setSeriesId(itemId);

        // Item types 1 and 2 load as self-media, 111 as video and 112 as audio; any other type
        // does the reset but fetches nothing.
        switch (itemType) {
            case 1:
            case 2:
                getMediaSelf(itemId, itemType);
                break;

            case 111:
                getVideoInfo(itemId);
                break;

            case 112:
                getAudioIofo(itemId);
                break;
        }
    }

    /**
     * Codes: 1 portrait, 12 fit height, 13 fit width, 14 stretch; any other code changes no size.
     * Both branches at the end still run for any code.
     */
    private void setLayout(int layout) {
        switch (layout) {
            // Portrait leaves fullscreen and sizes the surface and its parent to screen width by
            // portrait surface height.
            case 1:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                videoScreen.setLayoutParams(new RelativeLayout.LayoutParams(videoPlayer.getScreenWidth(), videoPlayer.getSurfaceHeightAtPortrait()));
                videoScreenParent.setLayoutParams(new RelativeLayout.LayoutParams(videoPlayer.getScreenWidth(), videoPlayer.getSurfaceHeightAtPortrait()));
                break;

            // Width follows the video aspect ratio at a height of getScreenWidth(), centred in
            // getScreenHeight(). With 1080 and 1920 and a 640x480 video, width is 1440 and the
            // left margin (1920 - 1440) / 2 = 240.
            case 12:
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                RelativeLayout.LayoutParams lp = null;
                if (videoPlayer != null) {
                    // The ratio is computed in double, so a 1280x720 video at 1080 gives exactly
                    // 1920 rather than a truncated integer ratio.
                    int width = (int) (videoPlayer.getScreenWidth() * ((videoPlayer.getVideoWidth() * 1.0) / (videoPlayer.getVideoHeight())));
                    lp = new RelativeLayout.LayoutParams(width, videoPlayer.getScreenWidth());
                    lp.leftMargin = (videoPlayer.getScreenHeight() - width) / 2;
                    videoScreen.setLayoutParams(lp);
                }
                break;

            // Width is getScreenHeight(), height follows the aspect ratio, and the top margin
            // centres it. With 1920 and 1080: 1280x720 gives height 1080 and margin 0; 640x480
            // gives height 1440 and margin -180, so the picture overflows top and bottom.
            case 13:
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (videoPlayer != null) {
                    // If the video size is still 0 the double division gives NaN or infinity,
                    // which the int cast turns into 0 or Integer.MAX_VALUE.
                    int height = (int) (videoPlayer.getScreenHeight() * ((videoPlayer.getVideoHeight() * 1.0) / (videoPlayer.getVideoWidth())));
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoPlayer.getScreenHeight(), height);
                    layoutParams.topMargin = (videoPlayer.getScreenWidth() - height) / 2;
                    videoScreen.setLayoutParams(layoutParams);
                }
                break;

            // Stretches the surface to getScreenHeight() by getScreenWidth() and ignores the
            // aspect ratio.
            case 14:
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (videoPlayer != null) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoPlayer.getScreenHeight(), videoPlayer.getScreenWidth());
                    videoScreen.setLayoutParams(layoutParams);
                }
                break;
            default:
                break;
        }

        // Only one seek bar may show: portrait hides the landscape bar, and any other code lets
        // the parent fill the window and hides the portrait bar.
        if (layout == 1) {
            videoPlayerLandscape.hideSeekBar();
        } else {
            videoScreenParent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            videoPlayerPortrait.hideSeekBar();
        }

        // The surface buffer is fixed to the video's own resolution only when a player is active.
        if (videoPlayer.isActivity()) {
            videoScreen.getHolder().setFixedSize(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
        }
    }

    // 加载视频信息，或者直播频道信息
    private void loadData() {
        // Chooses the fetch by type. Types 1, 2 and 1113 are self-media; 3 is a self-media album
        // and 115 an album, both using the video id as album id; 4 is a channel; 111 is video; 112
        // is audio. Any other type loads nothing.
        switch (videoInfo.getVideoType()) {
            case 1:
            case 2:
            case 1113:
                getMediaSelf(videoInfo.getVideoId(), videoInfo.getVideoType());
                break;

            case 3:
                videoInfo.setAlbumId(videoInfo.getVideoId());
                getMediaSelfAlbum();
                break;

            case 4:
                getChannelInfo();
                break;

            case 111:
                getVideoInfo(videoInfo.getVideoId());
                break;

            case 112:
                getAudioIofo(videoInfo.getVideoId());
                break;

            case 115:
                videoInfo.setAlbumId(videoInfo.getVideoId());
                getAlbumInfo();
                break;

            default:
                break;
        }
    }

    // 获取单个视频信息（视频）
    private void getVideoInfo(int videoId) {
        // Asks for content type 111 whatever the current type, which is how a 115 album item of
        // video type is loaded. The reply's parameterMap becomes a DemandInfo, and each media
        // entry becomes a name/url clarity choice.
        QLHttpUtil httpUtil = new SMCHttpGet(this);
        httpUtil.setName("获取单个视频信息");
        httpUtil.setUrl(Public._getUrl("/topic-service/section/getContentDetail.to"));

        Map<String, Object> entity = new HashMap<String, Object>();
        entity.put("contentId", videoId);
        // The content type is fixed at 111 here, unlike getMediaSelf, which passes the item type
        // through.
        entity.put("contentType", 111);
        httpUtil.setEntity(entity);

        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                // 返回值处理
                if (reply.getReplyMsg() != null) {
                    // The body is parsed only when a reply message exists; a missing parameterMap
                    // gives an empty string, and the reply is then dropped.
                    JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                    if (jsonObj != null) {
                        String jsonStr = QLJsonUtil.doString(jsonObj.get("parameterMap"), "");

                        if (!TextUtils.isEmpty(jsonStr)) {
                            DemandInfo demandInfo = Public.getGson().fromJson(jsonStr, DemandInfo.class);

                            if (demandInfo != null) {
                                // 清晰度资源
                                List<Map<String, String>> ress = new ArrayList<Map<String, String>>();
                                for (VideoMedia res : demandInfo.getContentMediaList()) {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("name", res.getMediausagedesc());
                                    map.put("url", res.getVisitpath());
                                    ress.add(map);
                                }
                                videoInfo.setClarityAdapter(ress);

                                // The URL changes only when at least one media entry came back;
                                // with none, the previous URL stays.
                                if (!ress.isEmpty()) {
                                    videoInfo.setUrl(videoInfo.getClarityAdapter().getVideoUrl());
                                }

                                // 显示海报,暂时只能加载一张
                                List<VideoPicture> lists = demandInfo.getContentPictureList();
                                String imgUrl = null;
                                // The first picture marked as main poster wins; without one, the
                                // last picture's path is used. [A, B main, C] gives B; [A, C]
                                // gives C; an empty list leaves null and no poster loads.
                                for (VideoPicture pic : lists) {
                                    if (pic.getDpusagedesc() != null && pic.getDpusagedesc().equals("主海报")) {
                                        imgUrl = pic.getVisitpath();
                                        break;
                                    } else {
                                        imgUrl = pic.getVisitpath();
                                    }
                                }
                                loadVideoPoster(imgUrl);
                                demandInfo.setHorizontalPic(imgUrl);
                                videoInfo.setDemandInfo(demandInfo);

                                // For an album item, only the item-type labels are updated and
                                // play starts if auto-play was carried over; for a standalone
                                // video, both panels are fully reset.
                                if (115 == videoInfo.getVideoType()) {
                                    AlbumItem albumItem = videoInfo.getSeriesData().getPlayingAlbumItem();
                                    videoPlayerPortrait.getDemandInfoPanel().updateVideoInfo(albumItem.getType());
                                    videoPlayerLandscape.getTopBar().updateVideoInfo(albumItem.getType());

                                    if (videoPlayer.isAutoPlay()) {
                                        videoPlayer.playOrPause(false);
                                    }
                                } else {
                                    videoPlayerPortrait.resetData(videoInfo);
                                    videoPlayerLandscape.resetData(videoInfo);
                                }
                                // autoPlay runs on both branches, so for album items playOrPause
                                // and autoPlay may both ask to play; autoPlay's isPlaying test
                                // skips a second start on Wi-Fi.
                                autoPlay();
                            }
                        }
                    }
                }
            }
        });
    }

    // 获取单个音频信息
    private void getAudioIofo(int videoId) {
        // Uses the same detail endpoint with content type 112, and reads contentInfo from inside
        // parameterMap as an AudioInfo.
        QLHttpUtil httpUtil = new SMCHttpGet(this);
        httpUtil.setName("获取单个音频信息");
        httpUtil.setUrl(Public._getUrl("/topic-service/section/getContentDetail.to"));

        Map<String, Object> entity = new HashMap<String, Object>();
        entity.put("contentId", videoId);
        entity.put("contentType", 112);
        httpUtil.setEntity(entity);

        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                // 返回值处理
                if (reply != null) {
                    JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());

                    if (jsonObj != null) {
                        jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));

                        if (jsonObj != null) {
                            String jsonStr = QLJsonUtil.doString(jsonObj.get("contentInfo"), "");
                            AudioInfo audioInfo = Public.getGson().fromJson(jsonStr, AudioInfo.class);

                            // 清晰度资源
                            List<Map<String, String>> ress = new ArrayList<Map<String, String>>();
                            // Audio has one source, so the clarity list has exactly one entry,
                            // with an empty name, and the URL is always taken from it.
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("name", "");
                            map.put("url", audioInfo.getSourceurl());
                            ress.add(map);
                            videoInfo.setClarityAdapter(ress);

                            if (!ress.isEmpty()) {
                                videoInfo.setUrl(videoInfo.getClarityAdapter().getVideoUrl());
                            }

                            // The poster is the audio cover; the start button later swaps it for
                            // the fixed audio background.
                            loadVideoPoster(audioInfo.getCover());
                            videoInfo.setAudioInfo(audioInfo);

                            // Same split as for video: album items update labels and may
                            // auto-play, standalone audio resets both panels.
                            if (115 == videoInfo.getVideoType()) {
                                AlbumItem albumItem = videoInfo.getSeriesData().getPlayingAlbumItem();
                                videoPlayerPortrait.getDemandInfoPanel().updateVideoInfo(albumItem.getType());
                                videoPlayerLandscape.getTopBar().updateVideoInfo(albumItem.getType());

                                if (videoPlayer.isAutoPlay()) {
                                    videoPlayer.playOrPause(false);
                                }
                            } else {
                                videoPlayerPortrait.resetData(videoInfo);
                                videoPlayerLandscape.resetData(videoInfo);
                            }
                            autoPlay();
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads album details by the album id set in loadData. The series list is fetched afterwards
     * through the series data, which chooses the item to play.
     */
    private void getAlbumInfo() {
        QLHttpUtil httpUtil = new SMCHttpGet(this);
        httpUtil.setName("获取专辑信息");
        httpUtil.setUrl(Public._getUrl("/topic-service/albuminfo/get.to"));

        Map<String, Object> entity = new HashMap<String, Object>();
        entity.put("albumId", videoInfo.getAlbumId());
        httpUtil.setEntity(entity);

        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                // 返回值处理
                if (reply != null) {
                    JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());

                    if (jsonObj != null) {
                        jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));

                        if (jsonObj != null) {
                            String jsonStr = QLJsonUtil.doString(jsonObj.get("albumInfo"), "");
                            // Both panels are reset with the album info before the series list
                            // arrives, so they show album data while items are still loading.
                            videoInfo.setAlbumInfo(Public.getGson().fromJson(jsonStr, AlbumInfo.class));
                            videoPlayerPortrait.resetData(videoInfo);
                            videoPlayerLandscape.resetData(videoInfo);
                            // getDatas starts the series request; the item-level getters are
                            // reached from there through the public resetData(itemId, itemType).
                            videoInfo.getSeriesData().getDatas(videoInfo.getAlbumId());
                        }
                    }
                }
            }
        });
    }

    // 获取自媒体信息
    private void getMediaSelf(int videoId, int itemType) {
        // Shared by types 1, 2 and 1113 and by series items of types 1 and 2. An empty
        // parameterMap, "" or "{}", drops the reply.
        QLHttpUtil httpUtil = new SMCHttpGet(this);
        httpUtil.setName("获取自媒体信息");
        httpUtil.setUrl(Public._getUrl("/topic-service/section/getContentDetail.to"));

        Map<String, Object> entity = new HashMap<String, Object>();
        entity.put("contentId", videoId);
        entity.put("contentType", itemType);
        httpUtil.setEntity(entity);

        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                // 返回值处理
                if (reply != null) {
                    JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());

                    if (jsonObj != null) {
                        String jsonStr = QLJsonUtil.doString(jsonObj.get("parameterMap"), "");

                        // "{}" is checked as well as empty, since an empty JSON object would
                        // otherwise still parse into a demand info.
                        if (!TextUtils.isEmpty(jsonStr) && !"{}".equals(jsonStr)) {
                            MediaSelfDemandInfo demandInfo = Public.getGson().fromJson(jsonStr, MediaSelfDemandInfo.class);

                            if (demandInfo != null) {
                                // Types other than 1113 build clarity choices from the media list
                                // and call autoPlay before the poster and panels are updated.
                                if (videoInfo.getVideoType() != 1113) {
                                    // 清晰度资源
                                    List<Map<String, String>> ress = new ArrayList<Map<String, String>>();
                                    for (MediaSelfVideoMedia res : demandInfo.getContentMediaList()) {
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("name", res.getMediausagedesc());
                                        map.put("url", res.getVisitpath());
                                        ress.add(map);
                                    }
                                    videoInfo.setClarityAdapter(ress);

                                    if (!ress.isEmpty()) {
                                        videoInfo.setUrl(videoInfo.getClarityAdapter().getVideoUrl());
                                    }
                                    autoPlay();
                                } else {
                                    // Type 1113 has no media list to play; its source URL is
                                    // resolved by parseLink, whose reply sets the URL and calls
                                    // autoPlay.
                                    if (demandInfo.getContentInfo() != null && !TextUtils.isEmpty(demandInfo.getContentInfo().getSourceurl()) && VideoPlayerActivity.this
                                            != null) {
                                        parseLink(demandInfo.getContentInfo().getSourceurl());
                                    }
                                }

                                // 显示海报,暂时只能加载一张
                                List<MediaSelfVideoPicture> lists = demandInfo.getContentPictureList();
                                String imgUrl = null;
                                // Takes the first non-empty picture path. If every path is empty,
                                // imgUrl ends as the last one, and loadVideoPoster skips only
                                // null, so an empty string is still requested.
                                for (MediaSelfVideoPicture pic : lists) {
                                    if (!TextUtils.isEmpty(pic.getVisitpath())) {
                                        imgUrl = pic.getVisitpath();
                                        break;
                                    } else {
                                        imgUrl = pic.getVisitpath();
                                    }
                                }
                                loadVideoPoster(imgUrl);
                                demandInfo.setHorizontalPic(imgUrl);
                                videoInfo.setMediaSelfDemandInfo(demandInfo);

                                // Type 3 means the item came from a self-media album, so only
                                // labels change and play follows the carried auto-play flag.
                                if (3 == videoInfo.getVideoType()) {
                                    AlbumItem albumItem = videoInfo.getSeriesData().getPlayingAlbumItem();
                                    videoPlayerPortrait.getDemandInfoPanel().updateVideoInfo(albumItem.getType());
                                    videoPlayerLandscape.getTopBar().updateVideoInfo(albumItem.getType());

                                    if (videoPlayer.isAutoPlay()) {
                                        videoPlayer.playOrPause(false);
                                    }
                                } else {
                                    videoPlayerPortrait.resetData(videoInfo);
                                    videoPlayerLandscape.resetData(videoInfo);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Resolves a share link through a POST with caching off. A null or empty reply does nothing; a
     * reply that is not ok shows a toast and leaves the URL unchanged.
     */
    private void parseLink(String link) {
        QLHttpUtil http = new QLHttpPost(this);
        http.setName("解析链接");
        http.setUseCache(false);
        http.setUrl("http://media.example:8080/actualSnatch/getShareVideo?shareURL=" + link);

        http.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                if (reply != null && !TextUtils.isEmpty(reply.getReplyMsgAsString())) {
                    ShareVideoInfo info = Public.getGson().fromJson(reply.getReplyMsgAsString(), ShareVideoInfo.class);

                    // Only an ok reply changes the URL and triggers autoPlay.
                    if (info != null && info.isOk()) {
                        videoInfo.setUrl(info.getSourceUrl());
                        autoPlay();
                    } else {
                        Toast.makeText(VideoPlayerActivity.this, "该视频暂时无法播放，请稍后再试···", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    // 获取自媒体专辑视频列表
    private void getMediaSelfAlbum() {
        // Fetches up to 1000 album entries, starting at 1 and ordered by createTime; more entries
        // than the limit are not requested.
        QLHttpUtil httpUtil = new SMCHttpGet(this);
        httpUtil.setName("获取自媒体专辑内容列表");
        httpUtil.setUrl(Public._getUrl("/topic-service/original/getVideoInfoByAlbum.to"));

        Map<String, Object> entity = new HashMap<String, Object>();
        entity.put("id", videoInfo.getAlbumId());
        // start is 1 here; whether that base is 0 or 1 is set by the service, not by this code.
        entity.put("start", 1);
        entity.put("limit", 1000);
        entity.put("orderBy", "createTime");
        httpUtil.setEntity(entity);

        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                // 返回值处理
                if (reply != null) {
                    JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());

                    if (jsonObj != null) {
                        jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));

                        if (jsonObj != null) {
                            // The key is read exactly as albumDetai; the album info comes from it
                            // and the item list from contentList.
                            String jsonStr = QLJsonUtil.doString(jsonObj.get("albumDetai"), "");
                            videoInfo.setMediaSelfAlbumInfo(Public.getGson().fromJson(jsonStr, MediaSelfAlbumInfo.class));
                            videoPlayerPortrait.resetData(videoInfo);
                            videoPlayerLandscape.resetData(videoInfo);

                            // A missing contentList defaults to "[]", so the series data gets an
                            // empty list rather than null.
                            jsonStr = QLJsonUtil.doString(jsonObj.get("contentList"), "[]");
                            List<AlbumItem> datas = Public.getGson().fromJson(jsonStr, new TypeToken<List<AlbumItem>>() {
                            }.getType());

                            videoInfo.getSeriesData().setDatas(datas);
                        }
                    }
                }
            }
        });
    }

    // 获取直播频道信息
    private void getChannelInfo() {
        // Channel details are fetched without the cache, since the channel data and screenshot are
        // expected to change between requests.
        QLHttpUtil httpUtil = new SMCHttpGet(this);
        httpUtil.setUrl(Public.getUrl("/pms-service/broadcast/broadcast_detail"));

        Map<String, Object> entity = new HashMap<String, Object>();
        entity.put("id", "" + videoInfo.getVideoId());
        entity.put("contentType", videoInfo.getVideoType());
        entity.put("sectionId", videoInfo.getSectionId());
        httpUtil.setEntity(entity);
        // setUseCache(false) applies only to this request.
        httpUtil.setUseCache(false);

        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                if (reply.getReplyMsg() != null) {
                    // A reply that starts with "[" is a JSON array, not a channel object, and is
                    // ignored.
                    if (!reply.getReplyMsgAsString().startsWith("[")) {
                        videoInfo.setChannelInfo(Public.getGson().fromJson(reply.getReplyMsg().toString(), BroadcastChannel.class));

                        if (videoInfo.getChannelInfo() != null) {
                            // 加载背景
                            if (TextUtils.isEmpty(videoInfo.getChannelInfo().getScreenshotURL())) {
                                loadVideoPoster(videoInfo.getChannelInfo().getChannelLogo());
                            } else {
                                // The current time is appended as a flag, so each screenshot
                                // request has a different URL. If it fails, loadVideoPoster falls
                                // back to the channel logo.
                                loadVideoPoster(videoInfo.getChannelInfo().getScreenshotURL() + "?flag=" + System.currentTimeMillis());
                            }

                            videoPlayerPortrait.resetData(videoInfo);
                            videoPlayerLandscape.resetData(videoInfo);

                            // Clarity 1 picks the first resource set and resolves its URL
                            // asynchronously; the callback sets the URL and then runs autoPlay.
                            resetClarityResources(1, new ClarityAdapter.GetVideoUrlCallBack() {
                                @Override
                                public void callBack(String url) {
                                    // 更新播放地址
                                    videoInfo.setUrl(url);
                                    autoPlay();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Decides whether to start on its own, based on network and settings; in multi-screen mode it
     * does nothing, because the shared player is already running.
     */
    private void autoPlay() {
        // 自动播放时，接下来的判断与用户设置有关
        if (!multiScreen) {
            // On Wi-Fi it plays if the Wi-Fi auto-play setting is on and nothing is playing yet;
            // otherwise the start button is shown only while no player is active.
            if (QLNetworkTool.isWifiConnected(getApplicationContext())) {
                if (videoPlayer.getPrefsHelper().isWifiAutoPlay() && !videoPlayer.isPlaying()) { // Wifi下自动播放
                    videoPlayer.playOrPause(false);
                } else if (!videoPlayer.isActivity()) {
                    btnStart.setVisibility(View.VISIBLE);
                }
            } else {
                // Off Wi-Fi it never starts on its own: the optional data-cost toast appears, then
                // the start button is shown.
                if (videoPlayer.getPrefsHelper().isNoWifiPlayRemind()) {
                    Toast.makeText(this, "非wifi网络，请注意流量费用！", Toast.LENGTH_LONG).show();
                }
                btnStart.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds channel clarity choices for the given id. A null list shows a toast, and an empty
     * list changes the adapter without touching the URL. Ids other than 1 and 2 do nothing.
     */
    public void resetClarityResources(int clarityId, ClarityAdapter.GetVideoUrlCallBack callBack) {
        switch (clarityId) {
            // Id 1 gets the URL asynchronously through the adapter and only when the list is
            // non-empty and a callback is given; without a callback nothing plays.
            case 1: {
                List<Map<String, String>> ress = VideoMediasFilter.getBroadcastResource(videoInfo.getChannelInfo(), clarityId);
                if (ress != null) {
                    videoInfo.setClarityAdapter(ress);
                    // The size check comes before the URL request, so an empty resource list never
                    // asks the adapter for a URL.
                    if (ress.size() > 0 &&
                            callBack != null) {
                        videoInfo.getClarityAdapter().getVideoUrl(this, callBack);
                    }
                } else {
                    Toast.makeText(this, "抱歉，暂无此资源", Toast.LENGTH_LONG).show();
                }
                break;
            }

            // Id 2 takes the adapter's URL at once and gives no callback, so the caller must start
            // playback itself.
            case 2: {
                List<Map<String, String>> ress = VideoMediasFilter.getBroadcastResource(videoInfo.getChannelInfo(), clarityId);
                if (ress != null) {
                    videoInfo.setClarityAdapter(ress);
                    if (ress.size() > 0) {
                        videoInfo.setUrl(videoInfo.getClarityAdapter().getVideoUrl());
                    }
                } else {
                    Toast.makeText(this, "抱歉，暂无此资源", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * A null URL is ignored. Otherwise the placeholder is shown first, then the image is requested
     * at half the screen width: 540 px on a 1080 px screen.
     */
    public void loadVideoPoster(String imgUrl) {
        if (imgUrl != null) {
            videoPoster.setImageResource(R.drawable.img_nodata_loading_small);
            // The request uses the resized URL, so the loaded callback can compare against it.
            final String url = Public._addParamsToImageUrl(imgUrl, (Public.getScreenWidthPixels(this) / 2), 0);

            asyncImage.loadImage(url, new QLAsyncImage.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap bitmap, String imageUrl) {
                    if (bitmap != null) {
                        videoPoster.setImageBitmap(bitmap);
                    } else {
                        // On a failed type 4 load whose returned URL differs from the requested
                        // one, the screenshot URL is cleared and the channel logo is tried; any
                        // other failure leaves the placeholder.
                        if (4 == videoInfo.getVideoType() && !url.equals(imageUrl)) {
                            videoInfo.getChannelInfo().setScreenshotURL("");
                            loadVideoPoster(videoInfo.getChannelInfo().getChannelLogo());
                        } else {
                            videoPoster.setImageResource(R.drawable.img_nodata_loading_small);
                        }
                    }
                }
            });
        }
    }

    public VideoInfo getVideoInfo() {
        return this.videoInfo;
    }

    public QLAsyncImage getAsyncImage() {
        return asyncImage;
    }

    public VideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    public boolean isMultiScreen() {
        return multiScreen;
    }

    /**
     * While true, onPause leaves playback running; result code 1 in onActivityResult clears it.
     */
    public void setCommentMode(boolean value) {
        commentMode = value;
    }

    /**
     * 手动锁屏，忽略横竖屏
     */
    public void lockScreen(boolean lock) {
        // A lock also turns off brightness, volume and seek gestures, because onScroll checks
        // isLock() first.
        if (lock) {
            directionSensor.setState(DirectionSensor.STATE.LOCK);
        } else {
            directionSensor.setState(DirectionSensor.STATE.NORMAL);
        }
    }

    /**
     * Android触屏事件使用SimpleOnGestureListener处理 onDown，在按下状态
     * onScroll和onFling只会在类名所表述的状态之后执行，当按下时发生了滑动， 移动距离的参数distanceX和distanceY是滑动中的移动之后的距离； 但是当滑动后，手指离开了你仅仅会触发onFling函数
     */
    private class MediaGestureListener extends GestureDetector.SimpleOnGestureListener {
        public static final int ADJUST_NO = 0;
        public static final int ADJUST_BRIGHTNESS = 1;
        public static final int ADJUST_VOLUME = 2;
        public static final int ADJUST_PROGRESS_RATE = 3;

        private int adjust = ADJUST_NO; // 区别手势类型

        /**
         * Set by the first progress scroll and cleared on lift; while set, later scrolls add to
         * movedSeconds instead of taking a new snapshot.
         */
        private boolean touchUp;
        private PointF move = new PointF();
        /**
         * Not a percentage: holds the pixel height of the video area, used to scale vertical
         * slides.
         */
        private float percent;

        // seekTo用
        private long movedSeconds;
        /**
         * Units depend on the path: seconds for ordinary playback and rewind mode, epoch
         * milliseconds for the other type 4 modes.
         */
        private long beginSeconds;
        private long endSeconds;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Only a portrait double tap with an active player goes to landscape; in landscape a
            // double tap does nothing.
            if (videoPlayerPortrait.getVisibility() == View.VISIBLE) { // 竖屏
                if (videoPlayer.isActivity()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
            return true;
        }

        // 单击切换进度条的显示和隐藏
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // The confirmed tap carries the original down event, so the ACTION_DOWN check passes
            // for real taps; with no active player, taps are ignored.
            if (event.getAction() == MotionEvent.ACTION_DOWN && videoPlayer.isActivity()) {
                if (videoPlayerPortrait.getVisibility() == View.VISIBLE) { // 竖屏
                    if (videoPlayerPortrait.isShowSeekBar()) {
                        videoPlayerPortrait.hideSeekBar(false);
                    } else {
                        videoPlayerPortrait.showSeekBar(true);
                    }
                } else {
                    if (videoPlayerLandscape.isShowSeekBar()) {
                        videoPlayerLandscape.hideSeekBar(false);
                    } else {
                        videoPlayerLandscape.showSeekBar(true);
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Gestures run only with an active player and an unlocked orientation. The first
            // scroll decides the mode for the whole drag.
            if (videoPlayer.isActivity() && !directionSensor.isLock()) {
                // adjust stays fixed until the touch listener resets it on lift, so a drag that
                // turns from vertical to horizontal keeps its first mode.
                if (adjust == ADJUST_NO) {
                    int playerWidth;
                    if (videoPlayerPortrait.getVisibility() == View.VISIBLE) { // 竖屏
                        playerWidth = videoPlayer.getScreenWidth() / 2;
                        percent = videoPlayer.getSurfaceHeightAtPortrait();
                    } else {
                        playerWidth = videoPlayer.getScreenHeight() / 2;
                        percent = videoPlayer.getScreenWidth();
                    }
                    // Mostly vertical motion adjusts brightness on the left half and volume on the
                    // right; horizontal or equal motion seeks. In portrait on a 1080 px screen, a
                    // start at x = 400 is brightness.
                    if (Math.abs(distanceX) < Math.abs(distanceY)) { // 屏幕左侧控制亮度，屏幕右侧控制声音
                        if (e1.getX() < playerWidth) {
                            adjust = ADJUST_BRIGHTNESS;
                        } else {
                            adjust = ADJUST_VOLUME;
                        }
                    } else {
                        adjust = ADJUST_PROGRESS_RATE;
                    }
                }

                // Deltas use move, which is updated after every scroll, so each call applies only
                // the change since the previous one.
                if (ADJUST_BRIGHTNESS == adjust) {
                    // Dragging up gives a positive delta: 60 px up on a 600 px area adds 0.1
                    // brightness.
                    onBrightnessSlide((move.y - e2.getY()) / percent);
                } else if (ADJUST_VOLUME == adjust) {
                    // The area height is split into 25 steps: on 600 px, 24 px is one volume unit,
                    // so 60 px up adds 2.5.
                    onVolumeSlide((move.y - e2.getY()) / (percent / 25));
                } else if (ADJUST_PROGRESS_RATE == adjust) {
                    if (videoInfo.getVideoType() == 4) {
                        // Horizontal seeking on type 4 needs replay flag 1; without it, horizontal
                        // drags on a channel do nothing.
                        if (1 == videoInfo.getChannelInfo().getReplayFlag()) { // 频道支持时移播放
                            if (LiveProgramsData.LiveModel.rewind == videoInfo.getLiveProgramsData().getLiveModel()) {
                                if (!touchUp) {
                                    // The first scroll takes a snapshot: the range is the
                                    // program's begin to begin plus duration, and the start point
                                    // is the current offset within it.
                                    beginSeconds = videoInfo.getLiveProgramsData().getBeginSecond();
                                    endSeconds = beginSeconds + videoInfo.getLiveProgramsData().getDuration();
                                    movedSeconds = beginSeconds + videoInfo.getLiveProgramsData().getCurrentSecond();
                                }
                                touchUp = true;
                                // 0.6 seconds per pixel: a 100 px drag to the right moves the
                                // target 60 s later.
                                movedSeconds += (long) ((e2.getX() - move.x) * 0.6); // 0.6 控制seek移动速度

                                // The target is clamped to the program range, so dragging past
                                // either end holds at that end.
                                if (movedSeconds < beginSeconds) {
                                    movedSeconds = beginSeconds;
                                } else if (movedSeconds > endSeconds) {
                                    movedSeconds = endSeconds;
                                }

                                long second = movedSeconds;
                                // Values past 86400 seconds wrap once for display: 90000 shows as
                                // 01:00:00.
                                if (second > 86400) {
                                    second = second - 86400;
                                }
                                if (videoPlayerPortrait.getVisibility() == View.VISIBLE) { // 竖屏
                                    videoPlayerPortrait.setSeekTime(String.format("%02d", second / 3600) + ":" + String.format("%02d", (second % 3600) / 60) + ":"
                                            + String.format("%02d", second % 60));
                                } else {
                                    videoPlayerLandscape.setSeekTime(String.format("%02d", second / 3600) + ":" + String.format("%02d", (second % 3600) / 60) + ":"
                                            + String.format("%02d", second % 60));
                                }
                            } else {
                                // Other type 4 modes seek within the last 30 minutes, counted in
                                // epoch milliseconds up to the current clock.
                                if (!touchUp) {
                                    // In live mode the start point is the window end; otherwise it
                                    // is the window start plus the current offset, converted from
                                    // seconds to ms.
                                    endSeconds = Public.currentTimeMillis();
                                    beginSeconds = endSeconds - 1800000L; // 截取30分钟的seekto范围
                                    // Only live mode starts at the end; every other mode starts
                                    // from the saved offset.
                                    if (LiveProgramsData.LiveModel.live == videoInfo.getLiveProgramsData().getLiveModel()) {
                                        movedSeconds = endSeconds;
                                    } else {
                                        movedSeconds = beginSeconds + videoInfo.getLiveProgramsData().getCurrentSecond() * 1000;
                                    }
                                }
                                touchUp = true;
                                // 600 ms per pixel matches the 0.6 s rate: 100 px moves the target
                                // by 60000 ms.
                                movedSeconds += (long) ((e2.getX() - move.x) * 600);

                                if (movedSeconds < beginSeconds) {
                                    movedSeconds = beginSeconds;
                                } else if (movedSeconds > endSeconds) {
                                    movedSeconds = endSeconds;
                                }

                                if (videoPlayerPortrait.getVisibility() == View.VISIBLE) { // 竖屏
                                    videoPlayerPortrait.setSeekTime(Public.formatterTime1.format(new Date(movedSeconds)));
                                } else {
                                    videoPlayerLandscape.setSeekTime(Public.formatterTime1.format(new Date(movedSeconds)));
                                }
                            }
                        }
                    } else {
                        // For ordinary playback the player's ms position and duration are turned
                        // into whole seconds on the first scroll only.
                        if (!touchUp) {
                            movedSeconds = videoPlayer.getCurrentPosition() / 1000L;
                            endSeconds = videoPlayer.getDuration() / 1000L;
                        }
                        touchUp = true;
                        // The target is clamped between 0 and the duration; a duration of 0 pins
                        // every drag to 0.
                        movedSeconds += (long) ((e2.getX() - move.x) * 0.6); // 0.6 控制seek移动速度
                        if (movedSeconds < 0) {
                            movedSeconds = 0;
                        } else if (movedSeconds > endSeconds) {
                            movedSeconds = endSeconds;
                        }

                        if (videoPlayerPortrait.getVisibility() == View.VISIBLE) { // 竖屏
                            // movedSeconds goes back to ms for display, the unit generateTime is
                            // given.
                            videoPlayerPortrait.setSeekTime(QLStringUtils.generateTime(movedSeconds * 1000));
                        } else {
                            videoPlayerLandscape.setSeekTime(QLStringUtils.generateTime(movedSeconds * 1000));
                        }
                    }
                }
                // move becomes the latest point, so the next scroll's delta is incremental rather
                // than measured from the drag start.
                move.x = e2.getX();
                move.y = e2.getY();
                // Returns the superclass result, false by default, so the touch listener goes on
                // to its own DOWN/UP handling.
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    // 调节音量
    private void onVolumeSlide(float percent) {
        // 显示音量条
        if (View.INVISIBLE == mVolumeBrightnessLayout.getVisibility()) {
            // A hidden overlay marks the start of a volume slide: the player's volume state is
            // refreshed and the volume icon shown before the first change.
            videoPlayer.setVolume();
            mOperationBg.setImageResource(R.drawable.video_volumn_bg);
            mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        }

        // The new volume is current plus delta, clamped between 0 and the maximum; slides add up
        // across scroll calls.
        float volume = videoPlayer.getVolume() + percent;
        if (volume > videoPlayer.getMaxVolume()) {
            volume = videoPlayer.getMaxVolume();
        } else if (volume < 0) {
            volume = 0;
        }
        videoPlayer.setVolume(volume);

        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        // The bar width is proportional: a full width of 300 px, maximum 15 and volume 6 give 120
        // px.
        lp.width = (int) (operationFull.getLayoutParams().width * volume / videoPlayer.getMaxVolume());
        mOperationPercent.setLayoutParams(lp);
    }

    // 调节亮度
    private void onBrightnessSlide(float percent) {
        // 显示亮度条
        if (View.INVISIBLE == mVolumeBrightnessLayout.getVisibility()) {
            // A slide starts from the window's own brightness. A value at or below 0, such as the
            // default that follows the system setting, is replaced with 0.5.
            videoPlayer.setBrightness(getWindow().getAttributes().screenBrightness);
            if (videoPlayer.getBrightness() <= 0.00f) {
                videoPlayer.setBrightness(0.5f);
            }
            mOperationBg.setImageResource(R.drawable.video_brightness_bg);
            mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        }

        // Brightness is clamped between 0.01 and 1.0 and then written back to the window, which
        // applies it to this activity only.
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        lpa.screenBrightness = videoPlayer.getBrightness() + percent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        videoPlayer.setBrightness(lpa.screenBrightness);
        getWindow().setAttributes(lpa);

        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        // The bar width is full width times brightness: 300 px at 0.4 gives 120 px.
        lp.width = (int) (operationFull.getLayoutParams().width * lpa.screenBrightness);
        mOperationPercent.setLayoutParams(lp);
    }

    /**
     * Runs on the main thread's looper. Message 3 is the progress loop started by onPlay, and
     * message 4 is the delayed retry queued by the error listener.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // 进度条更新
                case 3:
                    // The bar updates only once the player is prepared, but the loop keeps
                    // rescheduling while advance is true, so it starts updating as soon as
                    // preparing ends.
                    if (videoPlayer.isPrepared(false)) {
                        if (videoPlayerPortrait.getVisibility() == View.VISIBLE) {
                            videoPlayerPortrait.setProgress();
                        } else {
                            videoPlayerLandscape.setProgress();
                        }
                    }

                    // The next update is scheduled 500 ms ahead, giving about two updates a second
                    // while playing.
                    if (advance) {
                        sendEmptyMessageDelayed(3, 500);
                    }
                    break;

                case 4: // 视频播放出错
                    // A retry resets without the listener, skipping the poster and panel reset,
                    // then plays again; success clears errorCount in onPrepared.
                    videoPlayer.onReset(false); // 释放资源再重新播放
                    videoPlayer.onPlay();
                    break;
            }
        }
    };

    /**
     * Only the two buffering codes are handled; other info codes are ignored, and false is
     * returned for every code.
     */
    private final VitamioMediaPlayer.OnInfoListener onInfoListener = new VitamioMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(VitamioMediaPlayer player, int arg1, int arg2) {
            switch (arg1) {
                case 701: // 开始缓冲
                    videoLoadingPanel.setVisibility(View.VISIBLE);
                    break;

                case 702: // 缓冲结束
                    videoLoadingPanel.setVisibility(View.INVISIBLE);
                    break;
            }
            return false;
        }
    };

    /**
     * Runs once the source is ready: it resets the error count, resumes from the saved record,
     * sizes the surface by orientation now that the video size is known, unlocks rotation, then
     * starts.
     */
    private final VitamioMediaPlayer.OnPreparedListener onPreparedListener = new VitamioMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(VitamioMediaPlayer player) {
            // Resetting here gives a later failure a fresh set of five retries.
            errorCount = 0;

            // 恢复观看进度
            long progress = videoInfo.getPlayRecord();
            // A saved position of 0 means start from the beginning; any other value is passed
            // straight to seekTo before start.
            if (progress != 0L) {
                player.seekTo(progress);
                Toast.makeText(VideoPlayerActivity.this, "恢复到上次播放位置！", Toast.LENGTH_LONG).show();
            }

            // setLayout runs here because the earlier layouts could not know the video dimensions.
            if (videoPlayerPortrait.getVisibility() == View.VISIBLE) { // 竖屏
                setLayout(1);
                videoPlayerPortrait.showSeekBar(true);
            } else {
                setLayout(13);
                videoPlayerLandscape.showSeekBar(true);
            }

            // Rotation is unlocked only after prepare, so it cannot change orientation while the
            // first frame is still loading.
            directionSensor.setState(DirectionSensor.STATE.NORMAL);
            player.start();
        }
    };

    private final VitamioMediaPlayer.OnCompletionListener onCompletionListener = new VitamioMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(VitamioMediaPlayer player) {
            // Completion is skipped when the player reports an error state, so an error-driven
            // stop is not recorded as watched.
            if (!videoPlayer.isError(false)) {
                // Type 4 ends the replay and goes on without a play record; other types are marked
                // complete.
                if (videoInfo.getVideoType() == 4) {
                    videoInfo.getLiveProgramsData().endReplay();
                } else {
                    // 记录播放完毕
                    PlayRecordInfo playRecord = videoInfo.getPlayRecordInfo();
                    playRecord.setWatchTime(Public.currentTimeMillis());
                    playRecord.setComplete(true);

                    switch (videoInfo.getVideoType()) {
                        case 3:
                        case 115:
                            AlbumItem album = videoInfo.getSeriesData().getPlayingAlbumItem();
                            playRecord.setPoster(album.getCover());
                            playRecord.setSeriesName(album.getName());
                            playRecord.setSeriesIndex(videoInfo.getSeriesData().getPlayingPosition());
                    }

                    PlayRecordManager.getInstance().save(playRecord);

                    // Landscape is left first, then rotation is locked, so the finished screen
                    // settles in portrait.
                    if (videoPlayerLandscape.getVisibility() == View.VISIBLE) {
                        videoPlayer.onScreen(); // 退出全屏
                    }
                    // After the reset with the listener flag, onReset restores the poster and
                    // panels, and the start button lets the user play again.
                    directionSensor.setState(DirectionSensor.STATE.LOCK);
                    videoPlayer.onReset(true); // 清除资源
                    btnStart.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private final VitamioMediaPlayer.OnErrorListener onErrorListener = new VitamioMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(VitamioMediaPlayer player, int what, int extra) {
            // Retries up to five times, each queued one second later as message 4. With errors 1
            // to 5 it retries; the sixth gives up.
            if (errorCount < 5) {
                errorCount++;
                Log.i("信息", "尝试播放次数：" + errorCount);
                handler.sendEmptyMessageDelayed(4, 1000); // 播放出错
            } else {
                // Giving up resets the counter, so a manual restart gets five retries again; the
                // reset clears the player and the start button is shown.
                errorCount = 0;
                Toast.makeText(VideoPlayerActivity.this, "这个节目暂时无法播放！", Toast.LENGTH_LONG).show();
                btnStart.setVisibility(View.VISIBLE);
                videoPlayer.onReset(true); // 清除资源
                btnStart.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };
}
