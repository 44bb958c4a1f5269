/*
 * Covers registration: the ZhuceTTYYActivity flow reached from the login screen, the
 * ZhuceSucceedActivity profile with a camera avatar, RegiSuccActivity with a cropped avatar, and
 * the com.my.xcircle bind-phone screen. openRegister and submit split the phone-and-code step from
 * the code-and-password step, so each failure test can vary one input. The camera is simulated:
 * the test writes a JPEG to the path the screen asked for and registers MediaScanner as the
 * MediaStore provider. Results are checked in the stub's user table, its uploads, and a later
 * login with the new account.
 */
package smc.ng.fristvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.my.xcircle.R;
import com.my.xcircle.manager.BindPhoneActivity;
import com.my.xcircle.manager.BindSuccceedActivity;
import com.my.xcircle.manager.ZhuceSucceedActivity;
import com.my.xcircle.manager.ZhuceTTYYActivity;

import smc.ng.TestProvider;
import smc.ng.data.manager.UserManager;
import smc.ng.stub.StubServers;

/** 注册 from the login screen: phone, SMS code, password; then the profile; the new account can log in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * A phone with no stub account, used for each new registration.
	 */
	private static final String NEW_PHONE = "13900000009";

	@Before
	public void setUp() {
		AccountScreens.freshStart();
	}

	@After
	public void signOut() {
		AccountScreens.signOut();
	}

	/** The login screen's 注册 link opens the register screen, which asks for an SMS code. */
	private ZhuceTTYYActivity openRegister() {
		MyLoginActivity login = AccountScreens.open(MyLoginActivity.class).get();
		login.findViewById(R.id.login_regist).performClick();
		ZhuceTTYYActivity register = AccountScreens.next(login, ZhuceTTYYActivity.class).get();
		AccountScreens.type(register, R.id.edt_zphone, NEW_PHONE);
		// The code is requested before returning, so callers can fetch it with smsCode(NEW_PHONE).
		AccountScreens.tap(register, R.id.rel_ygetid);
		return register;
	}

	/**
	 * Fills in code, password and confirmation separately, then taps save, so a test can make any
	 * one of them wrong.
	 */
	private void submit(ZhuceTTYYActivity register, String code, String password, String again) {
		AccountScreens.type(register, R.id.edt_zcode, code);
		AccountScreens.type(register, R.id.edt_password, password);
		AccountScreens.type(register, R.id.edt_querenpassword, again);
		AccountScreens.tap(register, R.id.save);
	}

	@Test
	public void registerFillTheProfileThenLogIn() throws Exception {
		ZhuceTTYYActivity register = openRegister();
		submit(register, AccountScreens.smsCode(NEW_PHONE), "abc123", "abc123");
		assertEquals("注册成功", AccountScreens.toast());

		ZhuceSucceedActivity profile = AccountScreens.next(register, ZhuceSucceedActivity.class).get();
		// 头像: the camera writes its photo where the screen asked, then the screen uploads it
		org.robolectric.Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		profile.findViewById(R.id.head_img).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera app is not run: a 320x240 JPEG is written to the EXTRA_OUTPUT path, and
		// RESULT_OK comes back with no data, as with a camera that wrote to EXTRA_OUTPUT.
		Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(output.getPath());
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The upload ends asynchronously, and its toast starting with url: marks it done;
		// String.valueOf turns a missing toast into "null", so the check does not throw.
		AccountScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return String.valueOf(AccountScreens.toast()).startsWith("url:");
			}
		});
		AccountScreens.type(profile, R.id.edt_name, "新来的朋友");
		AccountScreens.type(profile, R.id.edt_content_intr, "大家好");
		AccountScreens.tap(profile, R.id.girl);
		AccountScreens.tap(profile, R.id.finish);
		assertTrue(profile.isFinishing());
		Map<String, Object> user = StubServers.user(NEW_PHONE);
		assertEquals("新来的朋友", user.get("name"));
		assertEquals("女", user.get("sex"));
		assertEquals("大家好", user.get("description"));
		String headimg = (String) user.get("headimg");
		// Here headimg holds a longer address; the upload is looked up by the part starting at
		// /logo/, so a value ending in /logo/p.jpg is found as /logo/p.jpg.
		assertTrue(headimg, StubServers.uploaded(headimg.substring(headimg.indexOf("/logo/"))) != null);

		// Logs out so the new phone and abc123 can be tried on the login screen; the name read
		// after login must be the one set in the profile.
		UserManager.getInstance().logout(profile);
		MyLoginActivity login = AccountScreens.open(MyLoginActivity.class).get();
		AccountScreens.type(login, R.id.login_number_et, NEW_PHONE);
		AccountScreens.type(login, R.id.password_et, "abc123");
		AccountScreens.tap(login, R.id.truewithdraw_btn);
		assertEquals("登录成功", AccountScreens.toast());
		assertEquals("新来的朋友", UserManager.getInstance().getLoginedUserInfo().getName());
	}

	@Test
	public void regiSuccessProfileWithAnFtpAvatar() throws Exception {
		// Logs in as 13800000003 directly, so RegiSuccActivity has a logged-in user to update.
		UserManager.getInstance().login(RuntimeEnvironment.getApplication(), "13800000003", AccountScreens.PASSWORD, null);
		StubServers.settle();
		org.robolectric.android.controller.ActivityController<smc.ng.fristvideo.activity.RegiSuccActivity> c =
				AccountScreens.open(smc.ng.fristvideo.activity.RegiSuccActivity.class);
		smc.ng.fristvideo.activity.RegiSuccActivity profile = c.get();
		profile.findViewById(R.id.regisuccIcon_iv).performClick();
		// The crop result arrives as a new Intent on the open screen; the form is filled only
		// after the 上传成功 toast appears.
		c.newIntent(AccountScreens.crop(profile));
		AccountScreens.waitFor(new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				return String.valueOf(AccountScreens.toast()).startsWith("上传成功");
			}
		});
		AccountScreens.type(profile, R.id.nickName_et, "电台主播");
		AccountScreens.type(profile, R.id.profile_et, "晚安");
		AccountScreens.tap(profile, R.id.regsucc_man);
		AccountScreens.tap(profile, R.id.regsuccFinish_btn);
		assertEquals("修改成功", AccountScreens.toast());
		Map<String, Object> user = StubServers.user("13800000003");
		assertEquals("电台主播", user.get("name"));
		String headimg = (String) user.get("headimg");
		// Here headimg is stored relative, so a leading slash is added for the upload lookup.
		assertTrue(headimg, StubServers.uploaded("/" + headimg) != null);
	}

	@Test
	public void aWrongSmsCodeRegistersNothing() {
		ZhuceTTYYActivity register = openRegister();
		String code = AccountScreens.smsCode(NEW_PHONE);
		// Picks a code that cannot be the issued one: 1001 if the issued code is 1000, otherwise
		// 1000.
		submit(register, code.equals("1000") ? "1001" : "1000", "abc123", "abc123");
		assertNull(StubServers.user(NEW_PHONE));
		// With no account created and no next screen started, the wrong code has stopped the
		// registration.
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void thePasswordsMustAgree() {
		ZhuceTTYYActivity register = openRegister();
		submit(register, AccountScreens.smsCode(NEW_PHONE), "abc123", "abc124");
		assertEquals("两次输入密码不同", AccountScreens.toast());
		assertNull(StubServers.user(NEW_PHONE));
	}

	@Test
	public void anExistingPhoneIsRefused() {
		MyLoginActivity login = AccountScreens.open(MyLoginActivity.class).get();
		login.findViewById(R.id.login_regist).performClick();
		// The started Intent is opened as is; because PHONE is already registered, saving gives
		// 账号已存在 even with a correct code.
		Intent intent = shadowOf(login).getNextStartedActivity();
		ZhuceTTYYActivity register = AccountScreens.open(ZhuceTTYYActivity.class, intent).get();
		AccountScreens.type(register, R.id.edt_zphone, AccountScreens.PHONE);
		AccountScreens.tap(register, R.id.rel_ygetid);
		submit(register, AccountScreens.smsCode(AccountScreens.PHONE), "abc123", "abc123");
		assertEquals("账号已存在", AccountScreens.toast());
	}

	/** com.my.xcircle's 绑定手机: phone, SMS code and password register the account, then BindSuccceedActivity. */
	@Test
	public void xcircleBindPhoneRegistersTheAccount() {
		BindPhoneActivity bind = AccountScreens.open(BindPhoneActivity.class).get();
		AccountScreens.type(bind, R.id.take_number, NEW_PHONE);
		AccountScreens.tap(bind, R.id.get_yanzhengma);
		AccountScreens.type(bind, R.id.take_code, AccountScreens.smsCode(NEW_PHONE));
		AccountScreens.type(bind, R.id.et_pas, "abc123");
		AccountScreens.type(bind, R.id.q_pasw, "abc123");
		AccountScreens.tap(bind, R.id.save);
		assertEquals("注册成功", AccountScreens.toast());
		BindSuccceedActivity done = AccountScreens.next(bind, BindSuccceedActivity.class).get();
		// The done screen shows the new phone after the exact prefix "您的帐号为 :".
		assertEquals("您的帐号为 :" + NEW_PHONE, ((android.widget.TextView) done.findViewById(R.id.big_account)).getText().toString());
		assertNotNull(StubServers.user(NEW_PHONE));
	}

	/** The system's media scanner, as far as a camera Intent with a file to write needs it: the file stays the file. */
	public static class MediaScanner extends TestProvider {
		/**
		 * Ignores method and extras and returns a Bundle whose EXTRA_STREAM is a file Uri built
		 * from arg.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
			return out;
		}
	}
}
