/*
 * Starts a WeChat payment. The constructor registers the app with the WeChat SDK, then requests an
 * order from the server with the payer, owner, video, amount and IP. When the asynchronous reply
 * holds a prepay id, it copies the returned fields into a PayReq and hands it to the WeChat app. A
 * failure at either step ends in a short toast.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.widget.Toast;

import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.simple.JSONObject;

import smc.ng.data.Public;

/**
 * 微信支付: 向打赏服务申请订单, 再交给微信客户端支付。
 * 支付结果由 wxapi.WXPayEntryActivity 以广播 "WXPayEntryActivityTOPaymentActivity" 送回。
 */
public class WXPay {
	/** 微信开放平台的应用id */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String ORDER_URL = "/dShang/WXPayOrder";

	private Activity activity;
	private IWXAPI api;

	/**
	 * @param ds_uid 打赏人id(ty_z_/ty_t_开头)
	 * @param sh_uid 视频所属用户的id
	 * @param ds_vid 视频的id
	 * @param total_fee 金额(分)
	 * @param ip 本机ip
	 */
	public WXPay(Activity activity, String ds_uid, String sh_uid, String ds_vid, String total_fee, String ip) {
		this.activity = activity;
		api = WXAPIFactory.createWXAPI(activity, APP_ID);
		// Registers before any request is sent; pay later uses this same api instance.
		api.registerApp(APP_ID);

		String url = Public._getUrl(ORDER_URL) + "?ds_uid=" + ds_uid + "&sh_uid=" + sh_uid + "&ds_vid=" + ds_vid
				+ "&total_fee=" + total_fee + "&spbill_create_ip=" + ip;
		QLHttpUtil httpUtil = new SMCHttpGet(activity);
		httpUtil.setUrl(url);
		// Caching is off, so each payment gets a fresh order rather than a stored response.
		httpUtil.setUseCache(false);
		httpUtil.setName("生成支付订单");
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				JSONObject json = reply == null ? null : QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				// A null reply, an unparsable body or a missing prepayid all end here with the
				// failure toast, and no payment is attempted.
				if (json == null || json.get("prepayid") == null) {
					Toast.makeText(WXPay.this.activity, "生成订单失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// Each field is copied as a string, unchanged, from the server's order response,
				// including the sign.
				PayReq req = new PayReq();
				req.appId = QLJsonUtil.doString(json.get("appid"));
				req.partnerId = QLJsonUtil.doString(json.get("partnerid"));
				req.prepayId = QLJsonUtil.doString(json.get("prepayid"));
				req.packageValue = QLJsonUtil.doString(json.get("package"));
				req.nonceStr = QLJsonUtil.doString(json.get("noncestr"));
				req.timeStamp = QLJsonUtil.doString(json.get("timestamp"));
				req.sign = QLJsonUtil.doString(json.get("sign"));
				pay(req);
			}
		});
	}

	/** 调起微信支付 */
	private void pay(PayReq req) {
		// isWXAppInstalled is checked first, so sendReq runs only when the app is present; a
		// missing app and a false sendReq result show the same toast.
		if (!api.isWXAppInstalled() || !api.sendReq(req)) {
			Toast.makeText(activity, "未安装微信客户端，无法支付", Toast.LENGTH_SHORT).show();
		}
	}
}
