/*
 * Records a short video in segments while the record button is held, encodes it, and shows a
 * preview before passing the output path to MediaSelfEditActivity. Pressing the button starts a
 * segment and a handler loop that refreshes the progress bar every 50 ms and finishes the
 * recording on its own at 10 seconds; releasing the button stops the segment. The next button and
 * the automatic limit both call stopRecord and then startEncoding. onEncodeComplete then swaps the
 * layout for the preview screen. Deleting the last segment takes two taps: the first marks it, the
 * second removes it.
 */
package smc.ng.activity.camera.ui.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.yixia.camera.MediaRecorderBase;
import com.yixia.camera.MediaRecorderNative;
import com.yixia.camera.VCamera;
import com.yixia.camera.model.MediaObject;

import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.fristvideo.R;

/**
 * 录制小视频
 */
public class MediaRecorderActivity extends Activity implements MediaRecorderBase.OnEncodeListener {

	/** 最短录制时长 */
	public static final int RECORD_TIME_MIN = 3 * 1000;
	/** 最长录制时长 */
	public static final int RECORD_TIME_MAX = 10 * 1000;

	/**
	 * Message code for the periodic progress refresh in handler.
	 */
	private final int HANDLE_INVALIDATE_PROGRESS = 0;

	private MediaRecorderBase mediaRecorder;
	private MediaObject mediaObject;

	private ProgressBar progressView;
	private ImageView recordController, recordDelete;
	private View titleNext;
	private View loadding;

