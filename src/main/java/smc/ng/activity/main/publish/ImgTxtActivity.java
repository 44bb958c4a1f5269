/*
 * Lets a user write a short text post with an optional image cover and publish it over HTTP, or
 * edit the description of an existing item. onCreate reads an optional "content" extra: when it is
 * present the screen edits that item, otherwise it shows an image slot whose picker returns
 * through onNewIntent with the cropped bitmap. Publishing checks login, account binding, empty
 * text and sensitive words, then either posts an edit, posts new content directly, or uploads the
 * cover over FTP on a worker thread before posting. Failed replies and failed uploads are reported
 * through the handler's PUBLISH_FAILS message.
 */
package smc.ng.activity.main.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.ftp.FTPUtils;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpPost;
import com.ng.custom.view.KeyboardLayout;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.photo.PhotoActivity;
import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.BindDialogShow;
import smc.ng.fristvideo.activity.MyLoginActivity;

public class ImgTxtActivity extends Activity {

	/**
	 * Item being edited; non-null switches the screen into edit mode, and imgContent is then never
	 * looked up.
	 */
	private MediaSelfContent content;
	/**
	 * Cropped bitmap taken from PhotoTailorActivity in onNewIntent; its presence decides whether
	 * publishing uploads an image, and onDestroy recycles it.
	 */
	private Bitmap cover;
	/**
	 * Remote path of the uploaded cover, set by the upload runnable before the FTP transfer and
	 * reused by addContent and by the failure handler for deletion.
	 */
	private String coverPath;
	private KeyboardLayout root;
	private EditText txtContent;
	private ImageView imgContent;
	private View loadding;

	/**
	 * Set on publish: 1112 when a cover bitmap exists, 1111 otherwise; addContent and the handler
	 * branch on it.
	 */
	private int contentType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		content = (MediaSelfContent) getIntent().getSerializableExtra("content");
		setContentView(R.layout.activity_publish_img_txt);

