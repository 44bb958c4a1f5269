/*
 * Tests MyLoginActivity: phone-and-password login, its two refusals, and QQ login. Each test
 * starts from freshStart and signs out afterwards. After a successful phone login, the test opens
 * MainActivity from the launcher Intent and clicks the 我的 tab by its text, checking that the
 * seeded user name appears. The QQ test waits for the screen to finish and then checks the
 * logged-in user and the one thirds row created.
 */
package smc.ng.fristvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smc.ng.Screen;
import smc.ng.activity.main.MainActivity;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;
import smc.ng.stub.StubServers;

/** 登录: phone and password, or QQ / Weibo / WeChat through ShareSDK; 我的 then shows the user. */
@RunWith(RobolectricTestRunner.class)
public class MyLoginActivityTest {

	@Before
	public void setUp() {
		AccountScreens.freshStart();
	}

	@After
	public void signOut() {
		AccountScreens.signOut();
	}

	@Test
	public void phoneLoginThenMyShowsTheUser() {
		MyLoginActivity login = AccountScreens.open(MyLoginActivity.class).get();
		AccountScreens.type(login, R.id.login_number_et, AccountScreens.PHONE);
		AccountScreens.type(login, R.id.password_et, AccountScreens.PASSWORD);
		// On this screen, the login button's id is truewithdraw_btn.
		AccountScreens.tap(login, R.id.truewithdraw_btn);
		assertEquals("登录成功", AccountScreens.toast());
		assertTrue(login.isFinishing());

		Application app = RuntimeEnvironment.getApplication();
		// MainActivity is opened with the app's own launcher Intent; 我的 is found and clicked by
		// its text, and the name must be among the decor view's texts after settle.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = AccountScreens.open(MainActivity.class, launcher).get();
		View decor = main.getWindow().getDecorView();
		Screen.click(Screen.find(decor, "我的"));
		StubServers.settle();
		assertTrue(Screen.texts(decor).contains("美食小当家"));
	}

	@Test
	public void wrongPasswordIsRefused() {
		MyLoginActivity login = AccountScreens.open(MyLoginActivity.class).get();
		AccountScreens.type(login, R.id.login_number_et, AccountScreens.PHONE);
		// 654321 is a wrong password for PHONE: the toast is shown, no one is logged in, and the
		// screen stays open.
		AccountScreens.type(login, R.id.password_et, "654321");
		AccountScreens.tap(login, R.id.truewithdraw_btn);
		assertEquals("帐号不存在或密码错误", AccountScreens.toast());
		assertFalse(UserManager.getInstance().isLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void phoneNumberMustHaveElevenDigits() {
		MyLoginActivity login = AccountScreens.open(MyLoginActivity.class).get();
		// 1380000 has only seven digits; the screen answers with the phone-number toast, and no
		// login results.
		AccountScreens.type(login, R.id.login_number_et, "1380000");
		AccountScreens.type(login, R.id.password_et, AccountScreens.PASSWORD);
		AccountScreens.tap(login, R.id.truewithdraw_btn);
		assertEquals("请输入正确的手机号", AccountScreens.toast());
		assertFalse(UserManager.getInstance().isLogin());
	}

	@Test
	public void qqLoginThroughShareSdk() {
		final MyLoginActivity login = AccountScreens.open(MyLoginActivity.class).get();
		login.findViewById(R.id.qq_iv).performClick();
		// The QQ flow finishes the screen once the third-party login is through, so the test waits
		// on isFinishing; this toast ends in a full-width ！, unlike the phone login's 登录成功.
		AccountScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals("登录成功！", AccountScreens.toast());
		UserInfo user = UserManager.getInstance().getLoginedUserInfo();
		assertEquals(1, user.getLoginType());
		assertEquals("QQ", user.getAccountType());
		assertEquals(1, StubServers.table("thirds").size());
	}
}
