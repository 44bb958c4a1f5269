/*
 * Hosts landscape playback. It creates a VideoPlayer whose play and pause callbacks start and stop
 * a 500 ms progress loop and swap the play button icon, and whose screen callback switches the
 * screen and finishes the activity. The SurfaceView is sized to the screen width at the video's
 * aspect ratio. When its surface is created, the player is attached to it and resumes unless the
 * user paused it; if it is paused, the current frame is drawn instead. The overlay controller and
 * a gesture listener are built after the player, and touches on the screen parent go to the
 * gesture listener.
 */
package smc.ng.player.concise;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import smc.ng.fristvideo.R;
import smc.ng.player.VideoPlayer;
import smc.ng.player.VitamioMediaPlayer;

/**
 * 横屏播放器
 */
public class VideoPlayerLandscapeConciseActivity extends Activity {
	
	/**
	 * Intent extra key holding the title shown in the top bar.
	 */
	public static final String VIDEO_NAME = "video_name";
	
	private VideoPlayer videoPlayer;
	
	private View screenParent;
	private SurfaceView screen;
	
	private VideoPlayerLandscape videoPlayerLandscape;
	private MediaGestureListener mediaGestureListener;
	
	/**
	 * Set true while playing; the ADVANCE loop reposts itself only while it stays true.
	 */
	private boolean advance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player_landscape_concise);
		videoPlayer = new VideoPlayer(this, new VideoPlayer.OnVideoPlayerListener() {
			
			@Override
			public void onSetDataSource(VitamioMediaPlayer mp) {}
			
			@Override
			public void onSwitchScreen(VitamioMediaPlayer mp) {
				// Reattached on each screen switch so the end of the video leaves landscape
				// through onScreen.
				if(mp != null)
					mp.setOnCompletionListener(onCompletionListener);
			}
			
			@Override
			public void onRelease() {}
			
			@Override
			public void onPlay() {
				// The flag is set before the first ADVANCE so that message schedules the next one.
				advance = true;
				handler.sendEmptyMessage(ADVANCE);
				videoPlayerLandscape.getBtnPlay().setImageResource(R.drawable.selector_video_player_pause);
			}
			
			@Override
			public void onPause() {
				advance = false;
				handler.removeMessages(ADVANCE);
				videoPlayerLandscape.getBtnPlay().setImageResource(R.drawable.selector_video_player_play);
			}
			
			@Override
			public void onListen() {}
			
			@Override
			public void onCreate(VitamioMediaPlayer mp) {}
			
			@Override
			public void onBarrage() {}
			
			@Override
			public void onScreen() {
				// Switches the player back before finishing, so playback is handed over rather
				// than dropped.
				videoPlayer.switchScreen();
				finish();
			}
			
			@Override
			public void onReleaseBefore() {}
			
			@Override
			public void onReset() {}
			
		});
		screenParent = findViewById(R.id.screen_parent);
		screen = (SurfaceView) findViewById(R.id.screen);
		screen.getHolder().setFormat(PixelFormat.RGBA_8888);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) screen.getLayoutParams();
		// Height is the screen width times height/width: a 1920 screen width and a 1280×720 video
		// give 1080.
		lp.height = (int) (videoPlayer.getScreenWidth() * (videoPlayer.getVideoHeight() * 1.0 / videoPlayer.getVideoWidth()));
		screen.getHolder().setFixedSize(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
		screen.getHolder().addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				videoPlayer.onSwitchScreen(); // 切换屏幕
				if(videoPlayer.isActivity()) {
					videoPlayer.setDisplay(holder); // 设置显示器
					// Resumes only if the user did not pause; a paused video gets its current
					// frame painted onto the surface so it is not blank.
					if(videoPlayer.isActivity() && !videoPlayer.isUserPause()) // 未被用户暂停则继续播放
						videoPlayer.onPlay(); // 播放
					if(videoPlayer.isPause()) { // 判断是否已经暂停
						Canvas canvas = holder.lockCanvas(); // 刷新画面
						canvas.drawBitmap(videoPlayer.getCurrentFrame(), screen.getLeft(), screen.getTop(), new Paint());
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
		});
		
		TextView seekTime = (TextView) findViewById(R.id.seek_time);
		videoPlayerLandscape = new VideoPlayerLandscape(videoPlayer, findViewById(R.id.video_player_landscape), seekTime);
		videoPlayerLandscape.setVideoName(getIntent().getStringExtra(VIDEO_NAME));
		// The bars start visible and hide 3 seconds after opening.
		videoPlayerLandscape.hideSeekBar(true);
		mediaGestureListener = new MediaGestureListener(this, videoPlayer, null, videoPlayerLandscape, seekTime);
		screenParent.setOnTouchListener(mediaGestureListener.getOnTouchListener());
	}
	
	@Override
	protected void onPause() {
		// Pausing here fires the onPause callback, which also stops the progress loop.
		if(videoPlayer.isPlaying())
			videoPlayer.onPause();
		super.onPause();
	}
	
	/**
	 * 键盘事件响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK: // 返回键，切换到竖版屏幕
				// The back key switches the screen, then falls through to the default back
				// handling.
				videoPlayer.switchScreen();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private static final int ADVANCE = 0x03;
	
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case ADVANCE:
					// Progress refreshes only once the player is prepared, but the loop keeps
					// ticking while advance is true.
					if(videoPlayer.isPrepared(false))
						videoPlayerLandscape.setProgress();
					if(advance)
						sendEmptyMessageDelayed(ADVANCE, 500);
					break;
			}
		}
	};
	
	private VitamioMediaPlayer.OnCompletionListener onCompletionListener = new VitamioMediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(VitamioMediaPlayer mp) {
			// Finishing the video leaves landscape by the same path as the back button.
			videoPlayer.onScreen();
		}
	};
	
}
