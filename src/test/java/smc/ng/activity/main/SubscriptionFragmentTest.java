/*
 * Robolectric tests of the 订阅 tab. A user signs in through UserManager and the tab is opened
 * through MainTabs. Rows are located by creator name so the test can tap their subscribe button or
 * open the creator. After each subscribe or unsubscribe the follows table in StubServers is
 * checked, and the 已订阅 filter is tapped to read the subscribed list again. subscriptionPage and
 * rowOf climb the view tree from a found text to its page or list row. The @After hook signs out
 * because the login outlasts the test.
 */
package smc.ng.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ng.custom.util.Listener;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import smc.ng.Screen;
import smc.ng.StartApplication;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;
import smc.ng.stub.StubServers;

/** 订阅 (SubscriptionFragment): creators not yet subscribed and subscribed, subscribe, open a creator. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class SubscriptionFragmentTest {

	@After
	public void signOut() {
		// the signed-in user lives in a static singleton, which outlasts the test
		if (UserManager.getInstance().isLogin()) UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
	}

	@Test
	public void subscribeAndUnsubscribeMoveTheCreatorBetweenTheLists() {
		MainActivity activity = MainTabs.start().get();
		UserManager.getInstance().login(activity, "13800000002", "123456", new Listener<Integer, UserInfo>() {
			@Override
			public void onCallBack(Integer status, UserInfo user) {
			}
		});
		StubServers.settle();
		View decor = MainTabs.tap(activity, "订阅");
		View page = subscriptionPage(decor);
		assertTrue(Screen.texts(page).contains("美食小当家"));

		// the subscribe button of 美食小当家
		View row = rowOf(page, "美食小当家");
		row.findViewById(R.id.btn_subscribe).performClick();
		StubServers.settle();
		// This counts every row of the follows table, not only this user's rows, so any other
		// follow left behind would break the assertion.
		assertEquals(1, StubServers.table("follows").size());

		// Tapping 已订阅 limits the list to subscribed creators, so 美食小当家 must appear and 午夜电台, never
		// subscribed, must not.
		Screen.click(Screen.find(page, "已订阅"));
		StubServers.settle();
		List<String> subscribed = Screen.texts(page.findViewById(R.id.subscription_list));
		assertTrue(subscribed.toString(), subscribed.contains("美食小当家"));
		assertFalse(subscribed.contains("午夜电台"));

		// 退订: the creator leaves the subscribed list
		rowOf(page, "美食小当家").findViewById(R.id.btn_subscribe).performClick();
		StubServers.settle();
		assertEquals(0, StubServers.table("follows").size());
		Screen.click(Screen.find(page, "已订阅"));
		StubServers.settle();
		assertFalse(Screen.texts(page.findViewById(R.id.subscription_list)).contains("美食小当家"));
	}

	@Test
	public void aCreatorOpensTheirPage() {
		MainActivity activity = MainTabs.start().get();
		View page = subscriptionPage(MainTabs.tap(activity, "订阅"));
		Screen.click(rowOf(page, "午夜电台"));

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaSelfHomeActivity.class.getName(), next.getComponent().getClassName());
		// The creator id 2003 must travel in media_self_id; 0 is the default when the extra is
		// absent, so a missing extra also fails.
		assertEquals(2003, next.getIntExtra("media_self_id", 0));
	}

	/** The shown 我的订阅 page (the 订阅 tab's fragment). */
	private static View subscriptionPage(View decor) {
		// The page is taken to be the direct parent of the 我的订阅 title view.
		View v = Screen.find(decor, "我的订阅");
		return (View) v.getParent();
	}

	/** The list row showing this creator's name. */
	private static View rowOf(View page, String name) {
		// Climbs from the text view until the parent is an AbsListView, so the result is the whole
		// row the list holds. If no such ancestor exists, the climb throws instead of returning.
		View v = Screen.find(page.findViewById(R.id.subscription_list), name);
		while (!(v.getParent() instanceof android.widget.AbsListView)) v = (View) v.getParent();
		return v;
	}

}
