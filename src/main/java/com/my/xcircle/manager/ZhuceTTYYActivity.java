/*
 * Runs phone-number registration with SMS verification through SMSSDK. "Get code" requests a code
 * for country "86" and starts a 60-second countdown on xuange, during which new requests are
 * blocked. "Save" submits the code, and the SDK's answer arrives in afterEvent. A successful check
 * whose data contains the phone number leads to registerNewAccount, which checks the fields and
 * the password match and calls UserManager.register. On success it opens ZhuceSucceedActivity with
 * the phone number as "account". The SDK event handler is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.my.xcircle.manager;

import com.my.xcircle.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.ng.custom.util.Listener;

import smc.ng.data.AppConfig;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;

public class ZhuceTTYYActivity extends Activity implements OnClickListener {
	private RelativeLayout get_yanzheng;
	private ImageView back;
	private ImageView save;
	private TextView title_text, phone_number, yanzhen_ma, passwords, queren_paw, save_content;
	/**
	 * Label of the "get code" button, reused to show the countdown.
	 */
	TextView xuange;
	EditText take_code, take_number;
	private EditText et_pas, q_pasw;

	private void initView() {
		get_yanzheng = (RelativeLayout) findViewById(R.id.rel_ygetid);
		save = (ImageView) findViewById(R.id.save);
		get_yanzheng.setOnClickListener(this);
		save.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_text);
		xuange = (TextView) findViewById(R.id.xuanguo);
		phone_number = (TextView) findViewById(R.id.txt_phone);
		yanzhen_ma = (TextView) findViewById(R.id.txt_code);
		passwords = (TextView) findViewById(R.id.txt_password);
		queren_paw = (TextView) findViewById(R.id.txt_querenpassword);
		save_content = (TextView) findViewById(R.id.save_content);
		take_code = (EditText) findViewById(R.id.edt_zcode);
		take_number = (EditText) findViewById(R.id.edt_zphone);
		et_pas = (EditText) findViewById(R.id.edt_password);
		q_pasw = (EditText) findViewById(R.id.edt_querenpassword);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		title_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.TITLE_SIZE);
		xuange.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.BODY_SIZE);
		phone_number.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.BODY_SIZE);
		yanzhen_ma.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.BODY_SIZE);
		passwords.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.BODY_SIZE);
		queren_paw.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.BODY_SIZE);
		save_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.BODY_SIZE);
		take_code.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.BODY_SIZE);
		take_number.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.BODY_SIZE);
		et_pas.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.BODY_SIZE);
		q_pasw.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.BODY_SIZE);

	}

	private void initData() {

	}

	private EventHandler eventHandler;

	/**
	 * False while a code request's countdown runs; onClick ignores "get code" taps until it is
	 * true again.
	 */
	boolean smsFlag = true;
	int count = 60;
	Handler handler = new Handler();
	/**
	 * First run (100 ms after the request) shows "60s" and counts down once per second; after "0s"
	 * count is -1, so the next run restores the label, resets count to 60 and smsFlag, which makes
	 * about 61 ticks in all.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			if (count == -1) {
				xuange.setText("获取验证码");
				smsFlag = true;
				count = 60;
				handler.removeCallbacks(this);
			} else {
				xuange.setText(count + "s");
				handler.postDelayed(this, 1000);
				count--;
			}
		}
	};
	private UserInfo userInfo;

	/**
	 * Rechecks all four fields because it is reached from the SMS callback; the phone number is
	 * passed for both of the two leading string arguments of register.
	 */
	final void registerNewAccount() {

		if (TextUtils.isEmpty(take_code.getText().toString()) || TextUtils.isEmpty(take_number.getText().toString())
				|| TextUtils.isEmpty(et_pas.getText().toString())
				|| TextUtils.isEmpty(q_pasw.getText().toString())) {
			Toast.makeText(this, "手机号、验证码、密码不能为空", 0).show();
		} else {
			// The two password entries must match exactly, or only a toast is shown.
			if (TextUtils.equals(et_pas.getText().toString(), q_pasw.getText().toString())) {
				try {
					UserManager.getInstance().register(ZhuceTTYYActivity.this,
							take_number.getText().toString(),  take_number.getText().toString(),
							et_pas.getText().toString(), new Listener<Integer, UserInfo>() {
								@Override
								public void onCallBack(Integer resultCode, UserInfo data) {
									if (resultCode == 0) {
										Toast.makeText(ZhuceTTYYActivity.this, "注册失败,服务器出现故障", 0).show();
									} else if (resultCode == 1) {
										Toast.makeText(ZhuceTTYYActivity.this, "账号已存在", 0).show();
									} else if (resultCode == 2) {
										Toast.makeText(ZhuceTTYYActivity.this, "注册成功", 0).show();
										Intent intent = new Intent(ZhuceTTYYActivity.this, ZhuceSucceedActivity.class);
										// ZhuceSucceedActivity.initData reads this extra and
										// requires it to be present.
										intent.putExtra("account", take_number.getText().toString());
										startActivity(intent);
										finish();
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(this, "两次输入密码不同", 0).show();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rel_ygetid:
			if (smsFlag) {
				getSMScode();
			}
			break;
		case R.id.save:
			if (TextUtils.isEmpty(take_number.getText().toString().trim())) {
				Toast.makeText(this, "请输入手机号", 0).show();
			} else {

				if (TextUtils.isEmpty(take_code.getText().toString().trim())) {
					Toast.makeText(this, "请输入验证码", 0).show();
				} else {
					// Verification is asynchronous; registration happens later in afterEvent, not
					// here.
					SMSSDK.submitVerificationCode("86", take_number.getText().toString().trim(),
							take_code.getText().toString().trim());
				}

			}

			break;
		case R.id.back:
			finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView for the window feature to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zhucetyyactivity);
		// The SDK handler only reads the views when events arrive, which follows user taps after
		// initView has run.
		initSMS();
		initData();
		initView();

	}

	@Override
	protected void onDestroy() {
		// Unregistering stops SDK callbacks from reaching this destroyed activity's views.
		SMSSDK.unregisterEventHandler(eventHandler);
		smsFlag = true;
		super.onDestroy();
	}

	private void initSMS() {
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		eventHandler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				if (result == SMSSDK.RESULT_COMPLETE) {

					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
						if (!TextUtils.isEmpty(take_number.getText().toString().trim())) {
							if (!TextUtils.isEmpty(take_code.getText().toString().trim())) {

								String datastring = data.toString();

								Log.i("信息", "提交服务器，返回国家代码和电话号码为：" + datastring);

								// Registration goes ahead only when the returned country code and
								// number data contains the phone field's current trimmed text.
								if (datastring.contains(take_number.getText().toString().trim())) {
									registerNewAccount();
								} else {
									Toast.makeText(ZhuceTTYYActivity.this, "验证码错误", 0).show();
								}
							} else {
								Toast.makeText(ZhuceTTYYActivity.this, "请输入验证码", 0).show();
							}
						} else {
							Toast.makeText(ZhuceTTYYActivity.this, "请输入手机号", 0).show();
						}

					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						Log.i("信息", "获取验证码成功");

					} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
						Log.i("信息", "返回支持发送验证码的国家列表");
					}
				} else {
					((Throwable) data).printStackTrace();
				}
			}
		};
		SMSSDK.registerEventHandler(eventHandler); // 注册短信回调

	}

	/**
	 * Clears smsFlag first so further taps are ignored, then requests the country list and a code
	 * for "86", and starts the countdown.
	 */
	private void getSMScode() {
		smsFlag = false;
		SMSSDK.getSupportedCountries();
		SMSSDK.getVerificationCode("86", take_number.getText().toString().trim());
		Toast.makeText(this, "获取验证码", 0).show();
		handler.postDelayed(runnable, 100);

	}

}
