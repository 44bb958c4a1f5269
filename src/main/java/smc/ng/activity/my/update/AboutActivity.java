/*
 * Builds the about screen: it sizes the header, logo and text rows from the screen width, paints a
 * tiled background bitmap, and shows the app name and installed version name. Tapping back
 * finishes the screen. Tapping update asks Public.getClientInfo for the server's client info. When
 * that version is newer than the installed version code and there is a download path, it opens
 * UpdateRemindActivity with the path, force flag and description. The packageInfo field is filled
 * in onCreate and read by the update callback, which treats a null value as nothing to update.
 */
package smc.ng.activity.my.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;

import smc.ng.activity.main.UpdateRemindActivity;
import smc.ng.data.Public;
import smc.ng.data.pojo.ClientInfo;
import smc.ng.fristvideo.R;

public class AboutActivity extends Activity {
	/**
	 * Null when the package lookup in onCreate fails. In that case the version label falls back to
	 * a fixed string, and the update check always ends in the up-to-date toast.
	 */
	private PackageInfo packageInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);
		final int screenWidth = Public.getScreenWidthPixels(this);
		// Base padding unit: on a 1080 px wide screen h is 30 px, and the header below is 108 px
		// tall with a 108 px wide back button.
		final int h = screenWidth / 36;

		final View top = findViewById(R.id.top);
		top.getLayoutParams().height = screenWidth / 10;
		final View btn_back = top.findViewById(R.id.btn_back);
		btn_back.getLayoutParams().width = top.getLayoutParams().height;
		btn_back.setPadding(h, h, h, h);
		btn_back.setOnClickListener(onClickListener);
		final TextView title = (TextView) top.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		title.setText("关于我们");

		// tile the scaled background image down the whole screen
		final int screenheight = Public.getScreenHeightPixels(this);
		// Tile height scales with width. At 1080x1920 it is (int)575.208 = 575, so 1920/575 gives
		// 3 whole tiles with 195 px left over, and count rises to 4. The last tile runs past the
		// bottom and the canvas clips it.
		final int bgHeight = (int) (screenWidth * 0.5326);
		int count = screenheight / bgHeight;
		final int mod = screenheight % bgHeight;
		if (mod > 0)
			count++;

		Bitmap source = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_app_logo_bg);
		Matrix matrix = new Matrix();
		matrix.postScale(screenWidth / 552f, bgHeight / 294f);
		Bitmap tmp = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
		// RGB_565 has no alpha channel, so the tiled background is fully opaque.
		Bitmap canvasTmp = Bitmap.createBitmap(screenWidth, screenheight,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(canvasTmp);
		Paint paint = new Paint();
		for (int i = 0; i < count; i++)
			canvas.drawBitmap(tmp, 0, i * bgHeight, paint);
		findViewById(R.id.parent).setBackgroundDrawable(
				new BitmapDrawable(getResources(), canvasTmp));
		// Both intermediate bitmaps can be recycled because their pixels are already drawn into
		// canvasTmp. canvasTmp stays alive as the background drawable's bitmap.
		source.recycle();
		tmp.recycle();

		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) findViewById(
				R.id.app_logo).getLayoutParams();
		// The logo is a fifth of the screen width, and its height is 0.947 of that: 216 px wide
		// gives (int)204.55 = 204 px tall.
		lParams.width = Public.getScreenWidthPixels(this) / 5;
		lParams.height = (int) (lParams.width * 0.947);

		final TextView app_name = (TextView) findViewById(R.id.app_name);
		app_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		app_name.setText(getResources().getString(com.yixia.camera.R.string.app_name));
		lParams = (LinearLayout.LayoutParams) app_name.getLayoutParams();
		lParams.topMargin = 20;

		try {
			// A lookup failure is ignored and leaves packageInfo null, which drives the fallbacks
			// below.
			packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		final TextView app_version = (TextView) findViewById(R.id.app_version);
		app_version.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		app_version.setText(packageInfo != null ? packageInfo.versionName
				: "1.0");
		lParams = (LinearLayout.LayoutParams) app_version.getLayoutParams();
		lParams.topMargin = 20;

		final TextView btnUpdate = (TextView) findViewById(R.id.btn_update);
		btnUpdate.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		btnUpdate.setText("检查更新");
		btnUpdate.setPadding(20, 20, 20, 20);
		btnUpdate.setOnClickListener(onClickListener);
		lParams = (LinearLayout.LayoutParams) btnUpdate.getLayoutParams();
		lParams.topMargin = 20;

		final TextView app_copyright = (TextView) findViewById(R.id.app_copyright);
		app_copyright.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		app_copyright.setText("示例影业集团版权所示");
		lParams = (LinearLayout.LayoutParams) app_copyright.getLayoutParams();
		lParams.topMargin = 20;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_update: {
				Public.getClientInfo(AboutActivity.this,
						new Listener<Void, ClientInfo>() {
							@Override
							public void onCallBack(Void status, ClientInfo data) {
								// The else branch is reached for a null result, a missing
								// packageInfo, or a server version not greater than versionCode,
								// so each of these shows the up-to-date toast.
								if (data != null && packageInfo!=null&& data.getVersion() > packageInfo.versionCode) {
									if (!isFinishing()) {
										final ClientInfo info = data;
										if (info != null) {
											int versionCode = 0;
											try {
												// The version code is read again, and a non-empty
												// download path is also required. If either check
												// fails, no screen opens and no toast is shown.
												PackageInfo pi = getPackageManager()
														.getPackageInfo(
																getPackageName(),
																0);
												versionCode = pi.versionCode;
											} catch (PackageManager.NameNotFoundException e) {
												e.printStackTrace();
											}
											if (!TextUtils.isEmpty(info
													.getFilepath())
													&& versionCode < info
															.getVersion()) {
												Intent intent = new Intent(
														AboutActivity.this,
														UpdateRemindActivity.class);
												intent.putExtra("updateUrl",
														info.getFilepath());
												// Any positive forceupdate value makes the update
												// forced.
												intent.putExtra("forceUpdate",
														info.getForceupdate() > 0);
												intent.putExtra("message",
														info.getDescription());
												startActivity(intent);
												// Fades the reminder screen in, with no exit
												// animation for this one.
												overridePendingTransition(
														R.anim.alpha_in, 0);
											}
										}
									}
								}else
									Toast.makeText(AboutActivity.this,"当前已是最新版本", 0).show();
							}
						});
				break;
			}
			}
		}
	};
}
