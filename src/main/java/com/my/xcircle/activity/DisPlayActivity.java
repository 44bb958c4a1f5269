/*
 * Activity with no title bar that shows the display layout and finishes when its back view is
 * tapped.
 */
package com.my.xcircle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.my.xcircle.R;

/**
 * 圈子展示：大图展示，点返回关闭
 */
public class DisPlayActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_display);
		findViewById(R.id.display_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back view's id is the only case, so any other view using this listener is ignored.
		switch (v.getId()) {
		case R.id.display_back:
			finish();
			break;
		}
	}
}
