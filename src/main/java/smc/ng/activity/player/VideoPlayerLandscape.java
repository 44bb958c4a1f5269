/*
 * Drives the landscape overlay of the video player, wiring a top bar, a bottom bar with its seek
 * bar, barrage-edit and lock-screen buttons, and a right-side slide panel onto the given view.
 * Showing and hiding controls goes through a Handler: message 1 animates them in, message 2
 * animates them out, and a message 2 delayed by 3000 ms acts as the auto-hide timer. One shared
 * animation listener sets each view's final visibility when its fade ends, and tracks the slide
 * panel's motion through `animing` and the SlidePanelListener. The activity pushes playback state
 * in through replay and setProgress, which map position onto the seek bar differently for
 * on-demand and live-program models. While `lockedScreen` is set, controls are not shown and back
 * does not call onScreen.
 */
package smc.ng.activity.player;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ng.custom.util.QLStringUtils;
import com.ng.custom.view.animation.AnimationAdapter;

import java.util.Date;

import smc.ng.activity.player.data.LiveProgramsData;
import smc.ng.activity.player.data.VideoInfo;
import smc.ng.activity.player.landscape.BottomBar;
import smc.ng.activity.player.landscape.TopBar;
import smc.ng.data.Public;
import smc.ng.fristvideo.R;
import smc.ng.player.VideoPlayer;

public class VideoPlayerLandscape {

    private VideoPlayerActivity activity;
    private VideoPlayer videoPlayer;
    private View view;

    private TextView seekTime;
    private TopBar topBar;
    private BottomBar bottomBar;
    private SeekBar videoSeekBar;
    private View slidePanel;
    private View slidePanelColse;
    private RelativeLayout slidePanelContent;

    private View btnBarrageEdit;
    private ImageView btnLockScreen;

    /**
     * Toggled only by the lock button; while true, message 1 shows nothing and onKeyBack skips
     * videoPlayer.onScreen.
     */
    private boolean lockedScreen;

    /**
     * Replaced on every slidePanel call; the animation adapter calls it unguarded, so slidePanel
     * must run before either slide animation plays.
     */
    private SlidePanelListener slidePanelListener;
    /**
     * True from start to end of either slide animation; onKeyBack will not start a close while it
     * is set.
     */
    private boolean animing;

