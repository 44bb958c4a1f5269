/*
 * Confirms a successful registration. It shows the account passed under the extra "account" and
 * closes when either the back or the save button is tapped.
 */
package com.my.xcircle.manager;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import smc.ng.data.AppConfig;
import com.my.xcircle.R;

public class BindSuccceedActivity extends Activity implements  OnClickListener{
	private TextView b_s_big;
	private TextView big_account;
	private ImageView back;
	private ImageView save;
	private TextView title_text;
	private String accountStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bind_succceed);
		// Read before initView, which uses it to fill big_account.
		accountStr = getIntent().getStringExtra("account");
		initView();
	}

	private void initView() {
		save = (ImageView) findViewById(R.id.save);
		save.setOnClickListener(this);
		big_account = (TextView) findViewById(R.id.big_account);
		// Text sizes come from AppConfig in sp: mainTextSize for the account and title,
		// largeTextSize for b_s_big.
		big_account.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.mainTextSize);
		// With a missing or empty extra, the label keeps the text from the layout.
		if(!TextUtils.isEmpty(accountStr)){
			big_account.setText("您的帐号为 :"+accountStr);
		}
		title_text  = (TextView) findViewById(R.id.title_text);
		b_s_big     = (TextView) findViewById(R.id.b_s_big);
		back = (ImageView) findViewById(R.id.action_left);
		back.setOnClickListener(this);
		b_s_big.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.largeTextSize);
		title_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.mainTextSize);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.action_left:
                finish();
                break;
            // Save has the same effect as back; no data is stored.
            case R.id.save:
                // 点击保存按钮
                finish();
                break;

		}
	}

}
