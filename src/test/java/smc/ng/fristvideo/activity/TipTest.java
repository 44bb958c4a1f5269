/*
 * Tests tipping from the video player and from GiveActivity against the stub tip service, with the
 * viewer logged in as 13800000002. openTip plays video 6001 and takes the MyGiveDialog the tip
 * button shows. With WeChat absent, giving creates an unpaid order and the tests read it back from
 * the orders table. weChatAnswers feeds a PayResp straight into WXPayEntryActivity to test the
 * paid and cancelled results. Amount rules cover the upper limit, truncation to two decimals and
 * the random amount.
 */
package smc.ng.fristvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.tencent.mm.opensdk.modelpay.PayResp;

import smc.ng.activity.player.PlayerScreens;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.views.MyDialog;
import smc.ng.fristvideo.wxapi.WXPayEntryActivity;
import smc.ng.player.VideoPlayer;
import smc.ng.stub.StubServers;

/** 打赏 from the player: amount, the order asked of the tip service, WeChat Pay (absent here: unpaid), the result. */
@RunWith(RobolectricTestRunner.class)
public class TipTest {

	@Before
	public void setUp() {
		AccountScreens.freshStart();
		// The viewer logs in as 13800000002, so the tipper is not the video's author 2001; orders
		// then carry ds_uid ty_z_2002.
		smc.ng.data.manager.UserManager.getInstance().login(RuntimeEnvironment.getApplication(), "13800000002",
				AccountScreens.PASSWORD, null);
		StubServers.settle();
	}

	@After
	public void tearDown() {
		AccountScreens.signOut();
		// The player is released as well, since openTip starts VideoPlayerActivity.
		VideoPlayer.release();
	}

	/** The viewer taps 打赏 under 十分钟红烧肉 (by 美食小当家, id 2001). */
	private MyGiveDialog openTip() {
		// play(1, 0, 6001) opens video 6001; the tip button must then show a MyGiveDialog, found
		// as the latest dialog.
		VideoPlayerActivity player = PlayerScreens.<VideoPlayerActivity> play(1, 0, 6001).get();
		player.findViewById(R.id.btn_tip).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyGiveDialog);
		return (MyGiveDialog) dialog;
	}

	private List<Map<String, Object>> orders() {
		return StubServers.table("orders");
	}

	/** A WeChat Pay result as WeChat would deliver it to the app's result screen. */
	private void weChatAnswers(int errCode) {
		// WXPayEntryActivity is built without a WeChat Intent and onResp is called directly; in
		// the WeChat SDK, errCode 0 is success and -2 is a user cancel.
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		entry.onResp(resp);
		StubServers.settle();
	}

	@Test
	public void theDefaultTipIsOrderedButWeChatCannotPay() {
		MyGiveDialog dialog = openTip();
		dialog.findViewById(R.id.give_Btn).performClick();
		StubServers.settle();
		// The order is created even though payment cannot start: there is one unpaid row and no
		// tips row, and the dialog stays up.
		assertEquals("未安装微信客户端，无法支付", AccountScreens.toast());
		assertEquals(1, orders().size());
		Map<String, Object> order = orders().get(0);
		assertEquals("ty_z_2002", order.get("ds_uid"));
		assertEquals("2001", order.get("sh_uid"));
		assertEquals("6001", order.get("ds_vid"));
		// total_fee is the amount in hundredths: the default tip gives 1, 0.29 gives 29 and 1.15
		// gives 115.
		assertEquals(1, ((Number) order.get("total_fee")).intValue());
		assertEquals(false, order.get("paid"));
		assertTrue(StubServers.table("tips").isEmpty());
		assertTrue(dialog.isShowing());

		// a second press orders again from the same payer
		dialog.findViewById(R.id.give_Btn).performClick();
		StubServers.settle();
		assertEquals(2, orders().size());
		assertEquals("ty_z_2002", orders().get(1).get("ds_uid"));
	}

	@Test
	public void aPaidResultShowsTheThankYou() {
		MyGiveDialog dialog = openTip();
		weChatAnswers(0);
		// A paid result closes the tip dialog and shows a MyDialog; no order was placed in this
		// test.
		assertFalse(dialog.isShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialog);
	}

	@Test
	public void ownAmountRules() {
		MyGiveDialog dialog = openTip();
		dialog.findViewById(R.id.setMoney_Iv).performClick();
		EditText money = (EditText) dialog.findViewById(R.id.et);
		// 200 disables the give button; 0.299 is cut to 0.29, not rounded to 0.30, and enables it
		// again.
		money.setText("200");
		assertFalse(dialog.findViewById(R.id.give_Btn).isEnabled());
		money.setText("0.299");
		assertEquals("0.29", money.getText().toString());
		assertTrue(dialog.findViewById(R.id.give_Btn).isEnabled());
		dialog.findViewById(R.id.give_Btn).performClick();
		StubServers.settle();
		assertEquals(29, ((Number) orders().get(0).get("total_fee")).intValue());
	}

	@Test
	public void aRandomAmountIsUnder200() {
		MyGiveDialog dialog = openTip();
		dialog.findViewById(R.id.random_Tv).performClick();
		double amount = Double.parseDouble(((EditText) dialog.findViewById(R.id.et)).getText().toString());
		// Only the range is checked, excluding both ends, because the amount is random.
		assertTrue(amount > 0 && amount < 200);
	}

	@Test
	public void giveActivityTipsFromItsExtrasAndACancelIsSaid() {
		// GiveActivity takes payer, payee and video from its extras; the payer extra 2002 reaches
		// the order as ty_z_2002.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiveActivity.class);
		intent.putExtra("ds_uid", "2002");
		intent.putExtra("sh_uid", "2001");
		intent.putExtra("ds_vid", "6001");
		GiveActivity give = AccountScreens.open(GiveActivity.class, intent).get();
		give.findViewById(R.id.setMoney_Iv).performClick();
		((EditText) give.findViewById(R.id.et)).setText("1.15");
		AccountScreens.tap(give, R.id.give_Btn);
		assertEquals(115, ((Number) orders().get(0).get("total_fee")).intValue());
		assertEquals("ty_z_2002", orders().get(0).get("ds_uid"));

		// A cancel shows 您取消了支付 and leaves GiveActivity open.
		weChatAnswers(-2);
		assertEquals("您取消了支付", AccountScreens.toast());
		assertFalse(give.isFinishing());
	}
}
