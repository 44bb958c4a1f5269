/*
 * Receives payment results from the WeChat SDK and forwards them inside the app as a local
 * broadcast, then closes. The intent that launched or relaunched the activity is handed to the
 * SDK, which calls onResp. Only pay responses are forwarded, with the error code carried as a
 * string under arg0.errCode.
 */
package smc.ng.fristvideo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.WXPay;

/**
 * 微信支付结果回调界面: 把结果(errCode)广播给打赏界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		api = WXAPIFactory.createWXAPI(this, WXPay.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest launch before the SDK reads it.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// The action name must match the one the receiving screen registers for, because a
			// local broadcast with no matching receiver is dropped without error.
			Intent intent = new Intent("WXPayEntryActivityTOPaymentActivity");
			intent.putExtra("arg0.errCode", String.valueOf(resp.errCode));
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			finish();
		}
	}
}
