/*
 * Message notification screen: a list backed by MsgInformAdapter and a back icon that closes the
 * activity. initData builds three blank MsgInformInfo entries and initView hands that list to the
 * adapter. initData must therefore run first, or the adapter would receive a null list.
 */
package com.my.xcircle.manager;

import com.my.xcircle.R;
import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.my.xcircle.adapter.MsgInformAdapter;
import com.my.xcircle.data.MsgInformInfo;

import java.util.ArrayList;
import java.util.List;

import smc.ng.data.AppConfig;

/**
 * 消息通知页面
 * 
 * @ClassName MsgInformActivity
 */
public class MsgInformActivity extends Activity implements OnClickListener {

	private ListView lv;
	private MsgInformAdapter adapter;
	private List<MsgInformInfo> data;
	private TextView title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_msginform);

		initData();
		initView();
	}

	private void initData() {
		// 暂时test-data
		data = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			data.add(new MsgInformInfo());
		}
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.msginform_lv);
		adapter = new MsgInformAdapter(this, data);
		lv.setAdapter(adapter);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.titleTextSize);
		// The back icon is not kept in a field because only its click matters, and onClick handles
		// no other id.
		findViewById(R.id.back_iv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		}
	}

}
