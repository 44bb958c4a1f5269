/*
 * Robolectric tests of MessageActivity, MessageListActivity and HelpActivity. Each test starts
 * with AccountScreens.freshStart and ends with a sign-out. Rows of the classify list are built by
 * position through getView and clicked with performItemClick; openList then builds, through
 * AccountScreens.next, the MessageListActivity that the click started. The unread test first has
 * another account subscribe to creator 2001, so the user AccountScreens.login signs in has one
 * subscription notice. The guest test expects row 1 to demand a sign-in, and the help test checks
 * only the URL the WebView loaded.
 */
package smc.ng.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smc.ng.activity.my.help.HelpActivity;
import smc.ng.activity.my.message.MessageActivity;
import smc.ng.activity.my.message.MessageListActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.AccountScreens;
import smc.ng.stub.StubServers;

/** 消息通知 (unread counts, then the lists) and 帮助. */
@RunWith(RobolectricTestRunner.class)
public class MessageAndHelpTest {

	@Before
	public void setUp() {
		AccountScreens.freshStart();
	}

	@After
	public void signOut() {
		AccountScreens.signOut();
	}

	private static ListAdapter items(AbsListView list) {
		// Unwraps a HeaderViewListAdapter so counts and positions cover only the items, not any
		// headers or footers.
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Taps row `position` of the classify list and opens the list screen it starts. */
	private MessageListActivity openList(MessageActivity a, int position) {
		ListView classify = (ListView) a.findViewById(R.id.message_classify_list);
		// The row view comes from getView so the click has a view to report; the position doubles
		// as the id.
		classify.performItemClick(classify.getAdapter().getView(position, null, classify), position, position);
		return AccountScreens.next(a, MessageListActivity.class).get();
	}

	@Test
	public void unreadSubscriptionAndItsList() {
		// Account 13800000002 signs in, subscribes to creator 2001 and signs out, so the notice
		// exists before the test's own user signs in.
		UserManager.getInstance().login(RuntimeEnvironment.getApplication(), "13800000002", AccountScreens.PASSWORD, null);
		StubServers.settle();
		Public.subscribeMediaSelf(RuntimeEnvironment.getApplication(), true, UserManager.getInstance().getLoginedUserInfo(), 2001, null);
		StubServers.settle();
		UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
		AccountScreens.login();

		MessageActivity a = AccountScreens.open(MessageActivity.class).get();
		ListView classify = (ListView) a.findViewById(R.id.message_classify_list);
		// Row 3 of the classify list is 订阅通知, and its count must read 1 for the single
		// subscription.
		View row = classify.getAdapter().getView(3, null, classify);
		assertEquals("订阅通知", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.count)).getText().toString());

		MessageListActivity list = openList(a, 3);
		assertEquals("订阅通知", ((TextView) list.findViewById(R.id.title)).getText().toString());
		ListAdapter subscribers = items((AbsListView) list.findViewById(R.id.message_list));
		// A single subscriber row is expected, named 旅行日记, which is the creator name of account
		// 2002 on the creator page.
		assertEquals(1, subscribers.getCount());
		View item = subscribers.getView(0, null, (AbsListView) list.findViewById(R.id.message_list));
		assertEquals("旅行日记", ((TextView) item.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void systemMessages() {
		MessageActivity a = AccountScreens.open(MessageActivity.class).get();
		MessageListActivity list = openList(a, 0);
		assertEquals("系统通知", ((TextView) list.findViewById(R.id.title)).getText().toString());
		// This test signs nobody in, yet row 0, 系统通知, opens a list with two items.
		assertEquals(2, items((AbsListView) list.findViewById(R.id.message_list)).getCount());
	}

	@Test
	public void guestsAreSentToSignInForTheirOwnMessages() {
		MessageActivity a = AccountScreens.open(MessageActivity.class).get();
		ListView classify = (ListView) a.findViewById(R.id.message_classify_list);
		// As a guest, a click on row 1 must show 请先登陆! and start the login screen instead of a
		// list.
		classify.performItemClick(classify.getAdapter().getView(1, null, classify), 1, 1);
		assertEquals("请先登陆!", AccountScreens.toast());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(smc.ng.fristvideo.activity.MyLoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void helpShowsItsPage() {
		HelpActivity help = AccountScreens.open(HelpActivity.class).get();
		WebView web = (WebView) help.findViewById(R.id.web_view);
		String url = shadowOf(web).getLastLoadedUrl();
		// Only the ending of the URL is checked, so the host part can differ.
		assertTrue(url, url.endsWith("/page/index.jsp"));
	}
}
