/*
 * Shows and edits the logged-in user's profile: nickname, sex, description, linked-account labels
 * and a round avatar. onCreate restores the pending camera Uri, binds the views and posts a
 * message whose handler fills them from UserManager's logged-in user and from the avatar path kept
 * in the "headurl" preferences. Clicks on the editable rows start editor screens or the camera for
 * a result, and onActivityResult writes what comes back into the matching TextView or the avatar.
 * The camera branch and the handler share that saved path. Logout, a full-size capture and
 * onDestroy each ask the MyActivity held in ActivityManager slot 0 to refresh its login view.
 */
package com.my.xcircle.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.my.xcircle.R;
import com.my.xcircle.data.Public;
import com.my.xcircle.sql.LoginDao;
import com.my.xcircle.utils.ActivityManager;
import com.my.xcircle.utils.LoadPicUtils;
import com.my.xcircle.views.RoundImageViewByXfermode;
import com.ng.custom.util.image.AsyncImageLoader;
import com.ng.custom.util.image.ImageLoadListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import smc.ng.data.AppConfig;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;

public class InfoSetActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private LinearLayout notify_name;
	private LinearLayout notify_sex;
	private LinearLayout notify_infos;
	private RelativeLayout rl_quit_logins;
	private LoginDao data;
	TextView weibo_account;
	private TextView ttyy_account;
	private TextView quit_logins;
	private TextView personal_info;
	private TextView tou_img;
	private TextView change1;
	private TextView ni_name;
	private TextView sex;
	private TextView jian_jie;
	private TextView account_mager;
	private TextView changer2;
	private TextView save_infos;
	/**
	 * Request code for the camera intent. The profile editors use the literals 11, 12 and 13
	 * instead.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	/**
	 * The only type getOutputMediaFile builds a file name for; any other type yields a null file.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	/**
	 * Snapshot of the logged-in user taken once in onCreate and never reassigned. The click
	 * handlers and the message handler read it, and edits returned by the editors do not update
	 * it.
	 */
	UserInfo userInfo;
	RoundImageViewByXfermode img_circle;
	TextView ni_name_content;
	TextView sex_content;
	TextView jian_jie_content;
	TextView weibo_account_content;
	TextView ttyy_account_cotent;

	
	/**
	 * Created in initView and used by the message handler to fetch a third-party avatar URL off
	 * the main thread.
	 */
	AsyncImageLoader asyncImage;
	/** logcat tag */
	private static final String LOG_TAG = "HelloCamera";

	/** Uri save current image */
	private Uri fileUri;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the capture target written by onSaveInstanceState, so a result that arrives
		// after this activity was recreated while the camera was in front still knows which file
		// to read.
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable("fileUri");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_infos_set);

		userInfo = UserManager.getInstance().getLoginedUserInfo();
		if(userInfo != null){
			// The message is handled on the main thread only after onCreate returns, so initView
			// below has already bound the views it fills. Without a logged-in user nothing is
			// posted, and the rows keep their layout text.
			handler.sendEmptyMessage(0);
		}
		
		initView();
		getData();
	}

	/**
	 * create a file Uri for saving an image
	 */
	private static Uri getOutputMediaFileUri(int type) {
		// Null here means no file could be prepared, and the camera click then does not launch the
		// camera.
		File file = getOutputMediaFile(type);
		return file == null ? null : Uri.fromFile(file);
	}

	/**
	 * create a File for saving an image
	 * 
	 * */
	private static File getOutputMediaFile(int type) {
		/**
		 * Create a media named "MyCameraApp"
		 * */
		File mediaStorageDir = null;
		try {
			mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES), "MyCameraApp");
			Log.d(LOG_TAG, "Successfully created mediaStorageDir: " + mediaStorageDir);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, "Error in Creating mediaStorageDir: " + mediaStorageDir);
		}

		/**
		 * Create a storage directory if it does not exist
		 * 
		 * */
		if (!mediaStorageDir.exists()) {
			// If the directory cannot be created, a null return makes the caller give up on the
			// capture.
			if (!mediaStorageDir.mkdirs()) {
				Log.d(LOG_TAG, "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
				return null;
			}
		}

		/** create a media file name */
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile = null;
		// The name is IMG_ plus a yyyyMMdd_HHmmss timestamp plus .jpg, so two captures within the
		// same second map to the same path.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		}
		return mediaFile;
	}

	private void getData() {

	}

	/**
	 * Binds every view and registers this activity as click listener for back, quit, the three
	 * editable rows and the avatar change label. It also applies AppConfig's default text size to
	 * every label.
	 */
	private void initView() {
		asyncImage = new AsyncImageLoader(this);
		img_circle = (RoundImageViewByXfermode) findViewById(R.id.img_circle);

		rl_quit_logins = (RelativeLayout) findViewById(R.id.rl_quit_login);
		rl_quit_logins.setOnClickListener(this);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		notify_name = (LinearLayout) findViewById(R.id.notify_name_ll);
		notify_name.setOnClickListener(this);

		notify_sex = (LinearLayout) findViewById(R.id.ll_notify_sex);
		notify_sex.setOnClickListener(this);

		notify_infos = (LinearLayout) findViewById(R.id.ll_notify_infos);
		notify_infos.setOnClickListener(this);

		personal_info = (TextView) findViewById(R.id.personal_info);

		tou_img = (TextView) findViewById(R.id.tou_img);

		change1 = (TextView) findViewById(R.id.change1);

		ni_name = (TextView) findViewById(R.id.ni_name);
		ni_name_content = (TextView) findViewById(R.id.ni_name_content);

		sex = (TextView) findViewById(R.id.sex);
		sex_content = (TextView) findViewById(R.id.sex_content);

		jian_jie = (TextView) findViewById(R.id.jian_jie);
		jian_jie_content = (TextView) findViewById(R.id.jian_jie_content);

		account_mager = (TextView) findViewById(R.id.account_mager);

		weibo_account = (TextView) findViewById(R.id.weibo_account);
		weibo_account_content = (TextView) findViewById(R.id.weibo_account_content);

		ttyy_account = (TextView) findViewById(R.id.ttyy_account);
		ttyy_account_cotent = (TextView) findViewById(R.id.ttyy_account_cotent);

		changer2 = (TextView) findViewById(R.id.changer2);

		quit_logins = (TextView) findViewById(R.id.quit_logins);

		personal_info.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSizeDefault);
		tou_img.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSizeDefault);
		change1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSizeDefault);
		ni_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSizeDefault);
		ni_name_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSizeDefault);
		sex.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSizeDefault);
		sex_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSizeDefault);
		jian_jie.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSizeDefault);
		jian_jie_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSizeDefault);
		account_mager.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSizeDefault);
		weibo_account.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSizeDefault);
		weibo_account_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSizeDefault);
		ttyy_account.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSizeDefault);
		ttyy_account_cotent.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSizeDefault);
		changer2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSizeDefault);
		quit_logins.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSizeDefault);
		change1.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE == requestCode) {
			Log.d(LOG_TAG, "CAPTURE_IMAGE");
			if (Activity.RESULT_OK == resultCode) {
				Log.d(LOG_TAG, "RESULT_OK");
				// A non-null intent means the camera returned its result in the intent, so only
				// its optional "data" thumbnail extra is shown. In this branch the path is not
				// saved and MyActivity is not notified.
				if (null != data) {
					Log.d(LOG_TAG, "data is NOT null, file on default position.");

					/**
					 * Image captured and saved to fileUri specified in the intent
					 * 
					 * */
					Toast.makeText(InfoSetActivity.this, "Image saved to:\n" + data.getData(), Toast.LENGTH_LONG).show();
					if (data.hasExtra("data")) {
						Bitmap bitmap = data.getParcelableExtra("data");
						img_circle.setImageBitmap(bitmap);
					}

				} else {
					/**
					 * Image captured but data is null, file saved to specified output Uri
					 * */
					int widht = img_circle.getWidth();
					int height = img_circle.getHeight();
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// This first pass reads only the image dimensions into opts, without
					// allocating pixels.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(fileUri.getPath(), opts);

					int ImgWith = opts.outWidth;
					int ImageHeight = opts.outHeight;

					
				     // Ratio of image size to view size. For example, a 3000x4000 photo in a
				     // 200x200 view gives min(15, 20) = 15. Before layout the view size is 0, and
				     // the value falls back to 1 to avoid a division by zero.
				     int sampleSize = widht > 0 && height > 0 ? Math.min(ImgWith / widht, ImageHeight / height) : 1;
				     opts.inJustDecodeBounds = false;
				     opts.inSampleSize =sampleSize;
				     opts.inPurgeable=true;

					Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(), opts);

					Bitmap bitmap2 = LoadPicUtils.loadPic(this, fileUri.getPath());
					img_circle.setImageBitmap(bitmap2);

					
					// Persisting the path lets the message handler show this photo again the next
					// time the screen opens.
					saveHeadImg(fileUri.getPath());
					// Slot 0 may be empty, and then the refresh is skipped.
					MyActivity myActivity = (MyActivity) ActivityManager.getInstance().getFragment(0);
					if (myActivity != null)
						myActivity.changeLogin();
				}
			}
		} else if (11 == requestCode) {
			// Result of the name editor started with code 11. A missing intent, missing extras or
			// an empty "result" leaves the current text as it is. Only the view changes, not
			// userInfo.
			if (data != null && data.getExtras() != null && !TextUtils.isEmpty(data.getExtras().getString("result"))) {
				String result = data.getExtras().getString("result");
				ni_name_content.setText(result);
			}

		} else if (12 == requestCode) {
			// Same rule for the sex editor, started with code 12.
			if (data != null && data.getExtras() != null && !TextUtils.isEmpty(data.getExtras().getString("result"))) {
				String result = data.getExtras().getString("result");
				sex_content.setText(result);
			}

		} else if (13 == requestCode) {
			// Same rule for the description editor, started with code 13.
			if (data != null && data.getExtras() != null && !TextUtils.isEmpty(data.getExtras().getString("result"))) {
				String result = data.getExtras().getString("result");
				jian_jie_content.setText(result);
			}

		}
	}

	/**
	 * Stores the avatar file path under key "path" in the private "headurl" preferences, which the
	 * message handler reads back. commit writes synchronously, so the value is stored before this
	 * returns.
	 */
	private void saveHeadImg(String path) {
		SharedPreferences sp = getSharedPreferences("headurl",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("path", path);
		editor.commit();
	}

	@Override
	public void onClick(View v) {
		// The four edit targets follow one pattern. A null userInfo does nothing. loginType 0
		// opens the editor or the camera, loginType 1 only shows a toast, and any other loginType
		// does nothing.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.notify_name_ll:
			if (userInfo == null)
				break;
			if(userInfo.getLoginType()==0){
				// The current value goes along as an extra so the editor can prefill it; code 11
				// routes its result back to the name view.
				Intent intent1 = new Intent(this, NotifyNameActivity.class);
				if (userInfo != null) {
					intent1.putExtra("name", userInfo.getName());
				}
				startActivityForResult(intent1, 11);
			}else if(userInfo.getLoginType()==1){
				Toast.makeText(InfoSetActivity.this, "请用头条影音登录", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.ll_notify_sex:
			if (userInfo == null)
				break;
			if(userInfo.getLoginType()==0){
				Intent intent2 = new Intent(this, NotifySexActivity.class);
				if (userInfo != null) {
					intent2.putExtra("sex", userInfo.getSex());
				}
				startActivityForResult(intent2, 12);
				
			}else if(userInfo.getLoginType()==1){
				Toast.makeText(InfoSetActivity.this, "请用头条影音登录", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.ll_notify_infos:
			if (userInfo == null)
				break;
			if(userInfo.getLoginType()==0){
				Intent intent3 = new Intent(this, NotifyInfoActivity.class);
				if (userInfo != null) {
					intent3.putExtra("des", userInfo.getDescription());
				}
				startActivityForResult(intent3, 13);
				
			}else if(userInfo.getLoginType()==1){
				Toast.makeText(InfoSetActivity.this, "请用头条影音登录", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.change1:
			if (userInfo == null)
				break;
			if(userInfo.getLoginType()==0){
				// 调用相机
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				/**
				 * file saved to the media directory
				 * */
				fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
				// fileUri is kept in the field before launch because the camera returns no path
				// when it writes to EXTRA_OUTPUT. A null Uri aborts without starting the camera.
				if (fileUri == null)
					break;
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);


				/** start capture image */
				startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
				
			}else if(userInfo.getLoginType()==1){
				Toast.makeText(InfoSetActivity.this, "请用头条影音登录", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.rl_quit_login:
			// Logout order: drop any valid ShareSDK account for the stored platform, close this
			// screen, clear the login in UserManager, then let MyActivity redraw.
			cancelOuth();
			finish();
			UserManager.getInstance().logout(this);
			MyActivity myActivity = (MyActivity) ActivityManager.getInstance().getFragment(0);
			if (myActivity != null)
				myActivity.changeLogin();
			
			break;
		}
	}
	
	
	/**
	 * Acts only when Public.loginType is QZone, SinaWeibo or Wechat. For those it removes the
	 * ShareSDK platform account if the platform reports it as valid.
	 */
	private void cancelOuth(){
		if("QZone".equals(Public.loginType)||"SinaWeibo".equals(Public.loginType)||"Wechat".equals(Public.loginType)){
			Platform plat = ShareSDK.getPlatform(this, Public.loginType);
	      if (plat.isValid()) {
	    	  plat.removeAccount();
	  	}
	}
	}
	/**
	 * Fills the profile views when the message posted from onCreate arrives. Name and avatar come
	 * from a fresh UserManager lookup: loginType 0 uses the app name and the locally saved photo,
	 * and other types use the third-party nickname and image URL. Sex, description, the
	 * linked-account label and the account come from the userInfo field, which onCreate checked
	 * for null before posting.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			UserInfo info = UserManager.getInstance().getLoginedUserInfo();
            if (UserManager.getInstance().isLogin() && info!=null) {
               if(info.getLoginType()==0){
            	   if (!TextUtils.isEmpty(info.getName())) {
   					ni_name_content.setText(info.getName());
   				}
   				SharedPreferences sharedPreferences  =getSharedPreferences("headurl",
   				               Context.MODE_PRIVATE);
   				               // The default returned when no path was saved acts as a marker;
   				               // matching it falls back to the bundled headimg drawable.
   				               String nameValue = sharedPreferences.getString("path", "10086");
   				if (!"10086".equals(nameValue)) {
   					BitmapFactory.decodeFile(nameValue);
   					Bitmap bitmap2 = LoadPicUtils.loadPic(InfoSetActivity.this, nameValue);

   					img_circle.setImageBitmap(bitmap2);
   				} else {
   					img_circle.setImageResource(R.drawable.headimg);
   				}
               }else{
            	   if (!TextUtils.isEmpty(info.getThirdNickName())) {
      					ni_name_content.setText(info.getThirdNickName());
      				}
            	   if(!TextUtils.isEmpty(info.getThirdImg())){
                       String imgUrl = info.getThirdImg();
                       // The callback sets the avatar only for a non-null bitmap, so a failed load
                       // keeps the current image.
                       asyncImage.loadImage(imgUrl, new ImageLoadListener() {
  						@Override
  						public void imageLoaded(Bitmap bitmap, String imageUrl) {
  							if(bitmap!=null){
  								img_circle.setImageBitmap(bitmap);
  							}
  						}
  					});                   	
               	}
               }
            	   
            }
            if(!TextUtils.isEmpty(userInfo.getSex())){
       			sex_content.setText(userInfo.getSex());
       		}
			   
				if(!TextUtils.isEmpty(userInfo.getDescription())){
					jian_jie_content.setText(userInfo.getDescription());
				}
				
				
		       	// The account type picks the label for the linked-account row. Any other type
		       	// leaves the layout label unchanged and shows no nickname there.
		       	if(!TextUtils.isEmpty(userInfo.getAccountType())){
	               	if("QZone".equals(userInfo.getAccountType())){
	               		weibo_account.setText("QQ帐号");
	            		if(!TextUtils.isEmpty(userInfo.getThirdNickName())){
	               		weibo_account_content.setText(userInfo.getThirdNickName());}
	               	}else if("SinaWeibo".equals(userInfo.getAccountType())){
	               		weibo_account.setText("新浪微博");
	               		if(!TextUtils.isEmpty(userInfo.getThirdNickName())){
	           				weibo_account_content.setText(userInfo.getThirdNickName());
	           				}
	               	}else if("Wechat".equals(userInfo.getAccountType())){
	               		weibo_account.setText("微信帐号");
	               		if(!TextUtils.isEmpty(userInfo.getThirdNickName())){
	           				weibo_account_content.setText(userInfo.getThirdNickName());
	           				}
	               	}
	               }
		       	
				if(!TextUtils.isEmpty(userInfo.getAccount())){
					ttyy_account_cotent.setText(userInfo.getAccount());
					}
	               

		}
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore it if the system destroys this activity while the camera
		// is open.
		outState.putParcelable("fileUri", fileUri);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Refreshes MyActivity whenever this screen is destroyed, including after back or quit.
		MyActivity myActivity = (MyActivity) ActivityManager.getInstance().getFragment(0);
		if (myActivity != null)
			myActivity.changeLogin();
	}

}
