/*
 * Dialog offering to bind a phone now or later. Its layout comes from layoutRes and its texts take
 * AppConfig.mainTextSize. The bind choice opens BindPhoneActivity, and either choice closes the
 * dialog.
 */
package com.my.xcircle.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import smc.ng.data.AppConfig;
import com.my.xcircle.R;

public class BindDialog extends Dialog implements OnClickListener{
	private TextView next_say;
	private TextView goto_bind;
	int layoutRes;
	Context context;
	private RelativeLayout rl_goto_bind;
	private RelativeLayout rl_next;
	public static final int TOAST_TIME = 1000;
	private int check_count = 0;
	private TextView u_succceed;
	public BindDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Only this and the three-argument constructor set layoutRes, which onCreate inflates; that
	 * layout must contain every ID looked up there.
	 */
	public BindDialog(Context context, int layoutRes) {
		super(context);
		this.context = context;
		this.layoutRes = layoutRes;

	}

	public BindDialog(Context context, int theme,int layoutRes) {
		super(context, theme);
		this.context = context;
		this.layoutRes = layoutRes;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_next:
			this.dismiss();
			break;
		case R.id.rl_goto_bind:
			// Started from the context passed in at construction, after which the dialog dismisses
			// itself.
			Intent intent = new Intent(context,BindPhoneActivity.class);
			context.startActivity(intent);
			this.dismiss();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		next_say  = (TextView) findViewById(R.id.next_say);
		goto_bind = (TextView) findViewById(R.id.goto_bind);
		rl_goto_bind = (RelativeLayout) findViewById(R.id.rl_goto_bind);
		rl_next      = (RelativeLayout) findViewById(R.id.rl_next);
		u_succceed = (TextView) findViewById(R.id.u_succceed);
		// setTextSize with one argument takes the size in sp.
		next_say.setTextSize(AppConfig.mainTextSize);
		goto_bind.setTextSize(AppConfig.mainTextSize);
		u_succceed.setTextSize(AppConfig.mainTextSize);
		rl_goto_bind.setOnClickListener(this);
		rl_next.setOnClickListener(this);
	}
}
