/*
 * Changes the logged-in user's sex through UserManager.updateUserMsg. The current value from the
 * "sex" extra is only displayed in a TextView, while the new value is typed into the et_tag
 * EditText. Save accepts only "男" or "女" after trimming, sends it with the cached head image, name
 * and description, and on status 2 returns it under "result" with RESULT_OK. Empty input closes
 * the screen without sending anything.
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

import com.ng.custom.util.Listener;

import smc.ng.data.AppConfig;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;

/**修改性别*/
public class NotifySexActivity extends Activity implements OnClickListener{
	private ImageView back;
	private RelativeLayout save;
	/**
	 * A plain TextView here: it shows the existing value and is not editable, unlike the EditText
	 * in the name and description screens.
	 */
	private TextView current_name;
	private String sex;
	private TextView my_name,save_inner;
	/**
	 * The editable field that save reads, despite its name.
	 */
	private EditText et_tag;
	public static final int RESULT_OK = -1;
	public static final int RESULT_CANCELED = 0;
	public static final int RESULT_FIRST_USER = 1;
	private UserInfo infos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.have_to_change_sex);
		infos = UserManager.getInstance().getLoginedUserInfo();
		initView();
		initData();
	}
	
	private void initData() {
		sex = this.getIntent().getStringExtra("sex");
		if (!TextUtils.isEmpty(sex)){
			// An absent or empty extra leaves the layout's default text in place.
			current_name.setText(sex);
		}
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.title_back_id);
		back.setOnClickListener(this);
		save = (RelativeLayout) findViewById(R.id.back_id);
		save.setOnClickListener(this);
		my_name = (TextView) findViewById(R.id.my_name);
		current_name = (TextView) findViewById(R.id.cuurent_name);
		save_inner = (TextView) findViewById(R.id.save_in_change);
		et_tag = (EditText) findViewById(R.id.et_tag);
		my_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.TEXT_SIZE_NORMAL);
		current_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.TEXT_SIZE_NORMAL);
		save_inner.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.TEXT_SIZE_NORMAL);
		et_tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.TEXT_SIZE_NORMAL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_id:
			finish();
			break;
		case R.id.back_id:
			// Blank input is treated as "not changed": a toast is shown and the screen finishes
			// with the default RESULT_CANCELED.
			if (!TextUtils.isEmpty(et_tag.getText().toString().trim())){
				// Exact match after trim: " 男 " is accepted, while "男性" or any other text gets the
				// "wrong entry" toast and stays open.
				if (et_tag.getText().toString().trim().equals("男") || et_tag.getText().toString().trim().equals("女")){
					UserManager.getInstance().updateUserMsg(this, infos.getHeadimg(), UserManager.getInstance().getLoginedUserInfo(), infos.getName(), infos.getDescription(), et_tag.getText().toString().trim(), new Listener<Integer, UserInfo>(){

						@Override
						public void onCallBack(Integer t1, UserInfo t2) {
							if (t1 == 0){
								Toast.makeText(NotifySexActivity.this, "修改失败，服务器故障", Toast.LENGTH_SHORT).show();
							}else if(t1 == 1){
								// Status 1 reuses the nickname-taken message even though only sex
								// is being changed.
								Toast.makeText(NotifySexActivity.this, "昵称已存在", Toast.LENGTH_SHORT).show();
							}else if(t1 == 2){
								Toast.makeText(NotifySexActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
								Intent data = new Intent();
								// The returned value is read from et_tag when the callback runs,
								// not captured when save was tapped.
								data.putExtra("result", et_tag.getText().toString().trim());	
								NotifySexActivity.this.setResult(RESULT_OK, data);	
								finish();
							}
						}
						
					});
				} else {
					Toast.makeText(this, "填写错误", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "未修改", Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		}
	}
}
