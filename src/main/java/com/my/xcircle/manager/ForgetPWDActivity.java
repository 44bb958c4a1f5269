/*
 * Checks a forgotten password by SMS code: the user enters a phone number, requests a code, then
 * submits the number with the typed code. Requests and submissions go to SMSSDK, and their results
 * come back to the handler registered in initSMS and unregistered in onDestroy. A request starts a
 * once-per-second countdown on the xuange label, and smsFlag blocks new requests until it runs
 * out. When a confirmed submission returns data containing the entered number, the activity opens
 * ResetPWDActivity with that number as the "phone" extra and finishes.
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

import smc.ng.data.AppConfig;
import smc.ng.data.pojo.UserInfo;

/**
 * 忘记密码
 */
public class ForgetPWDActivity extends Activity implements OnClickListener{

	private RelativeLayout get_yanzheng;//获取验证码
	private ImageView back,save;
	private TextView title_text,phone_number,yanzhen_ma,save_content,please;
	TextView xuange;
	EditText take_code;//输入的验证码
	EditText take_number;//输入的手机号
	
	//短信接口
	private EventHandler eventHandler;
	private UserInfo userInfo;
	
	private void initSMS() {
		//初始化短信SDK
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY","YOUR_SMSSDK_APP_SECRET");
		// Results for every SDK request arrive here; result says whether it succeeded, and event
		// says which request it answers.
		eventHandler = new EventHandler() {
			public void afterEvent(int event, int result, Object data) {
				if (result == SMSSDK.RESULT_COMPLETE) {
					
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//提交验证码

						// Re-reads both fields at callback time, so edits made after submitting
						// affect the check.
						if (!TextUtils.isEmpty(take_number.getText().toString().trim())) {
							
							if (!TextUtils.isEmpty(take_code.getText().toString().trim())) {
								
								String s = data.toString();
								Log.i("信息", "提交服务器，返回国家代码和电话号码为："+s);
								// The returned data is turned into a string and searched for the
								// entered number; a match is the only path to ResetPWDActivity.
								if (s.contains(take_number.getText().toString().trim())) {
									Intent intent  = new Intent(ForgetPWDActivity.this,ResetPWDActivity.class);
									intent.putExtra("phone", take_number.getText().toString().trim());
									startActivity(intent);
									finish();
								} else {
									Toast.makeText(ForgetPWDActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
								}
								
							} else {
								Toast.makeText(ForgetPWDActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ForgetPWDActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
						}
						
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//获取验证码
						Log.i("信息", "获取验证码成功");
					} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {//返回支持发送验证码的国家列表
						Log.i("信息", "返回支持发送验证码的国家列表");
					}
				} else {
					((Throwable) data).printStackTrace();
				}
			}
		};
		SMSSDK.registerEventHandler(eventHandler); //注册短信回调（记得销毁，避免泄露内存）
		
	}

	private void getSMScode() {
		// Cleared before the request so that further clicks on get_yanzheng are ignored until the
		// countdown sets it back.
		smsFlag = false;
	    //获取验证码，国家代码为中国的区号
		SMSSDK.getVerificationCode("86", take_number.getText().toString());
		Toast.makeText(this, "获取验证码", Toast.LENGTH_SHORT).show();
		//设置不能用
		handler.postDelayed(runnable, 100);
	}
	
	boolean smsFlag = true;
	/**
	 * Seconds shown on the label; 60 is both the starting value and the value restored on reset.
	 */
	int count = 60;
	Handler handler = new Handler();
	private Runnable runnable = new Runnable() {

	    public void run() {
	   
	        // Trace: the first run shows "60s" and leaves count at 59, and each later run a second
	        // apart shows one less. "0s" leaves count at -1, and the next run restores the label,
	        // smsFlag and count, so the button stays blocked for about 61 seconds.
	        if (count == -1) {
	            // 如果计时结束将按钮设置为启用
	            xuange.setText("获取验证码");
	            smsFlag = true;
	            count = 60;
	            // 停止计时器
	            handler.removeCallbacks(runnable);
	        } else {
	            // 更新按钮上的文字
	        	xuange.setText(count + "s");
	            
	            // 在1000毫秒后再次执行本runnable对象    
	            handler.postDelayed(runnable, 1000);
	      
	            // Decremented after display, so the label always shows the value from before this
	            // step.
	            count--;
	        }
	    }
	};

	private void initData() {
		
	}

	private void initView() {
		get_yanzheng = (RelativeLayout) findViewById(R.id.get_yanzheng);
		save = (ImageView) findViewById(R.id.save);
		
		get_yanzheng.setOnClickListener(this);
		save.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_text);
		xuange = (TextView) findViewById(R.id.xuange);
		phone_number = (TextView) findViewById(R.id.phone_number);
		yanzhen_ma = (TextView) findViewById(R.id.yanzhen_ma);
		save_content = (TextView) findViewById(R.id.save_content);
		
		take_code = (EditText) findViewById(R.id.take_yanzhegnma);
		take_number = (EditText) findViewById(R.id.take_number);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		please = (TextView) findViewById(R.id.please);
		
		title_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.titleTextSize);
		xuange.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		phone_number.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		yanzhen_ma.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		save_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		take_code.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		take_number.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		please.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
		setContentView(R.layout.activity_forget_pwd);
		
		// Registers the SMS handler before the views exist; its callbacks read take_number and
		// take_code, which initView assigns.
		initSMS();
		initData();
		initView();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		case R.id.get_yanzheng://获取验证码
			if (smsFlag) {
				getSMScode();
			}
			
			break;
		case R.id.save:
			// Both trimmed fields must be non-empty before anything is sent, and the submit
			// callback repeats the same checks.
			if (!TextUtils.isEmpty(take_number.getText().toString().trim())) {
				
				if (!TextUtils.isEmpty(take_code.getText().toString().trim())) {
									
					SMSSDK.submitVerificationCode("86",take_number.getText().toString().trim(), take_code.getText().toString().trim());
				} else {
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		//注销回调接口
		SMSSDK.unregisterEventHandler(eventHandler);
		smsFlag = true;
		super.onDestroy();
	}
}
