/*
 * Launches MainActivity as the launcher would, after StartApplication has reset the stub servers
 * and mounted the card. It checks what the start leaves behind: the four tab labels, the text
 * sizes MyApplication sets, the started AssertService, and whether an update screen opens. The
 * update tests change the server's client info before launch. The server version compared with the
 * installed one decides whether UpdateRemindActivity is the next started activity.
 */
package smc.ng.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import smc.ng.Screen;
import smc.ng.StartApplication;
import smc.ng.activity.camera.service.AssertService;
import smc.ng.activity.main.publish.PublishActivity;
import smc.ng.data.Public;
import smc.ng.stub.StubServers;

/** The start: MyApplication, MainActivity's tabs and the update check against the server's client info. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class MainActivityTest {

	/**
	 * Settling after setup lets the start's requests, the update check among them, be answered
	 * before a test looks at the screen.
	 */
	private MainActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		StubServers.settle();
		return activity;
	}

	@Test
	public void startShowsTheTabsPreparesTheCameraAndOpensPublishing() {
		MainActivity activity = launch();

		List<String> texts = Screen.texts(activity.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("首页", "订阅", "精选", "我的")));
		// MyApplication: text sizes set, camera files prepared by AssertService
		assertTrue(Public.textSize_30pt > 0);
		// The first service the application started must be AssertService, which depends on the
		// mounted card that StartApplication sets up.
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(AssertService.class.getName(), service.getComponent().getClassName());

		// the middle button of the tab bar opens the publish menu
		MainTabs.tap(activity, "");
		assertEquals(PublishActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newerVersionOnTheServerOffersTheUpdate() {
		// Raising the server's version to 2, above the installed 1, makes the start offer the
		// update with this description.
		StubServers.http().client().put("version", 2);
		StubServers.http().client().put("description", "新增搜索功能");
		MainActivity activity = launch();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UpdateRemindActivity.class.getName(), next.getComponent().getClassName());
		UpdateRemindActivity remind = Robolectric.buildActivity(UpdateRemindActivity.class, next).setup().get();
		List<String> texts = Screen.texts(remind.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("新增搜索功能") && texts.contains("更新") && texts.contains("取消"));
	}

	@Test
	public void sameVersionOnTheServerOffersNothing() {
		// the seed's client version equals the installed versionCode (1)
		MainActivity activity = launch();

		// A null here means no activity was started at all, the update screen included.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
