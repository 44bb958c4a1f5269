/*
 * Robolectric tests for the version shown in the about screen and the path to an updated APK. The
 * first test reads the app name and version from the about screen. It then checks the update
 * answer once with the stub's version unchanged and once with the stub's "version" entry raised to
 * 2, which starts UpdateRemindActivity. The second test follows the whole download. Tapping 更新 on
 * the reminder queues a DownloadService intent and starts ClientUpdateActivity; that screen binds
 * to ClientUpdateService, and the download then runs until the progress screen finishes. Last, it
 * checks the written APK file and the install intent that follows.
 */
package smc.ng.activity.my.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import smc.ng.Screen;
import smc.ng.StartApplication;
import smc.ng.activity.main.UpdateRemindActivity;
import smc.ng.data.downloader.core.DownloadService;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.fristvideo.R;
import smc.ng.stub.StubServers;

/** The version and the update check in 关于我们, and the download of the new APK with its progress. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class UpdateTest {

	@Test
	public void aboutShowsTheVersionAndOffersANewerOne() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		List<String> texts = Screen.texts(about.getWindow().getDecorView());
		// texts.toString() is the failure message, so a miss prints every text the screen shows.
		assertTrue(texts.toString(), texts.contains("第一视频") && texts.contains("1.0"));

		about.findViewById(R.id.btn_update).performClick();
		StubServers.settle();
		// With the stub's version unchanged, the check reports that the app is up to date.
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		// Raising the stub client's "version" entry to 2 makes the next check see a newer build
		// and start the reminder screen.
		StubServers.http().client().put("version", 2);
		about.findViewById(R.id.btn_update).performClick();
		StubServers.settle();
		Intent next = shadowOf(about).getNextStartedActivity();
		assertEquals(UpdateRemindActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void updateDownloadsTheNewApkWithProgress() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StubServers.http().client().put("version", 2);
		// The download URL is read from the same stub client map, under "filepath".
		String url = String.valueOf(StubServers.http().client().get("filepath"));
		// The reminder intent is built here with the updateUrl and message extras, not taken from
		// the about screen.
		Intent offer = new Intent(app, UpdateRemindActivity.class).putExtra("updateUrl", url).putExtra("message", "新版本");
		UpdateRemindActivity remind = Robolectric.buildActivity(UpdateRemindActivity.class, offer).setup().get();
		Screen.click(Screen.find(remind.getWindow().getDecorView(), "更新"));

		// the download queue, started by its action as Android starts it (below, once the progress screen listens:
		// DownloadManager's listener list is not safe against a listener added while the download thread notifies)
		Intent download = nextService(app, "smc.ng.downloader.clientupdate");
		// the progress screen with its service
		Intent progress = shadowOf(remind).getNextStartedActivity();
		// The progress screen is only created at this point; it is started after its service
		// binding is in place.
		assertEquals(ClientUpdateActivity.class.getName(), progress.getComponent().getClassName());
		ActivityController<ClientUpdateActivity> screen = Robolectric.buildActivity(ClientUpdateActivity.class, progress).create();
		// The service gets its ACTION_START intent from the started-service queue, so its
		// onStartCommand sees what the app actually sent.
		ServiceController<ClientUpdateService> service = Robolectric.buildService(ClientUpdateService.class,
				nextService(app, ClientUpdateService.ACTION_START)).create().startCommand(0, 1);
		Intent bind = new Intent(ClientUpdateService.ACTION_BIND).putExtra("name", progress.getStringExtra("name"))
				.putExtra("url", url);
		// Robolectric hands this binder to any bindService call for ClientUpdateService, so the
		// progress screen binds to the service built above.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientUpdateService.class),
				service.get().onBind(bind));
		screen.start().resume().visible();
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);

		// The queued Downloader travels as the serializable "data" extra; its directory and file
		// name give where the APK is written.
		Downloader task = (Downloader) download.getSerializableExtra("data");
		File apk = new File(task.getFileDirectory(), task.getFileName());
		byte[] expected = "APK 2".getBytes(StandardCharsets.UTF_8);
		// Polls for at most 200 × 25 ms = 5 s, settling the stubs each round, and stops as soon as
		// the progress screen finishes.
		for (int i = 0; i < 200 && !screen.get().isFinishing(); i++) {
			Thread.sleep(25);
			StubServers.settle();
		}

		assertTrue("the progress screen closes when the download is done", screen.get().isFinishing());
		// Bytes are compared as strings so that a mismatch prints readable content.
		assertEquals(new String(expected, StandardCharsets.UTF_8), new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		// then the installer is asked to install it
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install request must point at exactly the downloaded file.
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	/** The next service started with this action (earlier ones, such as AssertService, are skipped). */
	private static Intent nextService(Application app, String action) {
		// Each call removes intents from Robolectric's started-service queue, including the ones
		// it skips. The test's second lookup therefore only finds ClientUpdateService if that
		// service was started after the download queue.
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (action.equals(i.getAction())) return i;
		}
		// An emptied queue means the service was never started, and the test fails with the action
		// it looked for.
		throw new AssertionError("no service started with " + action);
	}

}
