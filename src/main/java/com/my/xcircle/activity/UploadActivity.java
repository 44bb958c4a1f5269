/*
 * Shows the upload menu, with three rows for picking a local file, recording a video and recording
 * audio, plus a back button. onClick starts the camera or sound recorder for a result and tags
 * each request with a request code. onActivityResult matches that code and reads the new media's
 * details from the content provider through getData or getData2. It then checks the size against a
 * per-type limit. Media within the limit opens MediaSelfEditActivity with the file path and closes
 * this screen; larger media only shows a toast.
 */
package com.my.xcircle.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.my.xcircle.R;
import com.my.xcircle.manager.LocalUploadActivity;
import com.my.xcircle.upload.Audio;
import com.my.xcircle.upload.GetInfoUtils;
import com.my.xcircle.upload.Video;

import java.io.File;

import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.data.AppConfig;

/**
 * 
 * <pre>
 * message:上传页面
 * </pre>
 */
public class UploadActivity extends Activity implements OnClickListener{
	
	/**
	 * The three tappable rows (local file, record video, record audio); initView registers this
	 * activity as their click listener so onClick can dispatch them by view id.
	 */
	private RelativeLayout rl_local,rl_video,rl_audio;
	/**
	 * Request codes passed to startActivityForResult in onClick and compared in onActivityResult;
	 * the two values must stay distinct or a result would be routed to the wrong branch.
	 */
	private static final int VIDEO_CAPTURE = 0;
	private static final int AUDIO_CAPTURE = 1;
	private TextView  content_upload,  local_ipload, pai_video, pai_audio,or_takepic;
	private ImageView back;


