/*
 * Registers an account tied to a phone number verified by SMS code. Tapping the code row sends a
 * code through SMSSDK and starts a 60-second countdown on xuange. Tapping save submits the number
 * and code, and the SDK's result arrives in the EventHandler from initSMS. A completed submit
 * whose response contains the entered number calls registerNewAccount, which checks the password
 * fields, asks UserManager to register and on success opens BindSuccceedActivity with the number.
 * smsFlag blocks a new code request while the countdown runs.
 */
package com.my.xcircle.manager;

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
import com.my.xcircle.R;

public class BindPhoneActivity extends Activity implements OnClickListener {

	private ImageView back;
	private TextView title_text;
	TextView xuange;
	private TextView phone_number;
	private TextView yanzhen_ma;
	private TextView passwords;
	private TextView queren_paw;
	private EditText et_pas;
	private EditText q_pasw;
	private TextView save_content;
	private ImageView save;
	EditText take_number;
	EditText take_code;
	private RelativeLayout get_yanzheng;

	/**
	 * True when a new code may be requested; cleared by getSMScode and set again when the
	 * countdown ends or the activity is destroyed.
	 */
	boolean smsFlag = true;
	private UserInfo userInfo;
	private EventHandler eventHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bind_phone);
		// The event handler is registered before the views are found; it reads take_number and
		// take_code only when an event arrives.
		initSMS();
		initData();// 初始化数据
		initView();// 初始化控件
	}

	private void initData() {
	}

	private void initView() {
		get_yanzheng = (RelativeLayout) findViewById(R.id.get_yanzhengma);
		save = (ImageView) findViewById(R.id.save);
		get_yanzheng.setOnClickListener(this);
		save.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_text);
		xuange = (TextView) findViewById(R.id.xuange);
		phone_number = (TextView) findViewById(R.id.phone_number);
		yanzhen_ma = (TextView) findViewById(R.id.yanzhen_ma);
		passwords = (TextView) findViewById(R.id.passwords);
		queren_paw = (TextView) findViewById(R.id.queren_paw);
		save_content = (TextView) findViewById(R.id.save_content);

		take_code = (EditText) findViewById(R.id.take_code);
		take_number = (EditText) findViewById(R.id.take_number);
		et_pas = (EditText) findViewById(R.id.et_pas);
		q_pasw = (EditText) findViewById(R.id.q_pasw);

		back = (ImageView) findViewById(R.id.action_left);
		back.setOnClickListener(this);
		title_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.mainTextSize);
		xuange.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.formTextSize);
		phone_number.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.formTextSize);
		yanzhen_ma.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.formTextSize);
		passwords.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.formTextSize);
		queren_paw.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.formTextSize);
		save_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.formTextSize);
		take_code.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.formTextSize);
		take_number.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.formTextSize);
		et_pas.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.formTextSize);
		q_pasw.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.formTextSize);

	}

	Handler handler = new Handler();
	/**
	 * Countdown tick: shows count, then decrements it and reschedules itself one second later, so
	 * from 60 the label reads 60s down to 0s. The next tick, at count -1, restores the label,
	 * allows new requests and resets count to 60.
	 */
	private Runnable runnable = new Runnable() {
		@Override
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

	// 获取网络请求码
	private void getSMScode() {
		smsFlag = false;
		SMSSDK.getSupportedCountries();
		// 86 is the country calling code passed to the SDK; the trimmed input is sent even when it
		// is empty.
		SMSSDK.getVerificationCode("86", take_number.getText().toString().trim());
		Toast.makeText(this, "获取验证码", Toast.LENGTH_SHORT).show();
		// The first tick runs after 100 ms, so the countdown appears almost at once.
		handler.postDelayed(runnable, 100);
	}

	/**
	 * Seconds left in the countdown, read and changed only by runnable.
	 */
	int count = 60;

	private void initSMS() {

		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		eventHandler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// Any result other than RESULT_COMPLETE is handled by treating data as a Throwable
				// and printing its stack trace.
				if (result == SMSSDK.RESULT_COMPLETE) {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						if (!TextUtils.isEmpty(take_number.getText().toString().trim())) {
							if (!TextUtils.isEmpty(take_code.getText().toString().trim())) {
								String response = data.toString();
								Log.i("信息", "提交服务器，返回国家代码和电话号码为：" + response);
								// The submit is accepted only if the SDK's response text contains
								// the entered number; otherwise the code is reported as wrong.
								if (response.contains(take_number.getText().toString().trim())) {
									registerNewAccount();
								} else {
									Toast.makeText(BindPhoneActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(BindPhoneActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(BindPhoneActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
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
		SMSSDK.registerEventHandler(eventHandler);
	}

	final void registerNewAccount() {
		// All four fields must be non-empty, checked without trimming, so a field of only spaces
		// passes here.
		if(!TextUtils.isEmpty(take_code.getText().toString())&&!TextUtils.isEmpty(take_number.getText().toString())&&!TextUtils.isEmpty(et_pas.getText().toString())&&!TextUtils.isEmpty(q_pasw.getText().toString())){
			if(TextUtils.equals(et_pas.getText().toString(),q_pasw.getText().toString())){
				try {
					// The phone number is passed as both of the first two string arguments. The
					// listener's integer selects the message, and only 2 moves on.
					UserManager.getInstance().register(this, take_number.getText().toString(),
							take_number.getText().toString(), et_pas.getText().toString(),
							new Listener<Integer, UserInfo>() {
								@Override
								public void onCallBack(Integer i, UserInfo entity) {
									// 注册失败
									if (i == 0) {
										Toast.makeText(BindPhoneActivity.this,
												"注册失败,服务器出现故障", Toast.LENGTH_SHORT).show();
										// 账号已存在
									} else if (i == 1) {
										Toast.makeText(BindPhoneActivity.this, "账号已存在",
												Toast.LENGTH_SHORT).show();
										// 注册成功
									} else if (i == 2) {
										Toast.makeText(BindPhoneActivity.this, "注册成功",
												Toast.LENGTH_SHORT).show();
										Intent intent = new Intent(BindPhoneActivity.this,BindSuccceedActivity.class);
										// BindSuccceedActivity reads this extra under the same key
										// to show the account.
										intent.putExtra("account", take_number.getText().toString().trim());
										startActivity(intent);
										// finish removes this screen, so going back from the
										// success screen does not return here.
										finish();
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}else{
				Toast.makeText(this, "两次输入密码不同", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "手机号、验证码、密码不能为空", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.action_left:
                finish();
                break;
            case R.id.save:
                // Save does not register directly; it submits the code, and registration follows
                // from afterEvent once the SDK confirms it.
                if(!TextUtils.isEmpty(take_number.getText().toString().trim())){
                    if(!TextUtils.isEmpty(take_code.getText().toString().trim())){
                        SMSSDK.submitVerificationCode("86", take_number.getText().toString().trim(), take_code.getText().toString().trim());
                    }else{
                        Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.get_yanzhengma:
                // Ignored while a countdown is running.
                if (smsFlag) {
                    getSMScode();
                }
                break;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered so the SDK no longer delivers events to this destroyed activity.
		SMSSDK.unregisterEventHandler(eventHandler);
		smsFlag = true;
		super.onDestroy();
	}
}