	/** 录制完成后的预览 */
	private VideoView previewVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_recorder);

		findViewById(R.id.title_back).setOnClickListener(onClickListener);
		titleNext = findViewById(R.id.title_next);
		titleNext.setOnClickListener(onClickListener);
		findViewById(R.id.record_camera_switcher).setOnClickListener(onClickListener);

		progressView = (ProgressBar) findViewById(R.id.record_progress);
		// Progress is counted in milliseconds, so the bar's maximum equals the 10 000 ms limit.
		progressView.setMax(RECORD_TIME_MAX);

		recordDelete = (ImageView) findViewById(R.id.record_delete);
		recordDelete.setOnClickListener(onClickListener);

		recordController = (ImageView) findViewById(R.id.record_controller);
		recordController.setOnTouchListener(onRecordTouchListener);

		loadding = findViewById(R.id.loading);

		// 初始化录制
		String key = String.valueOf(System.currentTimeMillis());
		mediaRecorder = new MediaRecorderNative();
		mediaRecorder.setOnEncodeListener(this);
		// The current time in milliseconds names both the recording and its folder under the video
		// cache path, so each session gets its own folder.
		mediaObject = mediaRecorder.setOutputDirectory(key, VCamera.getVideoCachePath() + key);
		mediaRecorder.setSurfaceHolder(((SurfaceView) findViewById(R.id.record_preview)).getHolder());
		mediaRecorder.prepare();
	}

	@Override
	protected void onPause() {
		// Ends a held segment when the screen leaves the foreground, since the button's release
		// event may never arrive.
		stopRecord();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		handler.removeMessages(HANDLE_INVALIDATE_PROGRESS);
		// Pending refresh messages are removed before the recorder is released.
		mediaRecorder.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a segment is recording, every key is swallowed, including back.
		if (mediaRecorder.isRecording())
			return true;
		return super.onKeyDown(keyCode, event);
	}

	private View.OnTouchListener onRecordTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mediaObject.getDuration() >= RECORD_TIME_MAX) {
					Toast.makeText(MediaRecorderActivity.this, "已达到最长录制时长", Toast.LENGTH_SHORT).show();
					// Returning false stops the rest of this gesture from reaching the listener,
					// so no up event calls stopRecord.
					return false;
				}
				startRecord();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Cancel is handled like release, so a segment ends whenever the finger leaves the
				// button.
				stopRecord();
				break;
			}
			return true;
		}
	};

	private void startRecord() {
		// 取消待删除的标记
		MediaObject.MediaPart last = mediaObject.getCurrentPart();
		// Recording again cancels a pending first-tap delete mark on the last segment.
		if (last != null)
			last.remove = false;
		recordDelete.setSelected(false);

		// A null result means recording did not start, so the controls stay as they were and no
		// progress loop begins.
		if (mediaRecorder.startRecord() != null) {
			recordController.setImageResource(R.drawable.img_camera_record_controller_press);
			recordDelete.setVisibility(View.GONE);
			handler.sendEmptyMessage(HANDLE_INVALIDATE_PROGRESS);
		}
	}

	private void stopRecord() {
		if (mediaRecorder.isRecording()) {
			mediaRecorder.stopRecord();
			recordController.setImageResource(R.drawable.img_camera_record_controller_normal);
			recordDelete.setVisibility(View.VISIBLE);
		}
		// Always stops the refresh loop and redraws once, so the bar and buttons show the final
		// duration even if nothing was recording.
		handler.removeMessages(HANDLE_INVALIDATE_PROGRESS);
		invalidateProgress();
	}

	private void invalidateProgress() {
		int duration = mediaObject.getDuration();
		progressView.setProgress(duration);
		// Next appears from 3 000 ms on: 2 950 ms keeps it hidden, 3 000 ms shows it.
		titleNext.setVisibility(duration >= RECORD_TIME_MIN ? View.VISIBLE : View.INVISIBLE);
		// With no segments left there is nothing to delete.
		if (mediaObject.getMedaParts().isEmpty())
			recordDelete.setVisibility(View.GONE);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back:
			case R.id.title_left:
				finish();
				break;
			case R.id.record_camera_switcher:
				mediaRecorder.switchCamera();
				break;
			case R.id.record_delete:
				MediaObject.MediaPart part = mediaObject.getCurrentPart();
				if (part != null) {
					if (part.remove) {// 第二次点击删除最后一段
						mediaObject.removePart(part, true);
						recordDelete.setSelected(false);
						invalidateProgress();
					} else {// 第一次点击标记最后一段
						part.remove = true;
						recordDelete.setSelected(true);
					}
				}
				break;
			case R.id.title_next:
				// The message gives the minimum in seconds: 3000 / 1000 = 3.
				if (mediaObject.getDuration() < RECORD_TIME_MIN) {
					Toast.makeText(MediaRecorderActivity.this, "请录制最短" + RECORD_TIME_MIN / 1000 + "秒的视频", Toast.LENGTH_SHORT).show();
				} else {
					stopRecord();
					mediaRecorder.startEncoding();
				}
				break;
			case R.id.title_right:
				// Stops the preview, opens the editor with the same output file, then closes this
				// screen.
				previewVideo.stopPlayback();
				Intent edit = new Intent(MediaRecorderActivity.this, MediaSelfEditActivity.class);
				edit.putExtra(MediaSelfEditActivity.KEY_PATH, mediaObject.getOutputVideoPath());
				startActivity(edit);
				finish();
				break;
			// Tapping the preview switches between play and pause and shows the paused indicator
			// only while paused.
			case R.id.preview_layout:
				if (previewVideo.isPlaying()) {
					previewVideo.pause();
					findViewById(R.id.play_status).setVisibility(View.VISIBLE);
				} else {
					previewVideo.start();
					findViewById(R.id.play_status).setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * 预览录好的视频，选择主题
	 */
	private void showPreview() {
		// Replaces the whole recording layout; the same onClickListener handles the preview
		// screen's title_left, title_right and preview_layout ids.
		setContentView(R.layout.activity_media_preview);
		findViewById(R.id.title_left).setOnClickListener(onClickListener);
		findViewById(R.id.title_right).setOnClickListener(onClickListener);
		findViewById(R.id.preview_layout).setOnClickListener(onClickListener);

		previewVideo = (VideoView) findViewById(R.id.preview_theme);
		previewVideo.setVideoPath(mediaObject.getOutputVideoPath());
		previewVideo.start();

		final LinearLayout themes = (LinearLayout) findViewById(R.id.themes);
		String[] names = getResources().getStringArray(R.array.camera_theme_mv_order);
		for (int i = 0; i < names.length; i++) {
			View item = LayoutInflater.from(this).inflate(R.layout.view_theme_item, themes, false);
			((TextView) item.findViewById(R.id.title)).setText(names[i]);
			// The first theme starts out selected.
			item.findViewById(R.id.selected).setVisibility(0 == i ? View.VISIBLE : View.GONE);
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only moves the selected marker to the tapped item; the chosen theme is not
					// stored here.
					for (int j = 0; j < themes.getChildCount(); j++) {
						themes.getChildAt(j).findViewById(R.id.selected).setVisibility(v == themes.getChildAt(j) ? View.VISIBLE : View.GONE);
					}
				}
			});
			themes.addView(item);
		}
	}

	@Override
	public void onEncodeStart() {
		loadding.setVisibility(View.VISIBLE);
	}

	@Override
	public void onEncodeProgress(int progress) {
	}

	@Override
	public void onEncodeComplete() {
		loadding.setVisibility(View.GONE);
		showPreview();
	}

	@Override
	public void onEncodeError() {
		loadding.setVisibility(View.GONE);
		// After a failure the recording screen stays in place.
		Toast.makeText(this, "视频转码失败", Toast.LENGTH_SHORT).show();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_INVALIDATE_PROGRESS:
				invalidateProgress();
				if (mediaObject.getDuration() >= RECORD_TIME_MAX) {// 达到最长时长，自动完成
					stopRecord();
					mediaRecorder.startEncoding();
				} else {
					// Re-arms every 50 ms while recording; stopRecord removes the pending message,
					// which ends the loop.
					sendEmptyMessageDelayed(HANDLE_INVALIDATE_PROGRESS, 50);
				}
				break;
			}
		}
	};
}