		root = (KeyboardLayout) findViewById(R.id.root);
		// Paired with the img_content click: a tap while the keyboard shows tags the image view
		// and hides the keyboard, and this listener opens the picker once state -2 arrives with
		// the tag still set.
		root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case -2:
					if (imgContent != null && imgContent.getTag() != null) {
						// Clearing the tag first means a later -2 state without a new tap does not
						// open the picker a second time.
						imgContent.setTag(null);
						Intent intent = new Intent(ImgTxtActivity.this, PhotoActivity.class);
						intent.putExtra("originator", ImgTxtActivity.class.getName());
						intent.putExtra("tailor_proportion", -1);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_bottom, 0);
					}
					break;
				}
			}
		});

		int width = Public.getScreenWidthPixels(this);
		View top = findViewById(R.id.top);
		top.setPadding(35, 0, 35, 0);
		top.getLayoutParams().height = width / 10;

		View btnClose = top.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(onClickListener);
		// Centres an icon of width/25 inside a bar of width/10; on a 1080 px screen the bar is 108
		// px, the icon 43 px and the vertical padding (108-43)/2 = 32 px.
		int padding = (width / 10 - width / 25) / 2;
		btnClose.setPadding(35, padding, 0, padding);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnClose.getLayoutParams();
		params.width = width / 25 + 35;

		TextView title = (TextView) top.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		title.setText("图文");

		TextView btnPublish = (TextView) top.findViewById(R.id.btn_publish);
		btnPublish.setOnClickListener(onClickListener);
		btnPublish.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
		btnPublish.setText("发表");
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) btnPublish.getLayoutParams();
		params1.height = width / 15;
		// Button is 2.5 times its height; at 1080 px wide that is 72 px by 180 px.
		params1.width = (int) (params1.height * 2.5);

		txtContent = (EditText) findViewById(R.id.txt_content);
		txtContent.setPadding(35, 35, 35, 35);
		txtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		txtContent.setHint("说点什么吧");

		if (content != null) {// 修改
			txtContent.setText(content.getDescription());
		} else {

			// The image slot is only wired up for new posts, as a square one third of the screen
			// width (360 px at 1080 px).
			imgContent = (ImageView) findViewById(R.id.img_content);
			imgContent.setOnClickListener(onClickListener);
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) imgContent.getLayoutParams();
			lParams.width = width / 3;
			lParams.height = lParams.width;
			lParams.setMargins(35, 0, 35, 0);
		}

		loadding = findViewById(R.id.loadding);
		View loaddingProgress = loadding.findViewById(R.id.loadding_progress);
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) loaddingProgress.getLayoutParams();
		params2.width = width / 5;
		params2.height = params2.width;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The picker re-enters this activity through a new intent, and the cropped result is read
		// from PhotoTailorActivity.
		cover = PhotoTailorActivity.tailorBitmap();

		Bitmap bitmap = cover;
		if (bitmap.getWidth() > 4000 || bitmap.getHeight() > 4000) {
			// Very large bitmaps are centre-cropped to the view's size; for a 5000x3000 bitmap in
			// a 360x360 view, width and height are 360, left is 2320 and top is 1320.
			int width = Math.min(Math.min(imgContent.getWidth(), imgContent.getHeight()), Math.min(bitmap.getWidth(), bitmap.getHeight()));
			int height = (int) (width * ((double) imgContent.getWidth() / imgContent.getHeight()));
			int left = (bitmap.getWidth() - width) / 2;
			int top = (bitmap.getHeight() - height) / 2;
			bitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
		}

		imgContent.setImageBitmap(bitmap);
	}

	@Override
	protected void onDestroy() {
		// Only the original cover is recycled here.
		if (cover != null) {
			cover.recycle();
			cover = null;
		}
		super.onDestroy();
	}

	/**
	 * Posts a new item; for type 1112 it runs on the upload thread after the FTP transfer
	 * succeeds.
	 */
	private void addContent() {
		int userId = UserManager.getInstance().getLoginedUserInfo().getId();
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("userId", userId);
		entity.put("description", txtContent.getText());
		entity.put("type", contentType);
		if (contentType != 1111) {
			// coverPath always begins with "/", so substring(1) sends it without the leading
			// slash, for example "logo/20240101/name.jpg".
			entity.put("imgPath", coverPath.substring(1));
			// Sent as "width*height" of the full cover, for example "720*720".
			entity.put("dpFileSize", new StringBuilder(String.valueOf(cover.getWidth())).append("*").append(cover.getHeight()).toString());
		}

		int timeOut = 20 * 1000;
		QLHttpUtil httpUtil = new SMCHttpPost(this);
		httpUtil.setUrl(Public._getUrl("/topic-service/original/addOgiInfo.to"));
		httpUtil.setEntity(entity);
		httpUtil.setConnectionTimeOut(timeOut);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				// The reply cancels the delayed timeout message so only one failure is reported.
				handler.removeMessages(PUBLISH_FAILS);
				JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (jsonObj != null) {
					jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));
					if (jsonObj != null) {
						String jsonStr = QLJsonUtil.doString(jsonObj.get("result"));
						if ("success".equals(jsonStr)) {
							Intent intent = new Intent(ImgTxtActivity.this, MediaSelfHomeActivity.class);
							intent.putExtra("visitor", false);
							intent.putExtra("media_self_id", userId);
							intent.putExtra("upload", true);
							startActivity(intent);
							return;
						}
					}
				}

				// Any reply that does not parse to parameterMap.result equal to "success" counts
				// as a failure.
				handler.sendEmptyMessage(PUBLISH_FAILS);
			}
		});

		// Fallback failure 21 s after sending, one second past the 20 s connection timeout, in
		// case no reply arrives.
		handler.sendEmptyMessageDelayed(PUBLISH_FAILS, timeOut + 1000);
	}

	/**
	 * Sends the edited item; the description was copied into content by the click handler before
	 * this call.
	 */
	private void alterContent() {
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", content.getId());
		entity.put("contentType", content.getType());
		entity.put("description", content.getDescription());
		QLHttpUtil httpUtil = new SMCHttpPost(this);
		httpUtil.setUrl(Public._getUrl("/topic-service/original/editOgiInfo.to"));
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (jsonObj != null) {
					jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));
					if (jsonObj != null) {
						String jsonStr = QLJsonUtil.doString(jsonObj.get("result"));
						if ("success".equals(jsonStr)) {
							Intent intent = new Intent(ImgTxtActivity.this, MediaSelfHomeActivity.class);
							// CLEAR_TOP with SINGLE_TOP returns to an existing
							// MediaSelfHomeActivity instance with the updated content and
							// action_type 1.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra("content", content);
							intent.putExtra("action_type", 1);
							startActivity(intent);
							return;
						}
					}
				}

				handler.sendEmptyMessage(PUBLISH_FAILS);
			}
		});
	}

	private final int PUBLISH_FAILS = 0;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_close:
				finish();
				break;
			case R.id.btn_publish:
				// A missing login opens the login screen and stops; a type-1 login that is not
				// bound opens the binding dialog instead of publishing.
				UserInfo user = UserManager.getInstance().getLoginedUserInfo();
				if(user==null){
					Toast.makeText(ImgTxtActivity.this, "请登录手机账户后，再发表图文...", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(ImgTxtActivity.this,MyLoginActivity.class));
					break;
				}
				if(1 == user.getLoginType() && !user.isBinding()){
					startActivity(new Intent(ImgTxtActivity.this,BindDialogShow.class));
				}else{
					if (TextUtils.isEmpty(txtContent.getText().toString())) {
						Toast.makeText(ImgTxtActivity.this, "内容不能为空！", Toast.LENGTH_SHORT).show();
						break;
					}
					// A non-null return is the offending word, shown in the toast, and publishing
					// stops.
					String sensitiveWord = Public.checkSensitiveWord(ImgTxtActivity.this, txtContent.getText().toString());
					if (sensitiveWord != null) {
						Toast.makeText(ImgTxtActivity.this, "您所输入的内容含敏感字\"" + sensitiveWord + "\"请修改", Toast.LENGTH_SHORT).show();
						break;
					}
					// The spinner stays visible until a new screen opens or PUBLISH_FAILS hides
					// it.
					loadding.setVisibility(View.VISIBLE);
					if (content != null) {// 修改
						content.setDescription(txtContent.getText().toString());
						alterContent();
					} else {
						// With a cover the image must be uploaded first, so the network work moves
						// to a background thread.
						contentType = cover != null ? 1112 : 1111;
						if (contentType != 1112) {
							addContent();
						} else {
							new Thread(upload).start();
						}
					}
				}
				break;
			case R.id.img_content:
				// While the keyboard is up the picker is deferred to the keyboard listener in
				// onCreate, driven by this tag.
				if (root.isShowKeybord()) {
					imgContent.setTag(1);
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					Intent intent = new Intent(ImgTxtActivity.this, PhotoActivity.class);
					intent.putExtra("originator", ImgTxtActivity.class.getName());
					intent.putExtra("tailor_proportion", -1);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_bottom, 0);
				}
				break;
			}
		}
	};

	private Runnable upload = new Runnable() {
		@Override
		public void run() {
			FTPUtils ftp = new FTPUtils();
			// Covers are grouped by day under /logo, using the time from Public rather than the
			// raw system clock.
			String coverDirectory = "/logo/" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(Public.currentTimeMillis()));
			// Name is user id, then current millis, then a random number from 0 to 999, to keep
			// names distinct across quick repeats.
			String coverName = new StringBuilder(String.valueOf(UserManager.getInstance().getUserId())).append(Public.currentTimeMillis())
					.append(new Random().nextInt(1000)).append(".jpg").toString();
			// coverPath is assigned before the upload so a later failure can delete the same file.
			coverPath = new StringBuilder(coverDirectory).append("/").append(coverName).toString();
			try {
				if (Public.loginFTP(ftp)) {
					FTPUtils.RESULT result = ftp.upload(coverDirectory, new ByteArrayInputStream(Public.bitmapToBytes(cover)), coverName, null);
					// Only a TRANSFER_DONE result continues to addContent; other results report a
					// failure.
					if (FTPUtils.RESULT.TRANSFER_DONE == result) {
						addContent();
					} else {
						handler.sendEmptyMessage(PUBLISH_FAILS);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// Disconnect runs whether the login or upload succeeded or threw.
					ftp.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Created on the main thread, so its messages update views there even when sent from the
	 * upload thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PUBLISH_FAILS:
				loadding.setVisibility(View.INVISIBLE);
				Toast.makeText(ImgTxtActivity.this, "发表内容失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				// A failed post after an image upload removes the cover already stored on the FTP
				// server.
				if (1112 == contentType) {
					Public.deleteFTPFile(coverPath);
				}
				break;
			}
		}
	};
}
