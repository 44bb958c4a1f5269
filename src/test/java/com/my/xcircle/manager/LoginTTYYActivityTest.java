/*
 * Robolectric tests of the phone-and-password login screen. Each test resets the stub servers,
 * then builds the activity. submit types both fields, taps login and settles the stub servers, so
 * any reply has arrived before the asserts run. The tests check the toast text, the UserManager
 * login state and whether the screen finishes. One test also checks that a saved login row can be
 * deleted by phone number.
 */
package com.my.xcircle.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.my.xcircle.R;
import com.my.xcircle.sql.LoginInfoSQL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import smc.ng.data.manager.UserManager;
import smc.ng.fristvideo.activity.AccountScreens;
import smc.ng.stub.StubServers;

/** 普通用户登录: phone and password through UserManager against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTTYYActivityTest {

	private LoginTTYYActivity login;

	@Before
	public void setUp() {
		// Settling after the reset lets pending stub work finish before the activity is built.
		StubServers.reset();
		StubServers.settle();
		login = Robolectric.buildActivity(LoginTTYYActivity.class).setup().get();
	}

	@After
	public void signOut() {
		// UserManager is reached through getInstance, so signing out keeps one test's login from
		// carrying into the next.
		AccountScreens.signOut();
	}

	private void submit(String phone, String password) {
		((EditText) login.findViewById(R.id.edit_number)).setText(phone);
		((EditText) login.findViewById(R.id.edit_pas)).setText(password);
		login.findViewById(R.id.click_login).performClick();
		// Without this settle, the toast and the login state would be read before the reply
		// arrives.
		StubServers.settle();
	}

	@Test
	public void logsInAndCloses() {
		submit("13800000001", "123456");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(UserManager.getInstance().isLogin());
		assertEquals("美食小当家", UserManager.getInstance().getLoginedUserInfo().getName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void aSavedLoginIsDeletedByItsAccount() {
		LoginInfoSQL saved = new LoginInfoSQL(login);
		// Saves a login for this phone number, so the delete below has exactly one row to remove.
		saved.update("2001", "美食小当家", "13800000001", "", "", "", "123456", "");
		assertEquals(1, saved.delete("13800000001"));
		assertFalse(saved.find("13800000001"));
	}

	@Test
	public void wrongPasswordStaysOnTheScreen() {
		submit("13800000001", "654321");
		assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyFieldsAreNotSent() {
		// A filled phone with an empty password is enough to get the empty-field toast, and the
		// screen stays open.
		submit("13800000001", "");
		assertEquals("手机号、密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}
}
