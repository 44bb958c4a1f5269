/*
 * Robolectric tests for picking local media to upload. A content provider registered under the
 * MediaStore authority answers every query with one row pointing at a real temporary file, and the
 * tests check which path each screen hands to MediaSelfEditActivity. tapFirst opens
 * LocalUploadActivity, lets the main looper run, and clicks the first grid item on a pager page.
 * Sizes come from static fields, so one test raises the video to 31 MB and expects a refusal toast
 * instead.
 */
package com.my.xcircle.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.my.xcircle.R;
import com.my.xcircle.activity.UploadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import smc.ng.TestProvider;
import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;

/** 本地上传: the phone's videos and audio (MediaStore) by month; a tap hands the file on to the edit screen. */
@RunWith(RobolectricTestRunner.class)
public class LocalUploadActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The media store of the phone: one video and one audio file, with the sizes it reports. */
	public static class Media extends TestProvider {
		/**
		 * Static because Robolectric creates the provider instance, so setUp and the tests reach
		 * the values only through class fields.
		 */
		static String video, audio;
		static long videoSize;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Video and audio are told apart only by /video/ in the URI, and audio queries get a
			// fixed column set whatever projection was requested.
			boolean isVideo = uri.toString().contains("/video/");
			String[] cols = isVideo ? projection : new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.SIZE };
			MatrixCursor c = new MatrixCursor(cols);
			Object[] row = new Object[cols.length];
			// Each column is filled by name: id 1, the file path, the size, a 65 s duration, the
			// current time in seconds, an audio MIME type, and the text song for any other column.
			for (int i = 0; i < cols.length; i++) {
				String col = cols[i];
				if (col.equals(MediaStore.MediaColumns._ID)) row[i] = 1;
				else if (col.equals(MediaStore.MediaColumns.DATA)) row[i] = isVideo ? video : audio;
				else if (col.equals(MediaStore.MediaColumns.SIZE)) row[i] = isVideo ? videoSize : 1024;
				else if (col.equals(MediaStore.Video.Media.DURATION)) row[i] = 65000;
				else if (col.equals(MediaStore.MediaColumns.DATE_MODIFIED)) row[i] = System.currentTimeMillis() / 1000;
				else if (col.equals(MediaStore.MediaColumns.MIME_TYPE)) row[i] = "audio/mpeg";
				else row[i] = "song";
			}
			c.addRow(row);
			return c;
		}
	}

	@Before
	public void setUp() throws IOException {
		Media.video = file("DCIM/trip.mp4");
		Media.audio = file("Music/song.mp3");
		// This 2 MB default keeps the video well under the size that aVideoOver30MBIsLeftToThePC
		// raises to 31 MB.
		Media.videoSize = 2 * 1024 * 1024;
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	private String file(String name) throws IOException {
		File f = new File(tmp.getRoot(), name);
		// Parent folders such as DCIM are created under the temporary root first.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A few bytes are written so the file exists with content; its size in the store comes
			// from Media, not from the file.
			out.write(new byte[] { 0, 0, 0, 0x18, 'f', 't', 'y', 'p' });
		}
		return f.getAbsolutePath();
	}

	/** Opens the screen and taps the first item of a page (0 video, 1 audio). */
	private LocalUploadActivity tapFirst(int page) {
		LocalUploadActivity local = Robolectric.buildActivity(LocalUploadActivity.class).setup().get();
		// Idling the main looper lets work posted during setup finish before the grid is read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) local.findViewById(R.id.viewpager_cache);
		GridView grid = (GridView) pager.getChildAt(page).findViewById(R.id.gvShowcase);
		// getView is called on the adapter directly, so the item view exists without the grid
		// having to lay out its children.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.layout1).performClick();
		return local;
	}

	@Test
	public void handsAVideoOnToTheEditScreen() {
		Intent next = shadowOf(tapFirst(0)).getNextStartedActivity();
		assertEquals(MediaSelfEditActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Media.video, next.getStringExtra(MediaSelfEditActivity.KEY_PATH));
	}

	@Test
	public void handsAnAudioOnToTheEditScreen() {
		Intent next = shadowOf(tapFirst(1)).getNextStartedActivity();
		assertEquals(Media.audio, next.getStringExtra(MediaSelfEditActivity.KEY_PATH));
	}

	/** 上传 → 拍视频: the camera's video, found in the media store, goes on to the edit screen. */
	@Test
	public void uploadActivityHandsACapturedVideoOn() {
		UploadActivity upload = Robolectric.buildActivity(UploadActivity.class).setup().get();
		upload.findViewById(R.id.rl_video).performClick();
		Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
		// A content URI for video row 1 is returned as the camera result, and Media answers the
		// query on it with the video path.
		shadowOf(upload).receiveResult(camera, android.app.Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://" + MediaStore.AUTHORITY + "/external/video/media/1")));
		Intent next = shadowOf(upload).getNextStartedActivity();
		assertEquals(MediaSelfEditActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Media.video, next.getStringExtra(MediaSelfEditActivity.KEY_PATH));
	}

	@Test
	public void aVideoOver30MBIsLeftToThePC() {
		// 31 * 1024 * 1024 is 32505856 bytes; the test expects no started activity and the toast
		// pointing to PC upload.
		Media.videoSize = 31 * 1024 * 1024;
		assertNull(shadowOf(tapFirst(0)).getNextStartedActivity());
		assertEquals("文件过大，请用PC端上传", ShadowToast.getTextOfLatestToast());
	}
}
