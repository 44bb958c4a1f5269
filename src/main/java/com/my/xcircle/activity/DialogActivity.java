/*
 * Activity with no title bar that shows the dialog layout and finishes when its close view is
 * tapped.
 */
package com.my.xcircle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.my.xcircle.R;

/**
 * 更多视频：对话框样式的页面，点关闭返回
 */
public class DialogActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog);
		findViewById(R.id.dialog_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the close view's id is handled, so any other view sharing this listener does
		// nothing.
		switch (v.getId()) {
		case R.id.dialog_close:
			finish();
			break;
		}
	}
}
