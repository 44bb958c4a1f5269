// Stand-in for the VCamera SDK's com.yixia.camera.MediaRecorderBase, the camera recorder.
// Plain: it opens no camera. A part lasts from startRecord to stopRecord on the device clock and is written as a
// small file; startEncoding joins the parts into the output video file (getOutputVideoPath) and reports
// start, progress and completion to the OnEncodeListener on the main thread.
package com.yixia.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.yixia.camera.model.MediaObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class MediaRecorderBase {

	protected MediaObject mMediaObject;
	protected SurfaceHolder mSurfaceHolder;
	protected OnEncodeListener mOnEncodeListener;
	protected boolean mPrepared, mRecording, mFrontCamera;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public MediaObject setOutputDirectory(String key, String path) {
		mMediaObject = new MediaObject(key, path);
		return mMediaObject;
	}

	public void setSurfaceHolder(SurfaceHolder holder) {
		mSurfaceHolder = holder;
	}

	public void setOnEncodeListener(OnEncodeListener l) {
		mOnEncodeListener = l;
	}

	public void prepare() {
		// This only marks the recorder prepared, whereas VCamera opens the camera and starts the
		// preview here.
		mPrepared = true;
	}

	public boolean isRecording() {
		return mRecording;
	}

	public MediaObject.MediaPart startRecord() {
		if (mMediaObject == null || mRecording) return null;
		MediaObject.MediaPart part = mMediaObject.buildMediaPart();
		part.startTime = SystemClock.uptimeMillis();
		part.recording = true;
		mRecording = true;
		return part;
	}

	public void stopRecord() {
		if (!mRecording) return;
		MediaObject.MediaPart part = mMediaObject.getCurrentPart();
		part.endTime = SystemClock.uptimeMillis();
		part.recording = false;
		mRecording = false;
		// the part's frames: one byte per ms of video
		try {
			OutputStream out = new FileOutputStream(part.mediaPath);
			try {
				out.write(new byte[Math.max(part.getDuration(), 0)]);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void switchCamera() {
		// This only flips the flag, whereas VCamera reopens the preview on the other camera.
		mFrontCamera = !mFrontCamera;
	}

	public boolean isFrontCamera() {
		return mFrontCamera;
	}

	/** Joins the parts into the output video, on a worker thread. */
	public void startEncoding() {
		if (mOnEncodeListener != null) mOnEncodeListener.onEncodeStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = true;
				try {
					// The parts' bytes are just concatenated, whereas VCamera encodes the parts
					// into an MP4.
					OutputStream out = new FileOutputStream(mMediaObject.getOutputVideoPath());
					try {
						int i = 0, n = mMediaObject.getMedaParts().size();
						for (MediaObject.MediaPart part : mMediaObject.getMedaParts()) {
							InputStream in = new FileInputStream(new File(part.mediaPath));
							try {
								byte[] buf = new byte[8192];
								int len;
								while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
							} finally {
								in.close();
							}
							final int progress = ++i * 100 / n;
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (mOnEncodeListener != null) mOnEncodeListener.onEncodeProgress(progress);
								}
							});
						}
					} finally {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					ok = false;
				}
				final boolean done = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mOnEncodeListener == null) return;
						if (done) mOnEncodeListener.onEncodeComplete();
						else mOnEncodeListener.onEncodeError();
					}
				});
			}
		}).start();
	}

	public void release() {
		stopRecord();
		mPrepared = false;
		mSurfaceHolder = null;
	}

	public interface OnEncodeListener {
		void onEncodeStart();

		void onEncodeProgress(int progress);

		void onEncodeComplete();

		void onEncodeError();
	}
}
