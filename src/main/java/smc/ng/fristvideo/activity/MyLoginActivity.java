/*
 * Signs a user in, either with a phone number and password or through a ShareSDK third-party
 * platform authorization, and closes the screen once the server reports success. onCreate
 * initializes ShareSDK and fills the shared static text sizes in Public, which initUI reads right
 * after, so that order matters. Password login checks the input, shows the progress dialog and
 * hands off to UserManager.login, whose status code picks the toast. Platform login runs through
 * platLogin, whose listener posts a Message to the handler; the handler then calls
 * UserManager.loginThird with the platform's user id, name, icon and platform name.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.my.xcircle.manager.ForgetPWDActivity;
import com.my.xcircle.manager.ZhuceTTYYActivity;
import com.ng.custom.util.Listener;

import java.util.HashMap;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;

/**
 * Acts as the click listener for every tappable view, dispatching on view id in onClick.
 */
public class MyLoginActivity extends Activity implements View.OnClickListener {
	private Button truewithdraw_btn;
	private ProgressDialog dialog;
	private EditText login_number_et, password_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or Android throws when the title
		// feature is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ShareSDK.initSDK(this);
		// Each size is a fraction passed to Public.getTextSize and stored in static fields;
		// RegiSuccActivity reads these same statics without computing them.
		Public.textSize_56pt = Public.getTextSize(this, 0.050f);
		Public.textSize_30pt = Public.getTextSize(this, 0.045f);
		Public.textSize_26pt = Public.getTextSize(this, 0.038f);
		Public.textSize_24pt = Public.getTextSize(this, 0.036f);
		Public.textSize_18pt = Public.getTextSize(this, 0.025f);
		initUI();

	}

	private void initUI() {
		TextView login_title = (TextView) findViewById(R.id.login_title);
		login_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_30pt);

		TextView login_regist = (TextView) findViewById(R.id.login_regist);
		login_regist.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_26pt);

		TextView forget_tv = (TextView) findViewById(R.id.forget_tv);
		forget_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);

		TextView phoneNumber_tv = (TextView) findViewById(R.id.phoneNumber_tv);
		phoneNumber_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_30pt);

		TextView passwordNumber_tv = (TextView) findViewById(R.id.passwordNumber_tv);
		passwordNumber_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_30pt);

		truewithdraw_btn = (Button) findViewById(R.id.truewithdraw_btn);
		truewithdraw_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_56pt);

		ImageView login_back = (ImageView) findViewById(R.id.login_back);
		ImageView qq_iv = (ImageView) findViewById(R.id.qq_iv);
		ImageView weibo = (ImageView) findViewById(R.id.weibo);
		ImageView wechat_iv = (ImageView) findViewById(R.id.wechat_iv);

		login_number_et = (EditText) findViewById(R.id.login_number_et);
		login_number_et.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_30pt);

		password_et = (EditText) findViewById(R.id.password_et);
		password_et.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_30pt);

		truewithdraw_btn.setOnClickListener(this);
		login_back.setOnClickListener(this);
		qq_iv.setOnClickListener(this);
		weibo.setOnClickListener(this);
		wechat_iv.setOnClickListener(this);
		login_regist.setOnClickListener(this);
		forget_tv.setOnClickListener(this);

		// One dialog is reused by both login paths; it is only dismissed from the callbacks, and
		// touching outside does not close it.
		dialog = new ProgressDialog(MyLoginActivity.this);
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.truewithdraw_btn:
			String phoneNumber = login_number_et.getText().toString();
			String passWord = password_et.getText().toString();
			if (TextUtils.isEmpty(phoneNumber)) {
				showToas("请输入手机号");
				break;
			}
			// Only the length is tested, so a 10-character entry shows the error toast and an
			// 11-character one moves on to the password check.
			if (phoneNumber.length() != 11) {
				showToas("请输入正确的手机号");
				break;
			}
			if (TextUtils.isEmpty(passWord)) {
				showToas("请输入密码");
				break;
			}
			// Each failed check above breaks out of the switch before this point, so the dialog
			// and the network call only happen for valid input.
			dialog.setMessage("登录中,请稍候.....");
			dialog.show();
			userLogin(phoneNumber, passWord);
			break;
		case R.id.login_back:
			finish();
			break;
		case R.id.login_regist: // 注册
			intent = new Intent(this, ZhuceTTYYActivity.class);
			startActivity(intent);
			// Finishing after starting registration removes this screen from the back stack.
			finish();
			break;
		case R.id.forget_tv:// 忘记密码
			intent = new Intent(this, ForgetPWDActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.weibo:
			platLogin(SinaWeibo.NAME);
			break;
		case R.id.qq_iv:
			platLogin(QQ.NAME);
			break;
		case R.id.wechat_iv:
			platLogin(Wechat.NAME);
			break;
		}
	}

	/**
	 * The status code decides the outcome: 0 is a server failure, 1 is a wrong account or
	 * password, and 2 is success, which dismisses the dialog and closes the screen.
	 */
	private void userLogin(String phoneNumber, String passWord) {
		UserManager.getInstance().login(this, phoneNumber, passWord,
				new Listener<Integer, UserInfo>() {
					@Override
					public void onCallBack(Integer status, UserInfo reply) {
						if (status == 0) {
							showToas("登录失败，服务器故障");
							dialog.dismiss();
						} else if (status == 1) {
							showToas("帐号不存在或密码错误");
							dialog.dismiss();
						} else if (status == 2) {
							showToas("登录成功");
							dialog.dismiss();
							finish();
						}
					}
				});
	}
	/**
	 * Obtained fresh on each platLogin call and filled in by whichever authorization callback
	 * fires.
	 */
	private Message message;
	/**
	 * Values for Message.what that the authorization callbacks use to tell the handler which
	 * outcome occurred.
	 */
	private static final int ONERROR = 0;
	private static final int ONCOMPLETE = 1;
	private static final int ONCANCLE = 2;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ONERROR:
				showToas("授权出错");
				break;
			case ONCOMPLETE:
				dialog.setMessage("授权成功，正在跳转登录操作…");
				dialog.show();
				// These keys must match the ones written in onComplete inside platLogin.
				Bundle b = msg.getData();
				/** 用户头像地址 */
				String icon = b.getString("icon");
				/** 用户名称 */
				String useName = b.getString("useName");
				/** 用户Id */
				String useId = b.getString("useId");
				/** 平台标记 */
				String accountType = b.getString("plat");
				try {
					UserManager.getInstance().loginThird(MyLoginActivity.this, useId,
							accountType, useName, icon,
							new Listener<Integer, UserInfo>() {
								@Override
								public void onCallBack(Integer status,
										UserInfo reply) {
									// Only status 2 counts as success; every other status is
									// reported with the same server-failure toast.
									if (status == 2) {
										showToas("登录成功！");
										dialog.dismiss();
										finish();
									} else {
										dialog.dismiss();
										showToas("登录失败，服务器故障");
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ONCANCLE:
				showToas("授权取消");
				break;
			}
		}
	};

	private void showToas(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** 第三方登录 */
	private void platLogin(String platName) {
		// The listener is attached before authorize, so every result of this authorization reaches
		// it.
		Platform plat = ShareSDK.getPlatform(this, platName);
		message = handler.obtainMessage();
		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				message.what = ONERROR;
				handler.sendMessage(message);
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> hashMap) {
				// Copies the user id, name, icon and platform name from the platform's stored data
				// into a Bundle, so the handler can read them from the Message.
				Bundle b = new Bundle();
				PlatformDb platDB = platform.getDb();
				/** 用户头像地址 */
				String icon = platDB.getUserIcon();
				/** 用户Id */
				String useId = platDB.getUserId();
				/** 用户名称 */
				String useName = platDB.getUserName();
				/** 平台标记 */
				String plat = platform.getName();

				b.putString("icon", icon);
				b.putString("useName", useName);
				b.putString("useId", useId);
				b.putString("plat", plat);

				message.setData(b);
				message.what = ONCOMPLETE;
				handler.sendMessage(message);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				message.what = ONCANCLE;
				handler.sendMessage(message);
			}
		});
		// Starts the authorization; the result arrives later through one of the three listener
		// callbacks.
		plat.authorize();
	}
}