	/**
	 *  初始化
	 */
	private void initView(){
		// Must run after setContentView, because every findViewById here searches the
		// activity_upload layout; an id missing from it would give null, and the next setTextSize
		// or setOnClickListener call would throw.
		or_takepic = (TextView) findViewById(R.id.or_takepic);
		or_takepic.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSize);
		content_upload = (TextView) findViewById(R.id.content_upload);
		// The descriptive text uses AppConfig.contentTextSize, while the other labels use
		// AppConfig.textSize.
		content_upload.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		local_ipload = (TextView) findViewById(R.id.local_ipload);
		local_ipload.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSize);
		pai_video = (TextView) findViewById(R.id.pai_video);
		pai_video.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSize);
		pai_audio =  (TextView) findViewById(R.id.pai_audio);
		pai_audio.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSize);
		back = (ImageView) this.findViewById(R.id.back);
		rl_local = (RelativeLayout) findViewById(R.id.rl_local);
		rl_video = (RelativeLayout) findViewById(R.id.rl_video);
		rl_audio = (RelativeLayout) findViewById(R.id.rl_audio);
		// All four views share this activity as listener, so onClick tells them apart by getId().
		rl_local.setOnClickListener(this);
		rl_video.setOnClickListener(this);
		rl_audio.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android refuses window features requested after content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_upload);
		initView();
	}
	
	/**
	 *
	 * <pre>
	 * message:视频大小限制
	 *
	 * @param size
	 * </pre>
	 */
	private boolean compareLimitSize (long size){
		// Video limit: true only when size is below 40 × 1024 × 1024 = 41,943,040 bytes, so
		// exactly 41,943,040 bytes is already rejected. The product is computed in int and fits.
		boolean flag=true;
		if (size >= 1024*1024*40) {
			flag=false;
		}
		return flag;
	}
	/**
	 *
	 * <pre>
	 * message:音频大小限制
	 *
	 * @param size
	 * </pre>
	 */
	private boolean compareLimitSize2 (long size){
		// Audio limit of 8 × 1024 × 1024 = 8,388,608 bytes: 5,000,000 passes, while 8,388,608
		// fails because the test is >=.
		boolean flag=true;
		if (size >= 1024*1024*8) {
			flag=false;
		}
		return flag;
	}
	/**
	 *
	 * <pre>
	 * message:获得视频信息
	 *
	 * @param context
	 * @param uri
	 * </pre>
	 */
	public static Video getData(Context context, Uri uri) {
		// Returns null when the provider gives no cursor or when no row passes the path checks
		// below.
		Video info = null;
		ContentResolver cr = context.getContentResolver();
		// Sorting by date_modified DESC means that when the uri matches several rows, the most
		// recently modified usable one is taken.
		Cursor cursor = cr.query(uri, GetInfoUtils.VIDEO_PROJECT, null, null,
				"date_modified DESC");
		if (cursor != null) {
			int indexId = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
			int indexPlayTime = cursor
					.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
			int indexPath = cursor
					.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
			int indexSize = cursor
					.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
			// Rows with an empty path or a file that cannot be read are skipped; the first row
			// that passes both checks fills info and ends the loop.
			while (cursor.moveToNext()) {
				long id = cursor.getLong(indexId);
				int t = cursor.getInt(indexPlayTime);// 播放时长
				String path = cursor.getString(indexPath);// 绝对路径
				int size = cursor.getInt(indexSize);
				if (TextUtils.isEmpty(path)) {
					continue;
				}
				File file = new File(path);
				if (file == null || (!file.canRead())) {
					continue;
				}
				File f = new File(path);
				String parents = f.getParent();
				info = new Video();
				info.id = id;
				// Example: for a url of /sdcard/DCIM/Camera/v.mp4, path becomes
				// /sdcard/DCIM/Camera, name becomes Camera and videoname becomes v.mp4.
				info.path = parents;
				info.name = new File(parents).getName();
				info.url = path;
				info.videoname = new File(path).getName();
				info.duration = t;
				info.size = size;
				break;
			}
			// Closed after the loop, whether or not a row matched.
			cursor.close();
		}
		return info;
	}

	/**读取本地的音频
	 * @param context
	 * @param uri
	 */
	public static Audio getData2(Context context,Uri uri) {
		if(context==null)
			return null;
		// A null projection returns every column, so each getColumnIndexOrThrow below can find its
		// audio column; a provider lacking one throws IllegalArgumentException, which the caller
		// in onActivityResult catches.
		Cursor data=context.getContentResolver().query(uri,null, null, null, null);
		if(data==null)
			return null;
		// Only the first row is read; an empty cursor is closed and yields null.
		if(data.moveToNext()){

			int id=data.getInt(data.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID));
			String title=data.getString(data.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
			String album=data.getString(data.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM));
			String artist=data.getString(data.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
			String path=data.getString(data.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
			String fileName=data.getString(data.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
			String mimeType=data.getString(data.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.MIME_TYPE));
			int duration=data.getInt(data.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
			long size=data.getLong(data.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));

			File file = new File(path);
			Audio media=new Audio(id,title,album,artist,path,fileName,mimeType,duration,size);

			data.close();
			return media;
		}
		data.close();
		return null;
	}
	/**
	 *  将秒数转换为时长字符串
	 *
	 * @param duration
	 */
	private String getTimeLengthString(int duration) {
		// Splits duration seconds into hour, mint and sec, and pads minutes and seconds to two
		// digits. An early return after a padded second only skips the shared final append.
		// Examples: 45 gives "00:45", 125 gives mint 2 and sec 5, so "02:05", and 754 gives
		// "12:34".
		StringBuffer timeLengthStringBuf = new StringBuffer();
		int hour = duration / 3600;
		int b = duration % 3600;
		int mint = b / 60;
		int sec = b % 60;
		if (hour == 0) {
			if (mint == 0) {
				timeLengthStringBuf.append("00");
				timeLengthStringBuf.append(":");
				if (sec < 10) {
					timeLengthStringBuf.append("0");
					timeLengthStringBuf.append(sec);
					return timeLengthStringBuf.toString();
				}
				timeLengthStringBuf.append(sec);
			} else if (mint < 10) {
				timeLengthStringBuf.append("0");
				timeLengthStringBuf.append(mint);
				timeLengthStringBuf.append(":");
				if (sec < 10) {
					timeLengthStringBuf.append("0");
					timeLengthStringBuf.append(sec);
					return timeLengthStringBuf.toString();
				}
				timeLengthStringBuf.append(sec);
			} else {
				timeLengthStringBuf.append(mint);
				timeLengthStringBuf.append(":");
				if (sec < 10) {
					timeLengthStringBuf.append("0");
					timeLengthStringBuf.append(sec);
					return timeLengthStringBuf.toString();
				}
				timeLengthStringBuf.append(sec);
			}
		} else if (hour < 10) {
			// When hour is nonzero, the hour is appended first, with a leading zero below 10,
			// followed by the same minute and second formatting as the hour-0 branch.
			timeLengthStringBuf.append("0");
			timeLengthStringBuf.append(hour);
			if (mint == 0) {
				timeLengthStringBuf.append("00");
				timeLengthStringBuf.append(":");
				if (sec < 10) {
					timeLengthStringBuf.append("0");
					timeLengthStringBuf.append(sec);
					return timeLengthStringBuf.toString();
				}
				timeLengthStringBuf.append(sec);
			} else if (mint < 10) {
				timeLengthStringBuf.append("0");
				timeLengthStringBuf.append(mint);
				timeLengthStringBuf.append(":");
				if (sec < 10) {
					timeLengthStringBuf.append("0");
					timeLengthStringBuf.append(sec);
					return timeLengthStringBuf.toString();
				}
				timeLengthStringBuf.append(sec);
			} else {
				timeLengthStringBuf.append(mint);
				timeLengthStringBuf.append(":");
				if (sec < 10) {
					timeLengthStringBuf.append("0");
					timeLengthStringBuf.append(sec);
					return timeLengthStringBuf.toString();
				}
				timeLengthStringBuf.append(sec);
			}
		} else {
			timeLengthStringBuf.append(hour);
			if (mint == 0) {
				timeLengthStringBuf.append("00");
				timeLengthStringBuf.append(":");
				if (sec < 10) {
					timeLengthStringBuf.append("0");
					timeLengthStringBuf.append(sec);
					return timeLengthStringBuf.toString();
				}
				timeLengthStringBuf.append(sec);
			} else if (mint < 10) {
				timeLengthStringBuf.append("0");
				timeLengthStringBuf.append(mint);
				timeLengthStringBuf.append(":");
				if (sec < 10) {
					timeLengthStringBuf.append("0");
					timeLengthStringBuf.append(sec);
					return timeLengthStringBuf.toString();
				}
				timeLengthStringBuf.append(sec);
			} else {
				timeLengthStringBuf.append(mint);
				timeLengthStringBuf.append(":");
				if (sec < 10) {
					timeLengthStringBuf.append("0");
					timeLengthStringBuf.append(sec);
					return timeLengthStringBuf.toString();
				}
				timeLengthStringBuf.append(sec);
			}
		}
		return timeLengthStringBuf.toString();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Both branches require RESULT_OK, so a cancelled capture does nothing; on success the
		// returned intent's data uri points at the recorded media.
		if (resultCode == RESULT_OK && requestCode == VIDEO_CAPTURE) {//拍视频
			Uri uri = intent.getData();
			// Any failure while querying or reading columns is only printed to the log; the user
			// sees no message.
			try {
				Video info = getData(UploadActivity.this, uri);
				if (info != null) {
					// Within the limit, the file path is passed under KEY_PATH and this screen
					// finishes, so Back from the editor skips it. Over the limit, a toast says the
					// file is too large and should be uploaded from a PC. A null info does
					// nothing.
					if (compareLimitSize(info.size)) {
						Intent intent1 = new Intent(UploadActivity.this, MediaSelfEditActivity.class);
						intent1.putExtra(MediaSelfEditActivity.KEY_PATH, info.url);
						startActivity(intent1);
						finish();
					} else {
						Toast.makeText(UploadActivity.this, "文件过大，请用PC端上传", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (resultCode == RESULT_OK && requestCode == AUDIO_CAPTURE) {//拍音频
			// Same flow as the video branch, but using getData2 and the 8 MiB audio limit.
			Uri uri = intent.getData();
			try {
				Audio mdeiaInfo = getData2(UploadActivity.this, uri);
				if (mdeiaInfo != null) {
					if (compareLimitSize2(mdeiaInfo.getSize())) {
						Intent intent1 = new Intent(UploadActivity.this, MediaSelfEditActivity.class);
						intent1.putExtra(MediaSelfEditActivity.KEY_PATH, mdeiaInfo.getPath());
						startActivity(intent1);
						finish();
					} else {
						Toast.makeText(UploadActivity.this, "文件过大，请用PC端上传", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_local:
			// Opening the local picker also finishes this screen, unlike the two capture rows,
			// which wait for a result here.
			startActivity(new Intent(UploadActivity.this, LocalUploadActivity.class));
			finish();
			break;
		case R.id.rl_video:
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// An EXTRA_VIDEO_QUALITY of 1 asks the camera app for high quality.
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, VIDEO_CAPTURE);
			break;
		case R.id.rl_audio:
			// The sound recorder's result comes back through onActivityResult with AUDIO_CAPTURE.
			startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), AUDIO_CAPTURE);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
