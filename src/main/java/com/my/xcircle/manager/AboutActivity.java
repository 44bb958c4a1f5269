package com.my.xcircle.manager;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import smc.ng.data.AppConfig;
import com.my.xcircle.R;

/**
 *关于我更多里面的关于界面
 */
public class AboutActivity extends Activity implements OnClickListener {
	/**
	 * 展示内容
	 */
	private RelativeLayout contentContainer;
	private TextView versionLabel;
	private TextView versionNumber;
	private RelativeLayout latestVersionLayout;
	private TextView copyrightText;
	/**
	 * 联系方式：
	 * */
	private TextView contactText;
	private ImageView backButton;

	private TextView question_res;
	private TextView kefu_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		initData();
		// initView must run before load, since load adds its body to contentContainer, which
		// initView looks up.
		initView();
		load();
	}

	private void initData() {
	}

	private void initView() {
		this.contentContainer = (RelativeLayout) findViewById(R.id.container);
		question_res = (TextView) findViewById(R.id.question_res);
		kefu_number = (TextView) findViewById(R.id.kefu_number);
		// Sizes are given in sp so they follow the user's font scale.
		question_res.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.mainTextSize);
		kefu_number.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.mainTextSize);
	}

	private void load() {
		// Inflated with no parent, then attached by addView at the end of load, after its views
		// are configured.
		View view = getLayoutInflater().inflate(R.layout.about_body, null);
		versionLabel = (TextView) view
				.findViewById(R.id.about_version_label);
		versionNumber = (TextView) view
				.findViewById(R.id.about_version_number);
		copyrightText = (TextView) view.findViewById(R.id.about_copyright);
		contactText = (TextView) view
				.findViewById(R.id.about_contact);
		latestVersionLayout = (RelativeLayout) view
				.findViewById(R.id.about_check_container);

		versionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.mainTextSize);
		versionNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.mainTextSize);
		copyrightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.mainTextSize);
		contactText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.mainTextSize);
		// The back button is found in the activity layout, not in the inflated body.
		backButton = (ImageView) findViewById(R.id.action_left);
		backButton.setOnClickListener(this);
		latestVersionLayout.setOnClickListener(this);
		contentContainer.addView(view);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_left:
			finish();
			break;
		// The check row shows a fixed up-to-date message; nothing is queried here.
		case R.id.about_check_container:
			Toast.makeText(AboutActivity.this, "当前为最新版本", Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			break;
		}
	}
}
