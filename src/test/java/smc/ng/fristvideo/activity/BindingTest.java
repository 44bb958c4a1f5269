/*
 * Drives the account-binding screens under Robolectric against the stub servers, checking both
 * what the user sees (toasts, the next screen) and the rows in the stub's thirds table. Each test
 * starts from AccountScreens.freshStart and signs out afterwards, so no test relies on state left
 * by another. One test logs in through QQ and binds a phone account through the bind prompt and
 * BindingActivity. The other links a Weibo account from the account-management screen and then
 * unlinks it.
 */
package smc.ng.fristvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smc.ng.data.manager.UserManager;
import smc.ng.fristvideo.R;
import smc.ng.stub.StubServers;

/** 绑定: a third-party login binds a phone account (BindDialogShow, BindingActivity); 帐号管理 links and unlinks. */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {

	@Before
	public void setUp() {
		AccountScreens.freshStart();
		// READ_PHONE_STATE is granted before any screen opens, so the screens under test find the
		// permission already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void signOut() {
		AccountScreens.signOut();
	}

	/**
	 * Returns the first thirds row whose accountType matches, or null when none does; callers
	 * chain get() on the result, so a missing row ends the test with a NullPointerException.
	 */
	private Map<String, Object> third(String accountType) {
		for (Map<String, Object> t : StubServers.table("thirds"))
			if (accountType.equals(t.get("accountType"))) return t;
		return null;
	}

	@Test
	public void aQqLoginBindsAPhoneAccount() {
		UserManager.getInstance().loginThird(RuntimeEnvironment.getApplication(), "qq_openid_1", "QQ", "QQ用户", "", null);
		StubServers.settle();
		// The QQ login must have produced login type 1 before the bind prompt is opened.
		assertEquals(1, UserManager.getInstance().getLoginedUserInfo().getLoginType());

		BindDialogShow prompt = AccountScreens.open(BindDialogShow.class).get();
		prompt.findViewById(R.id.toBind_btn).performClick();
		BindingActivity binding = AccountScreens.next(prompt, BindingActivity.class).get();
		AccountScreens.type(binding, R.id.bind_number_et, "13800000002");
		AccountScreens.tap(binding, R.id.bindObtain_btn);
		AccountScreens.type(binding, R.id.bindCode_et, AccountScreens.smsCode("13800000002"));
		AccountScreens.type(binding, R.id.bindPassword_et, AccountScreens.PASSWORD);
		AccountScreens.tap(binding, R.id.bindFinish_btn);

		assertEquals("绑定成功", AccountScreens.toast());
		assertEquals(MyAccouActivity.class.getName(), shadowOf(binding).getNextStartedActivity().getComponent().getClassName());
		// Once the phone account is bound, the QQ row's userId reads 2002.
		assertEquals(2002, ((Number) third("QQ").get("userId")).intValue());
		assertTrue(UserManager.getInstance().getLoginedUserInfo().isBinding());
	}

	@Test
	public void linkThenUnlinkAWeiboAccount() {
		AccountScreens.login();
		final AccouManageActivtiy manage = AccountScreens.open(AccouManageActivtiy.class).get();
		manage.findViewById(R.id.weiboBind_layout).performClick();
		AccountScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return manage.isFinishing();
			}
		});
		assertEquals("绑定成功", AccountScreens.toast());
		Map<String, Object> weibo = third("SinaWeibo");
		assertNotNull(weibo);
		assertEquals(2001, ((Number) weibo.get("userId")).intValue());

		// The unlink pass logs in again and opens a new management screen; after the tap the Weibo
		// row still exists, but its userId is 0.
		AccountScreens.login();
		AccouManageActivtiy again = AccountScreens.open(AccouManageActivtiy.class).get();
		AccountScreens.tap(again, R.id.weiboBind_layout);
		assertEquals("解除绑定成功", AccountScreens.toast());
		assertEquals(0, ((Number) third("SinaWeibo").get("userId")).intValue());
	}
}
