/*
 * Lets a newly registered user fill in a profile (gender, nickname, description and avatar) and
 * then submits it through UserManager.updateUserMsg. Tapping the avatar opens PhotoActivity with
 * this class named as originator. When a new Intent arrives, the cropped bitmap is shown and the
 * upload Runnable sends it over FTP to a path built from the day. On a completed transfer it posts
 * message 0, and the handler stores that path, without its leading slash, in headImg. The finish
 * button only submits when gender, nickname, description and headImg are all non-empty, so an
 * upload has to finish first.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.ng.custom.util.Listener;
import com.ng.custom.util.ftp.FTPUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import smc.ng.activity.photo.PhotoActivity;
import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.views.CircularImage;

public class RegiSuccActivity extends Activity implements View.OnClickListener {
	private Button regsucc_man, regsucc_girl;
	private EditText nickName_et, profile_et;
	/**
	 * headImg stays null until the handler records a finished upload, and sex stays null until a
	 * gender button is tapped.
	 */
	private String headImg, sex;
	private TextView accinfo_tv;
	private UserInfo userInfo;
	private CircularImage regisuccIcon_iv;
	private Bitmap tailorBitmap;
	/**
	 * Written by the upload thread before the transfer and read by the handler once message 0
	 * arrives.
	 */
	private String coverPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regisucc);
		initUI();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reads the cropped image from PhotoTailorActivity's static accessor, then uploads it on a
		// new thread so the FTP work stays off the main thread.
		tailorBitmap = PhotoTailorActivity.tailorBitmap();
		regisuccIcon_iv.setImageBitmap(tailorBitmap);
		new Thread(upload).start();
	}

	private void initUI() {
		ImageView regisucc_back = (ImageView) findViewById(R.id.regisucc_back);
		TextView regisucc_title = (TextView) findViewById(R.id.regisucc_title);
		regisucc_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_30pt);

		regisuccIcon_iv = (CircularImage) findViewById(R.id.regisuccIcon_iv);

		TextView estsucc_tv = (TextView) findViewById(R.id.estsucc_tv);
		estsucc_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);

		accinfo_tv = (TextView) findViewById(R.id.accinfo_tv);
		accinfo_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);

		TextView regisuccIcon_tv = (TextView) findViewById(R.id.regisuccIcon_tv);
		regisuccIcon_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_26pt);

		TextView regisuccSex_tv = (TextView) findViewById(R.id.regisuccSex_tv);
		regisuccSex_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_26pt);

		TextView regsuccNickname_tv = (TextView) findViewById(R.id.regsuccNickname_tv);
		regsuccNickname_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_26pt);

		TextView regisuccProfile_tv = (TextView) findViewById(R.id.regisuccProfile_tv);
		regisuccProfile_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_26pt);

		nickName_et = (EditText) findViewById(R.id.nickName_et);
		nickName_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);

		profile_et = (EditText) findViewById(R.id.profile_et);
		profile_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);

		Button regsuccFinish_btn = (Button) findViewById(R.id.regsuccFinish_btn);
		regsuccFinish_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_56pt);

		regsucc_man = (Button) findViewById(R.id.regsucc_man);
		regsucc_man.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);

		regsucc_girl = (Button) findViewById(R.id.regsucc_girl);
		regsucc_girl.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_26pt);

		regisucc_back.setOnClickListener(this);
		regsuccFinish_btn.setOnClickListener(this);
		regsucc_man.setOnClickListener(this);
		regsucc_girl.setOnClickListener(this);
		regisuccIcon_iv.setOnClickListener(this);

		// userInfo may be null, and in that case the account line keeps its layout text; the same
		// reference is later passed to updateUserMsg.
		userInfo = UserManager.getInstance().getLoginedUserInfo();
		if (userInfo != null) {
			accinfo_tv.setText("您的账号为" + userInfo.getAccount());
		}
		sex = null;
	}

	private void showToas(String msg) {
		Toast.makeText(RegiSuccActivity.this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.regisucc_back:
			finish();
			break;
		case R.id.regisuccIcon_iv:
			intent = new Intent(this, PhotoActivity.class);
			intent.putExtra("tailor_proportion", 2);
			intent.putExtra("originator", RegiSuccActivity.class.getName());
			startActivity(intent);
			break;
		case R.id.regsucc_man:
			regsucc_man.setTextColor(getResources().getColor(R.color.black));
			regsucc_girl.setTextColor(getResources().getColor(R.color.gray));
			regsucc_man.setBackgroundResource(R.drawable.shape_sex2);
			regsucc_girl.setBackgroundResource(R.drawable.shape_sex);
			// Stores the button's displayed label, so the value sent to the server is whatever
			// text the layout gives that button.
			sex = regsucc_man.getText().toString();
			break;
		case R.id.regsucc_girl:
			regsucc_girl.setTextColor(getResources().getColor(R.color.black));
			regsucc_man.setTextColor(getResources().getColor(R.color.gray));
			regsucc_girl.setBackgroundResource(R.drawable.shape_sex2);
			regsucc_man.setBackgroundResource(R.drawable.shape_sex);
			sex = regsucc_girl.getText().toString();
			break;
		case R.id.regsuccFinish_btn:
			String nickName = nickName_et.getText().toString();
			String description = profile_et.getText().toString();
			// Passes the headImg field, which is still empty if no upload has completed.
			updateUserMsg(headImg, nickName, description);
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
					// Dropping the first character turns "/logo/yyyyMMdd/name.jpg" into
					// "logo/yyyyMMdd/name.jpg".
					headImg = coverPath.substring(1);
					showToas("上传成功+"+headImg);
				break;
			}
		};
	};

	private void updateUserMsg(String headImg, String nickName,
			String description) {
		if (TextUtils.isEmpty(sex) || TextUtils.isEmpty(nickName)
				|| TextUtils.isEmpty(description) || TextUtils.isEmpty(headImg)) {
			// Each missing value gets its own toast, so several toasts can queue up in one tap.
			if (TextUtils.isEmpty(sex)) {
				showToas("请选择性别");
			}
			if (TextUtils.isEmpty(nickName)) {
				showToas("请输入昵称");
			}
			if (TextUtils.isEmpty(description)) {
				showToas("请输入简介");
			}
			if (TextUtils.isEmpty(headImg)) {
				showToas("请xuanze ");
			}
		} else {
			UserManager.getInstance().updateUserMsg(this, headImg, userInfo,
					nickName, description, sex,
					new Listener<Integer, UserInfo>() {
						@Override
						public void onCallBack(Integer status,
								UserInfo reply) {
							// Status 0 means a server failure, 1 means the nickname is taken, and
							// 2 means success, which closes the screen.
							if (status == 0) {
								showToas("修改失败，服务器故障");
							} else if (status == 1) {
								showToas("昵称已存在");
							} else if (status == 2) {
								showToas("修改成功");
								finish();
							}
						}
					});
		}
	}
	private Runnable upload = new Runnable() {
		public void run() {
			FTPUtils ftp = new FTPUtils();
			// One directory per day, named with the device's default locale.
			String coverDirectory = "/logo/" + new SimpleDateFormat("yyyyMMdd",
					Locale.getDefault()).format(new Date(
					Public.currentTimeMillis()));
			// The name is the user id, the current millis and a random number from 0 to 999,
			// joined as strings; for example, id 42, millis 1000 and random 7 give "4210007.jpg".
			String coverName = String.valueOf(UserManager.getInstance().getUserId())
					+ Public.currentTimeMillis()
					+ new Random().nextInt(1000) + ".jpg";
			coverPath = coverDirectory + "/" + coverName;
			try {
				// If the FTP login fails, no message is posted and headImg keeps its previous
				// value.
				if (Public.loginFTP(ftp)) {
					FTPUtils.RESULT result = ftp.upload(coverDirectory,
							new ByteArrayInputStream(Public
									.bitmapToBytes(tailorBitmap)), coverName,
							null);
					// On any result other than TRANSFER_DONE, it posts 1 and removes whatever
					// reached the server at coverPath.
					if (FTPUtils.RESULT.TRANSFER_DONE == result) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
						Public.deleteFTPFile(coverPath);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Disconnects in finally, whether the login or upload succeeded, failed or threw.
				try {
					ftp.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
