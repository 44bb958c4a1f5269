// Stand-in for Mob SMSSDK (cn.smssdk.SMSSDK): SMS verification codes.
// A small replacement: getVerificationCode issues a four-digit code for the phone number and keeps it
// (read it with lastCode(phone), as the SMS would show it); submitVerificationCode accepts only that code.
// Results reach the registered EventHandlers on the main thread (the callers touch their views there).
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final ArrayList<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final HashMap<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();
	private static Handler mainHandler;

	public static void initSDK(Context context, String appKey, String appSecret) {
		// appKey and appSecret are ignored here, whereas SMSSDK needs them to reach its server.
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public static void registerEventHandler(EventHandler handler) {
		synchronized (handlers) {
			if (!handlers.contains(handler)) {
				handlers.add(handler);
			}
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.remove(handler);
		}
	}

	public static void getSupportedCountries() {
		ArrayList<HashMap<String, Object>> countries = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> china = new HashMap<String, Object>();
		// Only China, with one rule, whereas SMSSDK fetches the full list from its server.
		china.put("zone", "86");
		china.put("rule", "^1(3|4|5|7|8)\\d{9}$");
		countries.add(china);
		afterEvent(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, countries);
	}

	public static void getVerificationCode(String country, String phone) {
		if (phone == null || phone.length() == 0) {
			afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(603, "请填写正确的手机号码"));
			return;
		}
		String code = String.valueOf(1000 + random.nextInt(9000));
		synchronized (codes) {
			codes.put(country + " " + phone, code);
		}
		Log.i("SMSSDK", "+" + country + " " + phone + " 验证码: " + code);
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String issued;
		synchronized (codes) {
			issued = codes.get(country + " " + phone);
		}
		if (issued != null && issued.equals(code)) {
			synchronized (codes) {
				codes.remove(country + " " + phone);
			}
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone);
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error(468, "需要校验的验证码错误"));
		}
	}

	/** The last code issued for this phone number (any country), as the SMS would show it; null if none. */
	public static String lastCode(String phone) {
		synchronized (codes) {
			for (String key : codes.keySet()) {
				if (key.endsWith(" " + phone)) {
					return codes.get(key);
				}
			}
		}
		return null;
	}

	private static Throwable error(int status, String detail) {
		return new Throwable("{\"status\":" + status + ",\"detail\":\"" + detail + "\"}");
	}

	private static void afterEvent(final int event, final int result, final Object data) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		// Results are posted to the main thread here, whereas SMSSDK calls afterEvent on a worker
		// thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ArrayList<EventHandler> copy;
				synchronized (handlers) {
					copy = new ArrayList<EventHandler>(handlers);
				}
				for (EventHandler handler : copy) {
					handler.afterEvent(event, result, data);
				}
			}
		});
	}
}
