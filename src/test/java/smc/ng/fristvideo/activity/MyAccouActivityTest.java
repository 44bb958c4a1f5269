/*
 * Exercises the 我的帐号 screen while the shared test account is logged in. It checks both the shown
 * text views and the stub server's user row. Nickname, sex and intro each open a separate edit
 * screen for a result. The edit helper runs that screen, and handBack feeds its result code and
 * Intent back into the account screen, the way the framework would on return. The avatar test
 * keeps the ActivityController so the crop result can be delivered as a new Intent. The last test
 * covers certification, switching account and signing out.
 */
package smc.ng.fristvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import smc.ng.data.manager.UserManager;
import smc.ng.fristvideo.R;
import smc.ng.stub.StubServers;

/** 我的帐号: avatar (photo, crop, FTP, updateUserMsg), nickname, sex, intro, certification, switch, sign out. */
@RunWith(RobolectricTestRunner.class)
public class MyAccouActivityTest {

	@Before
	public void setUp() {
		AccountScreens.freshStart();
		AccountScreens.login();
	}

	@After
	public void signOut() {
		AccountScreens.signOut();
	}

	/** Taps a row that starts an edit screen for a result, runs it, and hands its result back. */
	private <T extends Activity> T edit(MyAccouActivity account, int row, Class<T> screen) {
		account.findViewById(row).performClick();
		// The row's click must have started the expected screen for a result; the account screen's
		// own Intent is reused, so the edit screen receives the same extras.
		ShadowActivity.IntentForResult request = shadowOf(account).getNextStartedActivityForResult();
		assertEquals(screen.getName(), request.intent.getComponent().getClassName());
		return AccountScreens.open(screen, request.intent).get();
	}

	/**
	 * The edit screen must already be finishing when this is called, so calling it before that
	 * screen's finish tap fails the assertion; its result code and data then go to the account
	 * screen's onActivityResult.
	 */
	private void handBack(MyAccouActivity account, Activity edited) {
		ShadowActivity shadow = shadowOf(edited);
		assertTrue(edited.isFinishing());
		shadowOf(account).receiveResult(new Intent(account, edited.getClass()), shadow.getResultCode(), shadow.getResultIntent());
	}

	@Test
	public void editNicknameSexAndIntro() {
		MyAccouActivity account = AccountScreens.open(MyAccouActivity.class).get();

		ModifykNameActivity name = edit(account, R.id.nickName_layout, ModifykNameActivity.class);
		AccountScreens.type(name, R.id.inPutName_et, "小当家");
		AccountScreens.tap(name, R.id.modifyName_finish);
		handBack(account, name);

		ModifySexActivity sex = edit(account, R.id.sex_layout, ModifySexActivity.class);
		AccountScreens.tap(sex, R.id.modifSex_gril_layout);
		AccountScreens.tap(sex, R.id.modifySex_finish);
		handBack(account, sex);

		ModifyDescribeActivity intro = edit(account, R.id.myAccProfile_layout, ModifyDescribeActivity.class);
		AccountScreens.type(intro, R.id.inPutDescribe_et, "周末做饭");
		AccountScreens.tap(intro, R.id.modifyDescribe_finish);
		handBack(account, intro);

		// The three views are checked only after all three hand-backs, so each result must update
		// its field without undoing the others; the stub's user row must agree.
		assertEquals("小当家", ((TextView) account.findViewById(R.id.nickname_tv)).getText().toString());
		assertEquals("女", ((TextView) account.findViewById(R.id.sex_tv)).getText().toString());
		assertEquals("周末做饭", ((TextView) account.findViewById(R.id.profile_tv)).getText().toString());
		Map<String, Object> user = StubServers.user(AccountScreens.PHONE);
		assertEquals("小当家", user.get("name"));
		assertEquals("女", user.get("sex"));
		assertEquals("周末做饭", user.get("description"));
	}

	@Test
	public void aTakenNicknameIsRefused() {
		MyAccouActivity account = AccountScreens.open(MyAccouActivity.class).get();
		ModifykNameActivity name = edit(account, R.id.nickName_layout, ModifykNameActivity.class);
		// 旅行日记 is a nickname already in use, so the name screen stays open and the stored name
		// keeps its seeded value 美食小当家.
		AccountScreens.type(name, R.id.inPutName_et, "旅行日记");
		AccountScreens.tap(name, R.id.modifyName_finish);
		assertEquals("昵称已存在", AccountScreens.toast());
		assertFalse(name.isFinishing());
		assertEquals("美食小当家", StubServers.user(AccountScreens.PHONE).get("name"));
	}

	@Test
	public void changeTheAvatar() throws Exception {
		// The controller is kept so the crop's returned Intent can be delivered with newIntent.
		ActivityController<MyAccouActivity> controller = AccountScreens.open(MyAccouActivity.class);
		MyAccouActivity account = controller.get();
		account.findViewById(R.id.modify_icon_layout).performClick();
		Intent back = AccountScreens.crop(account);
		controller.newIntent(back);
		// The avatar update finishes asynchronously, so the test waits for the 修改成功 toast before
		// reading the user row.
		AccountScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "修改成功".equals(AccountScreens.toast());
			}
		});
		String headimg = (String) StubServers.user(AccountScreens.PHONE).get("headimg");
		// headimg is stored relative and starts with logo/; the upload is looked up with a leading
		// slash added, so a stored "logo/x" is found as "/logo/x".
		assertTrue(headimg, headimg.startsWith("logo/") && StubServers.uploaded("/" + headimg) != null);
	}

	@Test
	public void certificationSwitchAccountAndSignOut() {
		MyAccouActivity account = AccountScreens.open(MyAccouActivity.class).get();
		// Tapping the certification icon changes the stored autoname to 认证用户.
		AccountScreens.tap(account, R.id.auth_two_iv);
		assertEquals("切换成功", AccountScreens.toast());
		assertEquals("认证用户", StubServers.user(AccountScreens.PHONE).get("autoname"));

		account.findViewById(R.id.Drunbee_change_tv).performClick();
		assertEquals(MyLoginActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());

		// Sign-out is tried on a new account screen; after the tap that screen finishes and
		// UserManager reports that no one is logged in.
		account = AccountScreens.open(MyAccouActivity.class).get();
		AccountScreens.tap(account, R.id.singOut_btn);
		assertTrue(account.isFinishing());
		assertFalse(UserManager.getInstance().isLogin());
	}
}