    public interface SlidePanelListener {
        void slide(boolean animing);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_barrage_edit: {
                Intent intent = new Intent(activity, BarrageEditActivity.class);
                // The current barrage draft is handed to the editor, which is started with request
                // code 1.
                intent.putExtra("draft", videoPlayer.getBarrageDraft());
                activity.startActivityForResult(intent, 1);
                activity.overridePendingTransition(R.anim.alpha_in, 0);
                break;
            }
            case R.id.btn_lock_screen:
                // The icon is chosen from the state before the toggle, so it ends up matching the
                // new state: unlocking shows the unlock icon.
                if (lockedScreen) {
                    btnLockScreen.setImageResource(R.drawable.selector_video_player_screen_unlock);
                } else {
                    btnLockScreen.setImageResource(R.drawable.selector_video_player_screen_locked);
                }
                lockedScreen = !lockedScreen;
                activity.lockScreen(lockedScreen);
                // Locking hides the controls at once; unlocking shows them and starts the 3 s
                // auto-hide.
                if (lockedScreen) {
                    hideSeekBar(false);
                } else {
                    showSeekBar(true);
                }
                break;
            case R.id.slide_panel_colse:
                // Disabled until slidePanelOut ends, where the adapter re-enables it, so repeated
                // taps cannot restart the slide-out.
                slidePanelColse.setEnabled(false);
                slidePanel.startAnimation(slidePanelOut);
                break;
            }
        }
    };

    /**
     * Handler() binds to the Looper of the thread that builds this object, so both messages run
     * there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // Message 1 shows controls only when unlocked and the bottom bar is not already
                // visible.
                if (!lockedScreen && !isShowSeekBar()) {
                    // The barrage button is faded only for video types other than 4 with barrage
                    // turned on.
                    if (activity.getVideoInfo().getVideoType() != 4 && videoPlayer.isBarrage()) {
                        btnBarrageEdit.startAnimation(btnBarrageEditIn);
                    }
                    btnLockScreen.startAnimation(btnLockScreenIn);
                    topBar.startAnimation(false);
                    bottomBar.startAnimation(false);
                }
                break;
            case 2:
                // Message 2 hides only while playing, visible and with the bottom bar hideable, so
                // a paused video keeps its controls on screen.
                if (videoPlayer.isPlaying() && isShowSeekBar() && bottomBar.isHideable()) {
                    if (activity.getVideoInfo().getVideoType() != 4 && videoPlayer.isBarrage()) {
                        btnBarrageEdit.startAnimation(btnBarrageEditOut);
                    }
                    // While locked the lock button stays visible so the user can still unlock.
                    if (!lockedScreen) {
                        btnLockScreen.startAnimation(btnLockScreenOut);
                    }
                    topBar.startAnimation(true);
                    bottomBar.startAnimation(true);
                }
                break;
            }
        }
    };

    public VideoPlayerLandscape(VideoPlayerActivity activity, View view) {
        this.activity = activity;
        this.view = view;
        this.videoPlayer = activity.getVideoPlayer();
        initView();
    }

    private void initView() {
        seekTime = (TextView) view.findViewById(R.id.seek_time);
        // Both bars receive this object as well as the activity so they can call back into it.
        topBar = new TopBar(activity, this, view);
        bottomBar = new BottomBar(activity, this, view);
        videoSeekBar = bottomBar.getVideoSeekBar();
        slidePanel = view.findViewById(R.id.slide_panel);
        slidePanelColse = view.findViewById(R.id.slide_panel_colse);
        slidePanelColse.setOnClickListener(onClickListener);
        slidePanelContent = (RelativeLayout) view.findViewById(R.id.slide_panel_content);
        view.findViewById(R.id.right_bar).setPadding(0, 0, 20, 0);
        btnBarrageEdit = view.findViewById(R.id.btn_barrage_edit);
        btnBarrageEdit.setOnClickListener(onClickListener);
        btnLockScreen = (ImageView) view.findViewById(R.id.btn_lock_screen);
        btnLockScreen.setOnClickListener(onClickListener);
        initAnim();
    }

    private Animation btnBarrageEditIn;
    private Animation btnBarrageEditOut;
    private Animation btnLockScreenIn;
    private Animation btnLockScreenOut;
    private Animation slidePanelIn;
    private Animation slidePanelOut;

    private void initAnim() {
        btnBarrageEditIn = AnimationUtils.loadAnimation(activity, R.anim.alpha_in);
        // All six animations share one adapter, which tells them apart by identity.
        btnBarrageEditIn.setAnimationListener(animAdapter);
        btnBarrageEditOut = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
        btnBarrageEditOut.setAnimationListener(animAdapter);
        btnLockScreenIn = AnimationUtils.loadAnimation(activity, R.anim.alpha_in);
        btnLockScreenIn.setAnimationListener(animAdapter);
        btnLockScreenOut = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
        btnLockScreenOut.setAnimationListener(animAdapter);
        slidePanelIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
        slidePanelIn.setAnimationListener(animAdapter);
        slidePanelOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
        slidePanelOut.setAnimationListener(animAdapter);
    }

    private AnimationAdapter animAdapter = new AnimationAdapter() {

        @Override
        public void onAnimationStart(Animation animation) {
            // Sliding in hides the bars at once and reports motion to the listener; sliding out
            // only reports motion.
            if (animation == slidePanelIn) {
                animing = true;
                hideSeekBar(false);
                slidePanelListener.slide(true);
            } else if (animation == slidePanelOut) {
                animing = true;
                slidePanelListener.slide(true);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Fades change visibility only when they end, so a view keeps its prior visibility
            // during the fade.
            if (animation == btnBarrageEditIn) {
                btnBarrageEdit.setVisibility(View.VISIBLE);
            } else if (animation == btnBarrageEditOut) {
                btnBarrageEdit.setVisibility(View.INVISIBLE);
            } else if (animation == btnLockScreenIn) {
                btnLockScreen.setVisibility(View.VISIBLE);
            } else if (animation == btnLockScreenOut) {
                btnLockScreen.setVisibility(View.INVISIBLE);
            } else if (animation == slidePanelIn) {
                slidePanel.setVisibility(View.VISIBLE);
                ((View) slidePanelContent.getTag()).setEnabled(true);
                animing = false;
                slidePanelListener.slide(false);
            } else if (animation == slidePanelOut) {
                slidePanel.setVisibility(View.INVISIBLE);
                slidePanelColse.setEnabled(true);
                animing = false;
                slidePanelListener.slide(false);
            }
        }
    };

    /**
     * A null panel just stores the listener. The same panel already shown is slid in again without
     * re-adding. Otherwise the content is replaced, the button stored as its tag, and the slide-in
     * waits for a layout pass with non-zero height so it runs on a measured panel.
     */
    public void slidePanel(View panel, final View button, SlidePanelListener l) {
        this.slidePanelListener = l;
        if (panel == null) {
            return;
        }
        if (slidePanelContent.getChildAt(0) == panel) {
            slidePanel.startAnimation(slidePanelIn);
            return;
        }
        slidePanelContent.removeAllViews();
        slidePanelContent.setTag(button);
        slidePanelContent.addView(panel);
        slidePanelContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (slidePanelContent.getHeight() > 0) {
                    // Removed at once so the slide-in fires only once per added panel.
                    slidePanelContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    slidePanel.startAnimation(slidePanelIn);
                }
            }
        });
    }

    /**
     * Clears progress, then closes the slide panel or hides the bars.
     */
    public void reset() {
        videoSeekBar.setProgress(0);
        hideSeekBar();
    }

    public void resetData(VideoInfo info) {
        topBar.updateVideoInfo(info.getVideoType());
        bottomBar.updateVideoInfo(info);
        // Progress is cleared only for types other than 4 and only when not already zero.
        if (activity.getVideoInfo().getVideoType() != 4 && videoSeekBar.getProgress() != 0) {
            videoSeekBar.setProgress(0);
        }
    }

    /**
     * With the live model the seek bar spans 1800 when replay is allowed, or is hidden at zero
     * when not; other models enable it with 1800 for fast_rewind or the given duration, and each
     * branch sets a fixed time label.
     */
    public void replay(int duration) {
        if (LiveProgramsData.LiveModel.live == activity.getVideoInfo().getLiveProgramsData().getLiveModel()) {
            if (activity.getVideoInfo().getChannelInfo().getReplayFlag() != 0) {
                videoSeekBar.setEnabled(true);
                if (videoSeekBar.getVisibility() != View.VISIBLE) {
                    videoSeekBar.setVisibility(View.VISIBLE);
                }
                // setProgress treats this maximum as seconds, subtracting max * 1000 ms from the
                // current time.
                videoSeekBar.setMax(1800);
            } else {
                if (videoSeekBar.getVisibility() == View.VISIBLE) {
                    videoSeekBar.setVisibility(View.INVISIBLE);
                }
                videoSeekBar.setProgress(0);
            }
            bottomBar.setVideoTime("直播中");
        } else {
            videoSeekBar.setEnabled(true);
            if (LiveProgramsData.LiveModel.fast_rewind == activity.getVideoInfo().getLiveProgramsData().getLiveModel()) {
                videoSeekBar.setMax(1800);
            } else {
                videoSeekBar.setMax(duration);
            }
            bottomBar.setVideoTime("回看中");
        }
    }

    public void setProgress() {
        if (!videoPlayer.isUserSeeking() && videoSeekBar.isEnabled()) {
            if (activity.getVideoInfo().getVideoType() != 4) {
                // Scales position to parts per thousand: 30000 of 120000 gives 0.25 * 1000 = 250.
                int progress = (int) (((videoPlayer.getCurrentPosition() * 1.0 / videoPlayer.getDuration()) * 1000));
                videoSeekBar.setProgress(progress);
                bottomBar.setVideoTime(
                        QLStringUtils.generateTime(videoPlayer.getCurrentPosition())
                                + "/"
                                + QLStringUtils.generateTime(videoPlayer.getDuration()));
            } else {
                // For rewind, progress is the current second and the label adds its time.
                if (LiveProgramsData.LiveModel.rewind == activity.getVideoInfo().getLiveProgramsData().getLiveModel()) {
                    LiveProgramsData data = activity.getVideoInfo().getLiveProgramsData();
                    videoSeekBar.setProgress(data.getCurrentSecond());
                    bottomBar.setVideoTime("回看中   " + data.getCurrentTime());
                } else if (LiveProgramsData.LiveModel.live == activity.getVideoInfo().getLiveProgramsData().getLiveModel()) {
                    // Live playback keeps the thumb pinned at the maximum.
                    if (videoSeekBar.getProgress() != videoSeekBar.getMax()) {
                        videoSeekBar.setProgress(videoSeekBar.getMax());
                    }
                } else {
                    /** 一进来是看上半个小时 */
                    int second = activity.getVideoInfo().getLiveProgramsData().getCurrentSecond();
                    // The shown clock time is now minus max seconds plus second: with max 1800 and
                    // second 600 it reads 1200 s, 20 minutes, before now.
                    bottomBar.setVideoTime("回看中   "
                            + Public.formatterTime1.format(new Date(Public.currentTimeMillis() - videoSeekBar.getMax() * 1000 + second * 1000)));
                    videoSeekBar.setProgress(second);
                }

            }
        }
    }

    /**
     * Removing pending hides first makes each call restart the 3 s timer; message 1 is sent only
     * if the bottom bar is hidden.
     */
    public void showSeekBar(boolean needTimer) {
        handler.removeMessages(2);
        if (bottomBar.getVisibility() != View.VISIBLE) {
            handler.sendEmptyMessage(1);
        }
        if (needTimer) {
            handler.sendEmptyMessageDelayed(2, 3000);
        }
    }

    /**
     * With a timer the hide comes 3 s later; without one it comes at once, but only if the bottom
     * bar is visible; message 2 still checks playback and hideability.
     */
    public void hideSeekBar(boolean needTimer) {
        handler.removeMessages(2);
        if (needTimer) {
            handler.sendEmptyMessageDelayed(2, 3000);
        } else if (bottomBar.getVisibility() == View.VISIBLE) {
            handler.sendEmptyMessage(2);
        }
    }

    /***
     * 底部播放控制栏 隐藏
     */
    public void hideSeekBar() {
        // Unlike message 2, this ignores playback state; an open slide panel takes priority and is
        // closed instead of the bars, and bottom-bar popups are dismissed in every case.
        if (slidePanel.getVisibility() == View.VISIBLE) {
            slidePanel.startAnimation(slidePanelOut);
        } else if (getVisibility() == View.VISIBLE) {
            if (isShowSeekBar()) {
                topBar.startAnimation(true);
                if (btnBarrageEdit.getVisibility() == View.VISIBLE) {
                    btnBarrageEdit.startAnimation(btnBarrageEditOut);
                }
                btnLockScreen.startAnimation(btnLockScreenOut);
                bottomBar.startAnimation(true);
            }
        }
        bottomBar.hidePopUp();
    }

    public boolean isShowSeekBar() {
        return bottomBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Back is offered to the bottom bar first; if not consumed, an open idle slide panel closes,
     * otherwise onScreen is called unless locked.
     */
    public void onKeyBack() {
        if (!bottomBar.onKeyBack()) {
            if (slidePanel.getVisibility() == View.VISIBLE && !animing) {
                slidePanel.startAnimation(slidePanelOut);
            } else {
                if (!lockedScreen) {
                    videoPlayer.onScreen();
                }
            }
        }
    }

    public void setSeekTime(String time) {
        // Null or empty text hides the label; the text is still set afterwards.
        if (TextUtils.isEmpty(time)) {
            seekTime.setVisibility(View.GONE);
        } else if (View.GONE == seekTime.getVisibility()) {
            seekTime.setVisibility(View.VISIBLE);
        }
        seekTime.setText(time);
    }

    public int getVisibility() {
        return view.getVisibility();
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    public ImageView getBtnPlay() {
        return bottomBar.getBtnPlay();
    }

    public TopBar getTopBar() {
        return topBar;
    }

    public BottomBar getBottomBar() {
        return bottomBar;
    }

    /**
     * Fades the barrage button in or out to match the player's current barrage flag.
     */
    public void animBarrageEdit() {
        if (videoPlayer.isBarrage()) {
            btnBarrageEdit.startAnimation(btnBarrageEditIn);
        } else {
            btnBarrageEdit.startAnimation(btnBarrageEditOut);
        }
    }

}
