/*
 * Activity styled as a small popup asking the user to bind an account. It sizes its window to a
 * fraction of the screen, dims what lies behind it, and closes when a tap lands outside its
 * bounds. The bind button opens BindingActivity and closes the popup, while the delete button only
 * closes it.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import smc.ng.data.Public;
import smc.ng.fristvideo.R;

public class BindDialogShow extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		// FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
		// FLAG_WATCH_OUTSIDE_TOUCH also delivers an ACTION_OUTSIDE event here, and onTouchEvent
		// uses that event to close the popup.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.activity_bindingdialog);// 自定义布局文件
		DisplayMetrics dm = new DisplayMetrics(); // 获得窗口
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams p = getWindow().getAttributes();// 获得对话框的属性
		
		// Example: on a 1080 by 1920 screen the window becomes 810 by 672 pixels; the int casts
		// drop any fractional part.
		p.width = (int) (dm.widthPixels * 0.75); // 宽度为屏幕的0.75
		p.height = (int) (dm.heightPixels * 0.35);// 高度为屏幕的0.35
		p.alpha = 1.0f;// 设置本身透明度 
		p.dimAmount = 0.5f; // 设置黑暗度
		getWindow().setAttributes(p);// 设置生效

		// 点击对话框外面是空白区域可以取得消对话框！
		initUI();

	}

	private void initUI() {
		Button tobind_btn = (Button) findViewById(R.id.toBind_btn);
		tobind_btn.setOnClickListener(this);
		Button delet_iv = (Button) findViewById(R.id.delet_iv);
		tobind_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		delet_iv.setOnClickListener(this);
		TextView bindTitle_tv=(TextView) findViewById(R.id.bindTitle_tv);
		bindTitle_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
		TextView bind_tv=(TextView) findViewById(R.id.bind_tv);
		bind_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_26pt);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toBind_btn:
			Intent intent = new Intent(BindDialogShow.this,
					BindingActivity.class);
			startActivity(intent);
			// Finishing after startActivity removes the popup from the back stack, so returning
			// from BindingActivity does not show it again.
			finish();
			break;
		case R.id.delet_iv:
			finish();
			break;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			finish();
			return true;
		}
		// Touches inside the window fall through to the default handling.
		return super.onTouchEvent(event);
	}
}
