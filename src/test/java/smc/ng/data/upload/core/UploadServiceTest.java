/*
 * Robolectric tests of UploadService. The first creates and destroys the service, then checks that
 * no receiver registered with the application still filters ACTION_UPLOAD_STOPALL. The second
 * writes a 200 KiB file and queues it through the start intent. It then polls the queue database
 * until the single entry reaches SEND_JSON_DATA, checks that its progress equals the file length,
 * and checks that the bytes stored on the stub server match the file.
 */
package smc.ng.data.upload.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import smc.ng.activity.PublishScreens;
import smc.ng.data.upload.core.db.DBBusiness;
import smc.ng.stub.StubServers;

/** The upload queue: a queued file goes to the FTP stand-in, its progress kept in the queue's database. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

	@Before
	public void setUp() {
		// Settle after reset so no stub work from an earlier test is left pending.
		StubServers.reset();
		StubServers.settle();
	}

	@Test
	public void aDestroyedServiceNoLongerListens() {
		Robolectric.buildService(UploadService.class).create().destroy();
		// The loop checks every receiver still registered; it passes trivially when none are left.
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			assertFalse(receiver.getIntentFilter().hasAction(UploadService.ACTION_UPLOAD_STOPALL));
	}

	@Test
	public void queuedFileIsUploadedWithProgress() throws Exception {
		final File clip = new File(PublishScreens.context().getCacheDir(), "clip.mp4");
		byte[] data = new byte[200 * 1024];
		// The byte values count up and wrap from -128 to 127, so any lost or reordered bytes fail
		// assertArrayEquals.
		for (int i = 0; i < data.length; i++) data[i] = (byte) i;
		FileOutputStream out = new FileOutputStream(clip);
		out.write(data);
		out.close();

		UploadInfo info = new UploadInfo();
		info.setTitle("一段视频");
		// The directory and file name join to "/s/20261210/clip.mp4", the path read back at the
		// end.
		info.setUploadDirectoyPath("s/20261210");
		info.setVideoFileName("clip.mp4");
		info.setLocalVideoFilePath(clip.getPath());
		Intent intent = new Intent(PublishScreens.context(), UploadService.class);
		intent.putExtra("host", "upload.example");
		intent.putExtra("name", "<FTP_USER>");
		intent.putExtra("pwd", "<FTP_PASSWORD>");
		intent.putExtra(UploadService.EXTRA_ADD_UPLOADINFO, info);
		// startCommand(0, 1) delivers the intent with flags 0 and start id 1.
		Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);

		// The upload runs off the test thread, so the queue is polled; the entry must be the only
		// one and have reached SEND_JSON_DATA.
		PublishScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<UploadInfo> queue = DBBusiness.getAllData(PublishScreens.context());
				return queue.size() == 1 && queue.get(0).sendType == UploadInfo.SEND_JSON_DATA;
			}
		});
		// Progress is counted in bytes: 200 * 1024 = 204800 once the whole file is sent.
		assertEquals(clip.length(), DBBusiness.getAllData(PublishScreens.context()).get(0).progress);
		assertArrayEquals(data, StubServers.uploaded("/s/20261210/clip.mp4"));
	}
}
