/*
 * Shows a list of system notices with a toggle between two header controls. Five
 * default-constructed SysInformInfo entries feed SysInformAdapter in the shared
 * sys_inform_activity layout. Tapping delete_sys_info calls adapter.deleteItem() and swaps in the
 * delete_info control; tapping delete_info calls adapter.cancelItem() and swaps back, so only one
 * of the two is visible at a time. A public static display flag is reset to false when the screen
 * is destroyed.
 */
package com.my.xcircle.manager;

import com.my.xcircle.R;
import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.xcircle.adapter.SysInformAdapter;
import com.my.xcircle.data.SysInformInfo;

import java.util.ArrayList;
import java.util.List;

import smc.ng.data.AppConfig;

public class SysInformActivity extends Activity implements
		OnClickListener{

	private ListView lv;
	private List<SysInformInfo> data;
	private SysInformAdapter adapter;
	private TextView title_text;
	private ImageView back;
	private ImageView delete;
	private RelativeLayout delete_info;
	/**
	 * Static, so its value outlives any one instance; this class only ever writes false to it, in
	 * onDestroy.
	 */
	public static boolean display=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sys_inform_activity);
		// Runs before initView, which passes data to the adapter.
		initData();
		initView();
	}

	private void initData() {
		data = new ArrayList<SysInformInfo>();
		for (int i = 0; i < 5; i++) {
			data.add(new SysInformInfo());
		}
	}

	private void initView() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("系统通知");
		title_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.TEXT_SIZE_TITLE);
		lv = (ListView) findViewById(R.id.play_record_lv);
		adapter = new SysInformAdapter(this, data);
		lv.setAdapter(adapter);
		back=(ImageView) findViewById(R.id.title_back_id);
		delete=(ImageView)findViewById(R.id.delete_sys_info);
		delete_info=(RelativeLayout)findViewById(R.id.delete_info);
		back.setOnClickListener(this);
		delete.setOnClickListener(this);
		delete_info.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_id:
			finish();
			break;
		case R.id.delete_sys_info:
			// The visibility swap below keeps the two controls in step with the adapter call, so
			// the next tap always reaches the opposite handler.
			adapter.deleteItem();
			delete.setVisibility(View.GONE);
			delete_info.setVisibility(View.VISIBLE);
			break;
		case R.id.delete_info:
			adapter.cancelItem();
			delete_info.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Reset before super.onDestroy so the flag reads false once this screen is gone.
		display=false;
		super.onDestroy();
	}
}
