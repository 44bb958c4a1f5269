/*
 * Tests the 我的打赏 screen, with tips sent and received on two ViewPager pages, and the 提现 withdrawal
 * screen it opens. Tests seed the stub first (a tip through addTip, a balance through
 * setTipBalance), then log in directly and open the screen. row() switches page, requires exactly
 * one list entry, and builds that entry's view from the adapter so its fields and clicks can be
 * checked. Withdrawal tests cover a zero balance, a valid amount, and an amount under the 2-yuan
 * minimum.
 */
package smc.ng.fristvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.manager.UserManager;
import smc.ng.fristvideo.R;
import smc.ng.stub.StubServers;

/** 我的打赏 (tips sent and received, a row opens the video or the tipper) and 提现 (withdrawal). */
@RunWith(RobolectricTestRunner.class)
public class MyGiveAcrivityTest {

	@Before
	public void setUp() {
		AccountScreens.freshStart();
	}

	@After
	public void signOut() {
		AccountScreens.signOut();
	}

	/**
	 * Logs in through UserManager with the shared test password, without going through the login
	 * screen.
	 */
	private void login(String phone) {
		UserManager.getInstance().login(RuntimeEnvironment.getApplication(), phone, AccountScreens.PASSWORD, null);
		StubServers.settle();
	}

	/** Row 0 of the list on the page (0 送出, 1 收到). */
	private View row(MyGiveAcrivity a, int page, int listId) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.vpager);
		// The page is switched and settle is run before the list is looked up on that page.
		pager.setCurrentItem(page);
		StubServers.settle();
		ListView list = (ListView) a.findViewById(listId);
		// Exactly one row is required, matching the single tip each list test seeds; the view is
		// built straight from the adapter, so it exists even if the list has not been laid out.
		assertEquals(1, list.getAdapter().getCount());
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void sentTipsListAndOpenTheVideo() {
		// Seeds a 1.5 tip from payer ty_z_2002 to user 2001 on video 6001. The sender,
		// 13800000002, sees recipient 美食小当家; the recipient sees payer 旅行日记.
		StubServers.http().addTip("ty_z_2002", "2001", 6001, 1.5);
		login("13800000002");
		MyGiveAcrivity a = AccountScreens.open(MyGiveAcrivity.class).get();
		View row = row(a, MyGiveAcrivity.PAGE_ONE, R.id.send_lv);
		assertEquals("美食小当家", ((TextView) row.findViewById(R.id.userName)).getText().toString());
		assertEquals("1.5", ((TextView) row.findViewById(R.id.forRmb)).getText().toString());
		row.findViewById(R.id.describe).performClick();
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(6001, play.getIntExtra("videoId", 0));
	}

	@Test
	public void receivedTipsListOpenTheTipperAndTheVideo() {
		StubServers.http().addTip("ty_z_2002", "2001", 6001, 1.5);
		login(AccountScreens.PHONE);
		MyGiveAcrivity a = AccountScreens.open(MyGiveAcrivity.class).get();
		View row = row(a, MyGiveAcrivity.PAGE_TWO, R.id.get_lv);
		assertEquals("旅行日记", ((TextView) row.findViewById(R.id.userName)).getText().toString());
		row.findViewById(R.id.user_icon).performClick();
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaSelfHomeActivity.class.getName(), home.getComponent().getClassName());
		// The tipper's avatar opens the media-self home with id 2002, the number in payer id
		// ty_z_2002.
		assertEquals(2002, home.getIntExtra("media_self_id", 0));
		row.findViewById(R.id.describe).performClick();
		assertEquals(6001, shadowOf(a).getNextStartedActivity().getIntExtra("videoId", 0));
	}

	/**
	 * Logs in as the main test phone and reaches the withdrawal screen through the 提现 link.
	 */
	private GetRmbWithdrawalsActivity openWithdraw() {
		login(AccountScreens.PHONE);
		MyGiveAcrivity a = AccountScreens.open(MyGiveAcrivity.class).get();
		a.findViewById(R.id.tixian_tv).performClick();
		return AccountScreens.next(a, GetRmbWithdrawalsActivity.class).get();
	}

	@Test
	public void withNoBalanceAWithdrawalIsRefused() {
		GetRmbWithdrawalsActivity w = openWithdraw();
		// With no balance seeded, the screen shows 0.0; typing 5 disables the button and replaces
		// the balance line with the over-limit message.
		assertEquals("可用余额￥0.0", ((TextView) w.findViewById(R.id.getRmb_exceed)).getText().toString());
		AccountScreens.type(w, R.id.getRmb_et, "5");
		assertFalse(w.findViewById(R.id.truewithdraw_btn).isEnabled());
		assertEquals("输入金额超过可用金额", ((TextView) w.findViewById(R.id.getRmb_exceed)).getText().toString());
	}

	@Test
	public void aWithdrawalGoesThrough() {
		// Gives user 2001 a tip balance of 10, enough for 2.01; the stored request must carry
		// take_pay_amount 2.01, compared within 1e-9.
		StubServers.setTipBalance(2001, 10);
		GetRmbWithdrawalsActivity w = openWithdraw();
		AccountScreens.type(w, R.id.getRmb_et, "2.01");
		AccountScreens.tap(w, R.id.truewithdraw_btn);
		AlreadyWithdrawals done = AccountScreens.next(w, AlreadyWithdrawals.class).get();
		assertEquals("2.01", ((TextView) done.findViewById(R.id.SymbolRmb_tv)).getText().toString());
		Map<String, Object> request = StubServers.table("withdrawals").get(0);
		assertEquals(2.01, ((Number) request.get("take_pay_amount")).doubleValue(), 1e-9);
	}

	@Test
	public void lessThanTwoYuanIsRefused() {
		StubServers.setTipBalance(2001, 10);
		GetRmbWithdrawalsActivity w = openWithdraw();
		// 1.5 is within the balance of 10 but below the 2-yuan minimum, so the toast is shown and
		// no withdrawal row is written.
		AccountScreens.type(w, R.id.getRmb_et, "1.5");
		AccountScreens.tap(w, R.id.truewithdraw_btn);
		assertEquals("单笔提现不能低于2元", AccountScreens.toast());
		assertEquals(0, StubServers.table("withdrawals").size());
	}
}
