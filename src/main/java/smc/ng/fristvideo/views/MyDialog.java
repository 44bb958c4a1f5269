/*
 * Builds a dialog around a given view and style, centred on screen, with an optional fixed size.
 */
package smc.ng.fristvideo.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义布局的对话框
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int width, int height, View layout, int style) {
		super(context, style);
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// A zero or negative size keeps the window's existing width or height.
		if (width > 0) params.width = width;
		if (height > 0) params.height = height;
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}
}
