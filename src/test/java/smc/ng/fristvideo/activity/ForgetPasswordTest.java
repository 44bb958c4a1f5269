/*
 * Runs the forgotten-password flow from the login screen through ForgetPWDActivity to
 * ResetPWDActivity, then checks the outcome by logging in with UserManager. Each test begins with
 * freshStart and signs out afterwards. openReset does the shared phone and SMS-code steps for any
 * phone. The tests cover a successful reset, mismatched passwords and an unregistered phone.
 */
package smc.ng.fristvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.my.xcircle.R;
import com.my.xcircle.manager.ForgetPWDActivity;
import com.my.xcircle.manager.ResetPWDActivity;

import smc.ng.data.manager.UserManager;
import smc.ng.stub.StubServers;

/** 忘记密码 from the login screen: phone, SMS code, the new password twice; the old one stops working. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

	@Before
	public void setUp() {
		AccountScreens.freshStart();
	}

	@After
	public void signOut() {
		AccountScreens.signOut();
	}

	/**
	 * Goes from login to 忘记密码 to the SMS check and returns the reset screen; the code typed is
	 * AccountScreens.smsCode for the same phone that requested it.
	 */
	private ResetPWDActivity openReset(String phone) {
		MyLoginActivity login = AccountScreens.open(MyLoginActivity.class).get();
		login.findViewById(R.id.forget_tv).performClick();
		ForgetPWDActivity forget = AccountScreens.next(login, ForgetPWDActivity.class).get();
		AccountScreens.type(forget, R.id.take_number, phone);
		AccountScreens.tap(forget, R.id.get_yanzheng);
		AccountScreens.type(forget, R.id.take_yanzhegnma, AccountScreens.smsCode(phone));
		AccountScreens.tap(forget, R.id.save);
		return AccountScreens.next(forget, ResetPWDActivity.class).get();
	}

	/**
	 * Logs out first if anyone is logged in, so the result depends only on this password; it
	 * returns the login state read after settle.
	 */
	private boolean canLogIn(String password) {
		if (UserManager.getInstance().isLogin()) UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
		UserManager.getInstance().login(RuntimeEnvironment.getApplication(), AccountScreens.PHONE, password, null);
		StubServers.settle();
		return UserManager.getInstance().isLogin();
	}

	@Test
	public void theNewPasswordWorksAndTheOldOneStops() {
		ResetPWDActivity reset = openReset(AccountScreens.PHONE);
		AccountScreens.type(reset, R.id.password_edit, "newpass1");
		AccountScreens.type(reset, R.id.queren_paw_edit, "newpass1");
		AccountScreens.tap(reset, R.id.back_id);
		assertEquals("修改成功", AccountScreens.toast());
		assertTrue(reset.isFinishing());

		// The old password must fail and the new one must succeed; canLogIn logs out between the
		// two attempts, so the second result is not left over from the first.
		assertFalse(canLogIn(AccountScreens.PASSWORD));
		assertTrue(canLogIn("newpass1"));
	}

	@Test
	public void theTwoPasswordsMustAgree() {
		ResetPWDActivity reset = openReset(AccountScreens.PHONE);
		AccountScreens.type(reset, R.id.password_edit, "newpass1");
		AccountScreens.type(reset, R.id.queren_paw_edit, "newpass2");
		AccountScreens.tap(reset, R.id.back_id);
		assertEquals("两次输入密码不同", AccountScreens.toast());
		// After the mismatch is refused, the original password still logs in, which shows nothing
		// was changed.
		assertTrue(canLogIn(AccountScreens.PASSWORD));
	}

	@Test
	public void anUnknownPhoneIsRefused() {
		// The SMS step goes through for 13900000007, which is unregistered; the refusal only comes
		// at the reset step, and the screen stays open.
		ResetPWDActivity reset = openReset("13900000007");
		AccountScreens.type(reset, R.id.password_edit, "newpass1");
		AccountScreens.type(reset, R.id.queren_paw_edit, "newpass1");
		AccountScreens.tap(reset, R.id.back_id);
		assertEquals("该手机号未注册", AccountScreens.toast());
		assertFalse(reset.isFinishing());
	}
}
