/*
 * Lets a user sign in with a phone number and password, or move on to registration, password
 * recovery or back. onCreate sets up a title-less window and inflates the layout. initView binds
 * the widgets, applies the AppConfig text sizes and makes this activity the click handler for the
 * back icon, the login area, the register link and the forgot-password link. A login click with
 * both fields filled passes the credentials to UserManager. Its callback's result code picks a
 * toast. On success it sets the shared Public.hadLogin flag, refreshes the fragment held by
 * ActivityManager and closes this screen.
 */
package com.my.xcircle.manager;

import com.my.xcircle.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.my.xcircle.data.Public;
import com.my.xcircle.sql.LoginInfoSQL;
import com.my.xcircle.utils.ActivityManager;
import com.ng.custom.util.Listener;

import smc.ng.data.AppConfig;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;

/**
 * 普通用户登录页面
 * 
 * @ClassName LoginTTYYActivity
 */
public class LoginTTYYActivity extends Activity implements OnClickListener {

	private TextView login_on;
	private TextView forget_pas;
	private TextView phone_number;
	private TextView mi;
	private TextView save_content;
	private EditText edit_number;
	private EditText passwords;
	private TextView title_text;
	private RelativeLayout login_finish;
	private ImageView iv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_ttyy);
		initData();
		// initView has to run after setContentView, because every findViewById call in it looks up
		// the layout inflated just above.
		initView();
	}

	private void initData() {
		
	}

	private void initView() {
		iv = (ImageView) findViewById(R.id.back_iv);
		iv.setOnClickListener(this);
		login_on = (TextView) findViewById(R.id.login_on);
		login_on.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.titleTextSize);
		phone_number = (TextView) findViewById(R.id.phone_number);
		phone_number.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		edit_number = (EditText) findViewById(R.id.edit_number);
		edit_number.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		mi = (TextView) findViewById(R.id.mi);
		mi.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		passwords = (EditText) findViewById(R.id.edit_pas);
		passwords.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		forget_pas = (TextView) findViewById(R.id.forget_pasw);
		forget_pas.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		forget_pas.setOnClickListener(this);
		// login_on gets its text size here, after it was bound earlier; its click opens the
		// registration screen, not the sign-in request.
		login_on.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		save_content = (TextView) findViewById(R.id.save_content);
		save_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.contentTextSize);
		// The sign-in request is triggered by this RelativeLayout with id click_login, not by
		// login_on.
		login_finish = (RelativeLayout) findViewById(R.id.click_login);
		login_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.click_login:
			// Only emptiness is checked, so whitespace-only input passes and is sent unchanged;
			// one empty field or both give the same toast.
			if (TextUtils.isEmpty(edit_number.getText().toString())
					|| TextUtils.isEmpty(passwords.getText().toString())) {
				Toast.makeText(this, "手机号、密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// The callback returns an integer code: 0 and 1 show failure toasts and 2
					// means success; any other value does nothing and leaves the screen open.
					UserManager.getInstance().login(
							this,
							edit_number.getText().toString(), passwords
									.getText().toString(),
							new Listener<Integer, UserInfo>() {

								@Override
								public void onCallBack(Integer result,
										UserInfo user) {
									// result is an Integer that is unboxed for the comparison, so
									// a null code would throw here.
									if (result == 0) {
										Toast.makeText(LoginTTYYActivity.this,
												"登录失败，服务器故障", Toast.LENGTH_SHORT)
												.show();
									} else if (result == 1) {
										Toast.makeText(LoginTTYYActivity.this,
												"帐号或密码错误", Toast.LENGTH_SHORT)
												.show();
									} else if (result == 2) {
										Toast.makeText(LoginTTYYActivity.this,
												"登录成功", Toast.LENGTH_SHORT)
												.show();
										
										Public.hadLogin = true;
										// The entry ActivityManager holds at index 0 is cast to
										// MyActivity; when it is null, the header is refreshed
										// only when that fragment next runs changeLogin.
										MyActivity myActivity = (MyActivity) ActivityManager
														.getInstance()
														.getFragment(0);
										if (myActivity != null)
											myActivity.changeLogin();
										
						
										// The screen closes only on success, so the typed
										// credentials stay on screen after a failed attempt.
										LoginTTYYActivity.this.finish();
									}
								}
							});

				} catch (Exception e) {
					// Exceptions thrown while starting the login are only logged; the user sees no
					// toast in that case.
					e.printStackTrace();
				}
			}

			break;
		case R.id.login_on:
			// Registration replaces this screen, because finish follows startActivity, so backing
			// out of registration does not return to the login form.
			it = new Intent(this, ZhuceTTYYActivity.class);
			startActivity(it);
			finish();
			break;
		case R.id.forget_pasw:
			// Without finish, this activity stays on the stack and returning from password
			// recovery lands back on the login form.
			it = new Intent(this, ForgetPWDActivity.class);
			startActivity(it);
			break;
		case R.id.back_iv:
			finish();
			break;
		}
	}

	
	/*** 向SQLite添加登录信息 */
	private void addInfoToSQL(String userId, String userType, String username,
			String unit, String accountId, String mobile, String identity,
			String contactTel) {
		new LoginInfoSQL(this).update(userId, userType, username, unit,
				accountId, mobile, identity, contactTel);
	}
}
