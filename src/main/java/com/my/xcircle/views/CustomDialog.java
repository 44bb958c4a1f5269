/*
 * Dialog that uses the given theme and sets the given layout as its content when it is created.
 */
package com.my.xcircle.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 以指定样式和布局显示的对话框
 */
public class CustomDialog extends Dialog {

	private int layoutRes;

	public CustomDialog(Context context, int theme, int layoutRes) {
		super(context, theme);
		this.layoutRes = layoutRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Dialog.onCreate runs on first show, so the layout id must be final by then.
		setContentView(layoutRes);
	}
}
