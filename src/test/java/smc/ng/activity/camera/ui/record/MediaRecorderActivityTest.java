/*
 * Drives the recorder screen with press-and-hold touches on its record control while the main
 * looper's clock is moved forward. It checks three outcomes: a long enough recording goes on to
 * the preview, the editor, the upload and the creator's page; a too-short one is refused with a
 * toast; and holding past the limit ends the recording on its own. Each test starts from reset
 * stub servers and a fresh recorder, and signs out afterwards.
 */
package smc.ng.activity.camera.ui.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.yixia.camera.VCamera;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import smc.ng.activity.PublishScreens;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.AccountScreens;
import smc.ng.stub.StubServers;

/**
 * Record a short video, then edit (title, description, category, cover), upload to the FTP stand-in and publish;
 * the work then shows on the creator's own page. And the recorder's length limits.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaRecorderActivityTest {

	/**
	 * Built anew in setUp for each test; press, waitForPreview and recordedVideoPath all read its
	 * views.
	 */
	private MediaRecorderActivity recorder;

	@Before
	public void setUp() {
		// Reset before the recorder is built, so each test sees only the seed data plus its own
		// uploads and posts.
		StubServers.reset();
		StubServers.settle();
		// Set before the activity is built, so the recorder starts with its video cache inside the
		// app's cache directory.
		VCamera.setVideoCachePath(PublishScreens.context().getCacheDir() + "/camera/");
		recorder = Robolectric.buildActivity(MediaRecorderActivity.class).setup().get();
	}

	@After
	public void signOut() {
		AccountScreens.signOut();
	}

	/** Holds the record button for this long (device clock). */
	private void press(long millis) {
		View controller = recorder.findViewById(R.id.record_controller);
		PublishScreens.touch(controller, MotionEvent.ACTION_DOWN);
		// Moving the main looper's clock between DOWN and UP is what makes the hold last millis of
		// device time; no real time has to pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		PublishScreens.touch(controller, MotionEvent.ACTION_UP);
	}

	private void waitForPreview() {
		PublishScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The themes strip exists only once the preview is showing, so its presence marks
				// that the recording was accepted.
				return recorder.findViewById(R.id.themes) != null;
			}
		});
	}

	@Test
	public void recordEditUploadAndPublish() throws Exception {
		PublishScreens.login();
		// Two holds of 2 s and 2.5 s add up to 4.5 s. That is over the 3 s minimum, which a single
		// 2 s hold fails in tooShortARecordingIsNotTakenOn.
		press(2000);
		press(2500);
		recorder.findViewById(R.id.title_next).performClick();
		waitForPreview();
		assertEquals(4, ((LinearLayout) recorder.findViewById(R.id.themes)).getChildCount());

		recorder.findViewById(R.id.title_right).performClick();
		Intent toEdit = shadowOf(recorder).getNextStartedActivity();
		String video = toEdit.getStringExtra(MediaSelfEditActivity.KEY_PATH);
		// The editor receives the recorded file's path; the file must be an mp4 and must not be
		// empty.
		assertTrue(video.endsWith(".mp4") && new File(video).length() > 0);

		Intent ownPage = PublishScreens.publishFromEditor(toEdit, "家常豆腐");
		assertEquals(MediaSelfHomeActivity.class.getName(), ownPage.getComponent().getClassName());

		// Both files must reach the upload server: the video as an mp4 under an s/ path and the
		// cover as a jpg under logo/. The uploads may arrive in any order.
		boolean media = false, cover = false;
		for (String path : StubServers.uploadedFiles()) {
			media |= path.contains("s/") && path.endsWith(".mp4");
			cover |= path.contains("logo/") && path.endsWith(".jpg");
		}
		assertTrue(media && cover);
		Map<String, Object> posted = PublishScreens.posted("家常豆腐");
		// The post is stored as type 1 by creator 2001, the account that PublishScreens.login
		// signs in with.
		assertEquals(1, ((Number) posted.get("type")).intValue());
		assertEquals(2001, ((Number) posted.get("creator")).intValue());

		MediaSelfHomeActivity home = Robolectric.buildActivity(MediaSelfHomeActivity.class, ownPage).setup().get();
		StubServers.settle();
		// The creator's own page lists works through this adapter; the new post must be among its
		// MediaSelfContent items.
		ListAdapter works = ((ListView) home.findViewById(R.id.video_list)).getAdapter();
		boolean shown = false;
		for (int i = 0; i < works.getCount(); i++) {
			Object item = works.getItem(i);
			shown |= item instanceof MediaSelfContent && "家常豆腐".equals(((MediaSelfContent) item).getName());
		}
		assertTrue(shown);
	}

	@Test
	public void tooShortARecordingIsNotTakenOn() {
		press(2000);
		recorder.findViewById(R.id.title_next).performClick();
		// 2 s is below the minimum, so the next button only shows this toast.
		assertEquals("请录制最短3秒的视频", ShadowToast.getTextOfLatestToast());
		// Settling first gives any queued work a chance to open the preview, so a null themes view
		// means the preview was really not opened.
		StubServers.settle();
		assertNull(recorder.findViewById(R.id.themes));
	}

	@Test
	public void recordingStopsAtTheMaximumAndGoesOn() {
		View controller = recorder.findViewById(R.id.record_controller);
		PublishScreens.touch(controller, MotionEvent.ACTION_DOWN);
		// The finger is never lifted. The 15 s idle passes the 10 s maximum (RECORD_TIME_MAX, in
		// ms), so the recorder stops and moves to the preview by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitForPreview();
		File video = new File(recordedVideoPath());
		// one byte per recorded ms in the stand-in: the recording was cut at 10 s
		assertTrue(video.length() >= MediaRecorderActivity.RECORD_TIME_MAX && video.length() < MediaRecorderActivity.RECORD_TIME_MAX + 100);
	}

	/**
	 * Reads the path from the Intent that the title_right button starts, without opening the
	 * editor.
	 */
	private String recordedVideoPath() {
		recorder.findViewById(R.id.title_right).performClick();
		return shadowOf(recorder).getNextStartedActivity().getStringExtra(MediaSelfEditActivity.KEY_PATH);
	}
}
