/*
 * Robolectric tests of the 我的 tab in MainActivity. Each test starts the main screen through
 * MainTabs, switches tabs, reads the visible texts through Screen and checks which activity the
 * page would launch next. The guest card and the user card are compared around a UserManager
 * login, so every test begins as a guest and ends signed out. The cache test writes a file into
 * the image cache folder on external storage, taps 清理缓存 and polls for the completion toast before
 * checking that the file is gone.
 */
package smc.ng.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.ng.custom.util.Listener;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import smc.ng.Screen;
import smc.ng.StartApplication;
import smc.ng.activity.my.update.AboutActivity;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.stub.StubServers;

/** 我的 (main.MyActivity): the user card for a guest and for a user, the menu, clearing the cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class MyActivityTest {

	@After
	public void signOut() {
		// the signed-in user lives in a static singleton, which outlasts the test
		if (UserManager.getInstance().isLogin()) UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
	}

	@Before
	public void freshPage() {
		// the signed-in user lives in a static singleton and database that an earlier test may have left
		// signed in (MyApplication signs them in again): start with a guest
		StubServers.settle();
		signOut();
	}

	@Test
	public void guestCardOpensLoginAndUserCardShowsTheUser() {
		MainActivity activity = MainTabs.start().get();
		View decor = MainTabs.tap(activity, "我的");
		List<String> texts = Screen.texts(decor);
		assertTrue(texts.toString(), texts.contains("登陆/注册") && texts.contains("关于我们"));

		Screen.click(Screen.find(decor, "登陆/注册"));
		// Only the Intent is compared: Robolectric records the started activity without running
		// it, so the test stays on MainActivity for the login that follows.
		assertEquals(MyLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The callback does nothing; the result is read from the page after StubServers.settle
		// instead.
		UserManager.getInstance().login(activity, "13800000001", "123456", new Listener<Integer, UserInfo>() {
			@Override
			public void onCallBack(Integer status, UserInfo user) {
			}
		});
		StubServers.settle();
		// The test leaves for 首页 and comes back so the 我的 texts are read again after the login has
		// settled, not from the guest view drawn before it.
		MainTabs.tap(activity, "首页");
		decor = MainTabs.tap(activity, "我的");
		texts = Screen.texts(decor);
		assertTrue(texts.toString(), texts.contains("每天一道家常菜"));
		assertFalse(texts.contains("登陆/注册"));

		Screen.click(Screen.find(decor, "关于我们"));
		assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNewMainActivityShowsThePageAgain() {
		MainTabs.tap(MainTabs.start().get(), "我的");
		View decor = MainTabs.tap(MainTabs.start().get(), "我的");
		assertTrue(Screen.texts(decor).contains("登陆/注册"));
	}

	@Test
	public void clearingTheCacheEmptiesIt() throws Exception {
		// The 2048-byte file sits in the image folder under external storage, so the clearing has
		// something there to delete.
		File cache = new File(Environment.getExternalStorageDirectory(), "android/data/smc.ng.fristvideo/cache/image");
		cache.mkdirs();
		File img = new File(cache, "a.jpg");
		java.nio.file.Files.write(img.toPath(), new byte[2048]);

		MainActivity activity = MainTabs.start().get();
		View decor = MainTabs.tap(activity, "我的");
		Screen.click(Screen.find(decor, "清理缓存"));
		// Polls at most 50 times with a 20 ms sleep each, about one second in all, calling
		// StubServers.settle between sleeps until 清理完成 is the latest toast.
		for (int i = 0; i < 50 && !"清理完成".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			StubServers.settle();
		}

		// If the loop ran out, this fails and reports the last toast text instead of 清理完成.
		assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
		assertFalse(img.exists());
	}
}
