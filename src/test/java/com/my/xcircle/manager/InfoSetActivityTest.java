/*
 * Robolectric tests for the personal info screen. Each test logs in through UserManager against
 * StubServers, opens InfoSetActivity, then edits one field or quits. The edit helper follows a tap
 * to the edit screen it starts, types and saves there, and delivers that screen's result back. The
 * checks then cover the server record, the logged-in user and the on-screen label.
 */
package com.my.xcircle.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.my.xcircle.R;
import com.ng.custom.util.Listener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.activity.AccountScreens;
import smc.ng.stub.StubServers;

/** 个人信息: edit the nickname and the intro on the stand-in server, and see them back on the screen. */
@RunWith(RobolectricTestRunner.class)
public class InfoSetActivityTest {

	private InfoSetActivity info;

	@Before
	public void setUp() {
		// Server state is reset and pending work settled before login, so no test sees another
		// test's edits.
		StubServers.reset();
		StubServers.settle();
		// The callback is empty; login success is checked through isLogin once the replies have
		// settled.
		UserManager.getInstance().login(Robolectric.setupActivity(Activity.class), "13800000001", "123456",
				new Listener<Integer, UserInfo>() {
					@Override
					public void onCallBack(Integer result, UserInfo user) {
					}
				});
		StubServers.settle();
		assertTrue(UserManager.getInstance().isLogin());
		// The screen is built only after login succeeds, and the settle that follows lets requests
		// it starts during setup finish.
		info = Robolectric.buildActivity(InfoSetActivity.class).setup().get();
		StubServers.settle();
	}

	@After
	public void signOut() {
		// Signing out after each test keeps the login singleton from carrying into the next test.
		AccountScreens.signOut();
	}

	/** Taps a row of InfoSetActivity, runs the edit screen it opens and hands its result back. */
	private <T extends Activity> T edit(int row, Class<T> screen, int input, String text, int save) {
		info.findViewById(row).performClick();
		// The row must start an activity for result; its intent both names the expected edit
		// screen and launches it.
		ShadowActivity.IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(screen.getName(), request.intent.getComponent().getClassName());
		T edit = Robolectric.buildActivity(screen, request.intent).setup().get();
		((EditText) edit.findViewById(input)).setText(text);
		edit.findViewById(save).performClick();
		StubServers.settle();
		// Hands the edit screen's result code and data to InfoSetActivity, as the system would
		// when the edit screen finishes.
		shadowOf(info).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		return edit;
	}

	@Test
	public void changesTheNickname() {
		// In these edit tests, back_id is the control that saves, and the name and intro screens
		// share the cuurent_name input id.
		NotifyNameActivity name = edit(R.id.notify_name_ll, NotifyNameActivity.class, R.id.cuurent_name, "美食大当家", R.id.back_id);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(name.isFinishing());
		assertEquals("美食大当家", StubServers.user("13800000001").get("name"));
		assertEquals("美食大当家", UserManager.getInstance().getLoginedUserInfo().getName());
		assertEquals("美食大当家", ((TextView) info.findViewById(R.id.ni_name_content)).getText().toString());
	}

	@Test
	public void changesTheIntro() {
		edit(R.id.ll_notify_infos, NotifyInfoActivity.class, R.id.cuurent_name, "周末做甜点", R.id.back_id);
		assertEquals("周末做甜点", StubServers.user("13800000001").get("description"));
		assertEquals("周末做甜点", ((TextView) info.findViewById(R.id.jian_jie_content)).getText().toString());
	}

	@Test
	public void changesTheSex() {
		edit(R.id.ll_notify_sex, NotifySexActivity.class, R.id.et_tag, "女", R.id.back_id);
		assertEquals("女", StubServers.user("13800000001").get("sex"));
		assertEquals("女", ((TextView) info.findViewById(R.id.sex_content)).getText().toString());
	}

	@Test
	public void quitLogsOut() {
		// No settle is needed; the screen is checked as finishing and logged out right after the
		// click.
		info.findViewById(R.id.rl_quit_login).performClick();
		assertTrue(info.isFinishing());
		assertTrue(!UserManager.getInstance().isLogin());
	}
}
