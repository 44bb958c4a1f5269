/*
 * Shows a play-record list in a ListView through PlayRecordAdapter. It reuses the
 * sys_inform_activity layout and retitles it to "播放记录". The list holds three default-constructed
 * PlayRecordInfo entries. The only action is the back button.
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

import com.my.xcircle.adapter.PlayRecordAdapter;
import com.my.xcircle.data.PlayRecordInfo;

import java.util.ArrayList;
import java.util.List;

import smc.ng.data.AppConfig;

public class PlayRecordActivity extends Activity implements OnClickListener{
	private ListView lv;
	private TextView title_text;
	private List<PlayRecordInfo> data ;
	private PlayRecordAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sys_inform_activity);
		// Must come before initView, which hands data to the adapter; if the order were swapped
		// the adapter would receive null.
		initData();
		initView();
	}
	
	private void initData() {
		data = new ArrayList<PlayRecordInfo>();
		// Fills a fixed count of three entries, each built with PlayRecordInfo's no-argument
		// constructor.
		for (int i = 0; i < 3; i++) {
			data.add(new PlayRecordInfo());
		}
	}

	private void initView() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("播放记录");
		title_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.TEXT_SIZE_TITLE);
		// The list view id is shared with the system-notice screen because both use the same
		// layout.
		lv = (ListView) findViewById(R.id.play_record_lv);
		adapter = new PlayRecordAdapter(this, data);
		lv.setAdapter(adapter);
		findViewById(R.id.title_back_id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_id:
			finish();
			break;

		default:
			break;
		}
	}
}
