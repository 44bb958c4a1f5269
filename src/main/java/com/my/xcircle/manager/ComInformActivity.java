/*
 * Displays a list of comment notifications under a titled header, with a back button that closes
 * the activity. onCreate builds the data list first and then the views, because initView hands
 * that list to the adapter. The list currently holds three default-constructed entries.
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

import com.my.xcircle.adapter.ComInformAdapter;
import com.my.xcircle.data.ComInformInfo;

import java.util.ArrayList;
import java.util.List;

import smc.ng.data.AppConfig;

public class ComInformActivity extends Activity implements OnClickListener{

	private ListView lv;
	private ComInformAdapter adapter;
	private List<ComInformInfo> data;
	private TextView title_text;
	
	private void initData() {
		// Three entries are added with no fields set, and this count fixes how many rows the list
		// shows.
		data = new ArrayList<ComInformInfo>();
		for (int i = 0; i < 3; i++) {
			ComInformInfo info = new ComInformInfo();
			data.add(info);
		}
	}

	private void initView() {
		
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("评论通知");
		title_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.titleTextSize);
		lv = (ListView) findViewById(R.id.com_inform_lv);
		adapter = new ComInformAdapter(this, data);
		lv.setAdapter(adapter);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_com_inform);
		
		initData();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
}
