/*
 * Runs the profile step after registration: it shows the new account, puts a masked copy of it
 * into the nickname field, and lets the user pick a sex and an introduction. Tapping the head
 * image starts the camera, which writes into a timestamped JPEG under the public Pictures folder.
 * The photo is shown, then uploaded as multipart, and the URL parsed from the reply is kept in
 * url. The finish button sends url, nickname, introduction and sex to UserManager.updateUserMsg
 * and reacts to its result code. fileUri is saved and restored across recreation so a camera
 * result can still find its file.
 */
package com.my.xcircle.manager;

import com.my.xcircle.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.my.xcircle.data.Public;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.my.xcircle.utils.ActivityManager;
import com.ng.custom.util.Listener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import smc.ng.data.AppConfig;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;

public class ZhuceSucceedActivity extends Activity implements OnClickListener {
	private RelativeLayout girl;
	private RelativeLayout finish;
	private RelativeLayout boy;
	private ImageView head_img;
	/**
	 * True means male is selected; it starts true, matching the "男" default used when finishing.
	 */
	private boolean isBoy = true;
	private String accounts;
	/**
	 * Filled only by the upload success callback; the upload is asynchronous, so a finish tap
	 * before the reply arrives sends null.
	 */
	private String url;
	private TextView shunbian, t_img, t_sex, t_girl, t_boy, n_name, j_int, t_finish, account;
	private EditText introudleture,n_number;
	private TextView title_text;

	private TextView succeed_creat;
	// 用户信息
	private UserInfo useInfo;

