/*
 * Turns an HTTP reply into a MediaSelfInfo for a listener. The reply text is parsed as JSON, its
 * "parameterMap" entry is read as a JSON string, and that string is decoded with the shared Gson.
 * The listener gets (true, info) on success and (false, null) if any step yields null or empty; a
 * null listener is not called.
 */
package smc.ng.data;

import android.text.TextUtils;

import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;

import org.json.simple.JSONObject;

import smc.ng.data.pojo.MediaSelfInfo;

class MediaSelfInfoResult implements QLHttpResult {

	private final Listener listener;

	MediaSelfInfoResult(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void reply(QLHttpReply reply) {
		//解析json数据
		JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
		if (jsonObj != null) {
			String jsonStr = QLJsonUtil.doString(jsonObj.get("parameterMap"), "");
			if (TextUtils.isEmpty(jsonStr) == false) {
				MediaSelfInfo mediaSelfInfo = Public.getGson().fromJson(jsonStr, new MediaSelfInfoTypeToken(this).getType());
				if (mediaSelfInfo != null && listener != null) {
					listener.onCallBack(true, mediaSelfInfo);
					return;
				}
			}
		}

		if (listener != null)
			listener.onCallBack(false, null);
	}
}
