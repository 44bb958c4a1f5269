/*
 * Sets a new password for the account found by the "phone" extra. onClick checks that both
 * password fields are filled and identical, then resetPassword chains two UserManager calls.
 * getUserIdByPhone looks up the user, and only on status 2 does updatePassword receive that user
 * together with the new password. A second status 2 shows a success toast and closes the screen;
 * every other outcome shows a toast and leaves the screen open.
 */
package com.my.xcircle.manager;

import com.my.xcircle.R;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;

import smc.ng.data.AppConfig;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;

/**修改账号密码*/
public class ResetPWDActivity extends Activity implements OnClickListener{
	private ImageView back;
	/**
	 * An ImageView bound to the back_id view; tapping it is the save action.
	 */
	private ImageView save;
	private TextView title_text,passwords,queren_paw,save_content;
	private EditText et_pas,q_pasw;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password_change);
		initView();
	}

	private void initView() {
		save = (ImageView) findViewById(R.id.back_id);
		save.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_text);
		passwords = (TextView) findViewById(R.id.password);
		queren_paw = (TextView) findViewById(R.id.queren_paw);
		save_content = (TextView) findViewById(R.id.save_content);
		et_pas = (EditText) findViewById(R.id.password_edit);
		q_pasw = (EditText) findViewById(R.id.queren_paw_edit);
		back = (ImageView) findViewById(R.id.title_back_id);
		back.setOnClickListener(this);
		title_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.TEXT_SIZE_TITLE);
		passwords.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.TEXT_SIZE_NORMAL);
		queren_paw.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.TEXT_SIZE_NORMAL);
		save_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.TEXT_SIZE_NORMAL);
		et_pas.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.TEXT_SIZE_NORMAL);
		q_pasw.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.TEXT_SIZE_NORMAL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_id:
			finish();
			break;
		case R.id.back_id:
			// Checks for empty without trimming, so a password of spaces passes this test.
			if (TextUtils.isEmpty(et_pas.getText().toString()) || TextUtils.isEmpty(q_pasw.getText().toString())){
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else{	
				// Exact comparison with no trimming: "abc" and "abc " differ and show the mismatch
				// toast.
				if (TextUtils.equals(et_pas.getText().toString(), q_pasw.getText().toString())) {
					resetPassword(et_pas.getText().toString());
				} else {
					Toast.makeText(this, "两次输入密码不同", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	/** 由忘记密码传来的手机号找到用户, 再把新密码交给服务器 */
	private void resetPassword(final String password) {
		// Read when save is tapped; if the extra is absent the lookup runs with null, and the
		// result depends on how getUserIdByPhone handles it.
		String phone = getIntent().getStringExtra("phone");
		UserManager.getInstance().getUserIdByPhone(this, phone, new Listener<Integer, UserInfo>() {
			@Override
			public void onCallBack(Integer status, UserInfo user) {
				// Status 2 means the phone matched a user, and that user is passed on to
				// updatePassword; 1 means the number is not registered; anything else is reported
				// as a server failure.
				if (status == 2) {
					UserManager.getInstance().updatePassword(ResetPWDActivity.this, user, password, new Listener<Integer, UserInfo>() {
						@Override
						public void onCallBack(Integer status, UserInfo user) {
							// Only a second status 2 closes the screen; any other status lets the
							// user retry with the same input.
							if (status == 2) {
								Toast.makeText(ResetPWDActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(ResetPWDActivity.this, "修改失败，服务器故障", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else if (status == 1) {
					Toast.makeText(ResetPWDActivity.this, "该手机号未注册", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ResetPWDActivity.this, "修改失败，服务器故障", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