	/**
	 * Looks up every view, registers this activity as click listener for finish, head image, boy
	 * and girl, and applies the AppConfig text sizes; it must run before initData, which writes
	 * into these views.
	 */
	private void initView() {
		useInfo=UserManager.getInstance().getLoginedUserInfo();
		
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.TITLE_SIZE);
		succeed_creat = (TextView) findViewById(R.id.succeed_creat);
		succeed_creat.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.HEADER_SIZE);
		account = (TextView) findViewById(R.id.account);
		shunbian = (TextView) findViewById(R.id.shun_bian);
		t_img = (TextView) findViewById(R.id.txt_touxiang);
		t_sex = (TextView) findViewById(R.id.txt_sex);
		t_girl = (TextView) findViewById(R.id.txt_girl);
		t_boy = (TextView) findViewById(R.id.txt_boy);
		n_name = (TextView) findViewById(R.id.txt_name);
		n_number = (EditText) findViewById(R.id.edt_name);
		j_int = (TextView) findViewById(R.id.txt_introduleture);
		introudleture = (EditText) findViewById(R.id.edt_content_intr);
		t_finish = (TextView) findViewById(R.id.txt_wancheng);
		finish = (RelativeLayout) findViewById(R.id.finish);
		finish.setOnClickListener(this);
		boy = (RelativeLayout) findViewById(R.id.boy);
		girl = (RelativeLayout) findViewById(R.id.girl);
		head_img = (ImageView) findViewById(R.id.head_img);
		head_img.setOnClickListener(this);
		boy.setOnClickListener(this);
		girl.setOnClickListener(this);

		account.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.BODY_SIZE);
		shunbian.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.BODY_SIZE);

		t_img.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.BODY_SIZE);
		t_sex.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.BODY_SIZE);
		t_girl.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.BODY_SIZE);
		t_boy.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.BODY_SIZE);

		n_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.BODY_SIZE);
		n_number.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.BODY_SIZE);

		j_int.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.BODY_SIZE);
		introudleture.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.BODY_SIZE);
		t_finish.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.TITLE_SIZE);
	
	}

	private void initData() {
		// The intent must carry the "account" extra, because trim() is called on it before the
		// emptiness check.
		accounts = getIntent().getStringExtra("account").trim();
		if (!TextUtils.isEmpty(accounts)) {
			account.setText("您的帐号为：" + accounts);
			// Accounts longer than nine characters keep the first three and last four, e.g.
			// "13812345678" becomes "138" + "****" + "5678" = "138****5678"; shorter ones are
			// shown in full.
			if (accounts.length() > 9) {
				String read = accounts.substring(0, 3) + "****"
						+ accounts.substring(accounts.length() - 4, accounts.length());
				n_number.setText(read);
			} else {
				n_number.setText(accounts);
			}

		}
		
	}

	/**
	 * Camera target chosen when the head image is tapped; read again in onActivityResult, possibly
	 * after the activity was recreated.
	 */
	private Uri fileUri;

	public static final int MEDIA_TYPE_IMAGE = 1;

	private static final String LOG_TAG = "HelloCamera";

	/** Create a file Uri for saving an image */
	private static Uri getOutputMediaFileUri(int type) {
		// Returns null whenever no file could be prepared, so callers must handle a null Uri.
		File mediaFile = getOutputMediaFile(type);
		return mediaFile == null ? null : Uri.fromFile(mediaFile);
	}

	/** Create a File for saving an image */
	private static File getOutputMediaFile(int type) {

		File mediaStorageDir = null;

		try {
			mediaStorageDir = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp");
			Log.d(LOG_TAG, "Successfully created mediaStorageDir: " + mediaStorageDir);

		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, "Error in Creating mediaStorageDir: " + mediaStorageDir);
		}
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			Log.d(LOG_TAG, "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
			return null;
		}
		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile;
		// Only MEDIA_TYPE_IMAGE yields a file; any other type returns null.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		} else {
			return null;
		}

		return mediaFile;
	}

	/**
	 * Expects a reply shaped like {"parameterMap":{"baseUrl":..,"savePath":..}} and joins the two
	 * strings, e.g. "a/" and "b.jpg" give "a/b.jpg"; a missing key adds the text "null".
	 */
	final String parse(String json) {
		JSONObject outRoot = (JSONObject) JSONValue.parse(json);
		JSONObject root = (JSONObject) outRoot.get("parameterMap");

		String baseUrl = (String) root.get("baseUrl");
		String savePath = (String) root.get("savePath");

		return baseUrl + savePath;
	}

	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

	/**
	 * Posts the file only when it exists and is non-empty, under the form field "myFile", to the
	 * upload path resolved by Public._getUrl; any exception while building the request is only
	 * printed.
	 */
	private void uploadImagUrl(Context context, String url) {
		try {
			String pathString = url;

			File file = new File(pathString);
			if (file.exists() && file.length() > 0) {
				AsyncHttpClient httpClient = new AsyncHttpClient();

				RequestParams params = new RequestParams();

				params.put("myFile", file);

				httpClient
						.post(smc.ng.data.Public._getUrl("/topic-service/imgUpload/doUpload.to"),
								params, new AsyncHttpResponseHandler() {
									@Override
									public void onFailure(int statusCode,
											Header[] headers, byte[] responseBody,
											Throwable error) {
										Toast.makeText(
												ZhuceSucceedActivity.this,
												"上传失败", Toast.LENGTH_LONG)
												.show();
									}

									@Override
									public void onSuccess(int code,
											Header[] headers, byte[] responseBody) {
										try {

											// The reply bytes are decoded as ISO-8859-1 before
											// being parsed as JSON.
											String str = new String(responseBody,
													"ISO-8859-1");
											Toast.makeText(ZhuceSucceedActivity.this,"返回结果："+str, Toast.LENGTH_LONG).show();
											Log.i("xxxxxxxx", "response:" + str);
											 Toast.makeText(ZhuceSucceedActivity.this,"上传成功",Toast.LENGTH_LONG).show();
											// The chained assignment stores the parsed URL in the
											// url field and also keeps it locally for the toast.
											String result= ZhuceSucceedActivity.this.url= parse(str);
											Toast.makeText(ZhuceSucceedActivity.this,"url:"+result,Toast.LENGTH_LONG).show();
										} catch (UnsupportedEncodingException e) {

											e.printStackTrace();
										}
									}

								});
			} else {
				Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(LOG_TAG, "onActivityResult: requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: "
				+ data);
		if (CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE == requestCode) {
			Log.d(LOG_TAG, "CAPTURE_IMAGE");

			if (RESULT_OK == resultCode) {
				Log.d(LOG_TAG, "RESULT_OK");
				// A non-null intent may carry a small "data" thumbnail for the preview; the upload
				// still uses the fileUri file when one was set.
				if (data != null) {
					Log.d(LOG_TAG, "data is NOT null, file on default position.");

					Toast.makeText(this, "Image saved to:\n" + data.getData(), Toast.LENGTH_LONG).show();

					if (data.hasExtra("data")) {
						Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");

						head_img.setImageBitmap(bitmap);

					}

					if (fileUri != null) {
						uploadImagUrl(this, fileUri.getPath());
					}

				} else {
					// With no intent, the photo was written to fileUri through EXTRA_OUTPUT, so it
					// is decoded from that path.
					Log.d(LOG_TAG, "data IS null, file saved on target position.");

					int targetW = head_img.getWidth();
					int targetH = head_img.getHeight();
					// Get the dimensions of the bitmap
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					// Bounds-only decode reads the photo's width and height without allocating
					// pixels.
					bmOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(fileUri.getPath(), bmOptions);
					int photoW = bmOptions.outWidth;
					int photoH = bmOptions.outHeight;

					// Determine how much to scale down the image
					int scaleFactor = targetW > 0 && targetH > 0 ? Math.min(photoW / targetW, photoH / targetH) : 1;

					// Decode the image file into a Bitmap sized to fill the view
					bmOptions.inJustDecodeBounds = false;
					bmOptions.inSampleSize = scaleFactor;
					bmOptions.inPurgeable = true;

					Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(), bmOptions);
					head_img.setImageBitmap(bitmap);

					uploadImagUrl(this, fileUri.getPath());
				}

			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.girl:
			// Backgrounds swap only when the selection actually changes; repeated taps just keep
			// the flag.
			if (isBoy == true) {
				girl.setBackgroundResource(R.drawable.sele);
				boy.setBackgroundResource(R.drawable.no_sele);
			}
			isBoy = false;
			break;
		case R.id.boy:
			if (isBoy == false) {
				boy.setBackgroundResource(R.drawable.sele);
				girl.setBackgroundResource(R.drawable.no_sele);
			}
			isBoy = true;
			break;
		case R.id.head_img:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// fileUri may be null here when the folder could not be created.
			fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

			startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

			break;
		case R.id.finish:
			// The nickname comes from n_number, which initData prefilled with the masked account,
			// and it stays null if that field is empty.
			String account = null;
			if (!TextUtils.isEmpty(accounts)) {
				String currentAccount = accounts;
			}
			String sex = "男";
			if (isBoy) {
				sex = "男";
			} else {
				sex = "女";
			}
			if(!TextUtils.isEmpty(n_number.getText().toString())){
				account = n_number.getText().toString();
			}
			// The prompt text is sent as the introduction when the user typed none.
			String intrduceString = "请输入简介";
			if(!TextUtils.isEmpty(introudleture.getText().toString())){
				intrduceString  = introudleture.getText().toString();
			}
			// An empty url is sent as null, meaning no new head image.
			if(TextUtils.isEmpty(url)){
				url=null;
			}
			
			UserManager.getInstance().updateUserMsg(ZhuceSucceedActivity.this, url, UserManager.getInstance().getLoginedUserInfo(),
					 account, intrduceString, sex, new Listener<Integer, UserInfo>() {

						@Override
						public void onCallBack(Integer code, UserInfo userInfo) {
							// 0 is a server failure and closes the screen; 1 is a duplicate
							// nickname and keeps it open for editing; 2 is success, which runs
							// toLogin and then closes; other codes do nothing.
							if(code==0){
								Toast.makeText(ZhuceSucceedActivity.this, "修改失败，服务器故障", 0).show();
								finish();
							}else if(code==1){
								Toast.makeText(ZhuceSucceedActivity.this, "昵称已存在", 0).show();
							}else if(code==2){
								toLogin();
								finish();
							}
							
						}
					});
		
			
		
		break;
		}
	}

	
	/**
	 * Sets the shared login flag and asks the fragment at index 0 of ActivityManager to refresh
	 * its login state; that entry must be a MyActivity or the cast throws, and a null entry is
	 * skipped.
	 */
	final void toLogin() {
		Public.hadLogin = true;
		MyActivity myActivity = (MyActivity) ActivityManager.getInstance().getFragment(0);
		if (myActivity != null)
			myActivity.changeLogin();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target before anything else, since the camera result can arrive
		// after recreation.
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable("fileUri");
		}
		// Must come before setContentView, as Android requires window features to be requested
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zhuc_esucceed);
		initView();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("fileUri", fileUri);
	}

}
