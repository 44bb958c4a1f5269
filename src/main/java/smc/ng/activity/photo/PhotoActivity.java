/*
 * Bottom-sheet style chooser that lets the user either take a photo with the camera or pick one
 * from the album, then hands the photo path on to PhotoTailorActivity. The "originator" and
 * TAILOR_PROPORTION extras it was started with are copied into whichever activity comes next, so
 * they travel unchanged along either route. Tapping the background, the cancel button or back
 * closes it with a slide-out animation.
 */
package smc.ng.activity.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import smc.ng.activity.photo.album.PhotoAlbumActivity;
import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.data.Public;
import smc.ng.fristvideo.R;

public class PhotoActivity extends Activity {
	
	public static final String PHOTO_PATH = "photo_path";//返回的照片路径
	public static final String TAILOR_PROPORTION = "tailor_proportion";//照片裁剪比例
	
	/**
	 * Camera output file path; it is set only when external storage is mounted, so an empty value
	 * means no storage and makes the camera button show a toast instead.
	 */
	private String output;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View rootView = View.inflate(this, R.layout.activity_photo, null);
		// The root view listens for clicks too, so a tap outside the buttons closes the chooser
		// through the R.id.root case.
		rootView.setOnClickListener(onClickListener);
		setContentView(rootView);
		
		// The window fills the screen with no decor padding and dims what lies behind it by half.
		getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().getAttributes().dimAmount = 0.5f;
		
		int screenWidth = Public.getScreenWidthPixels(this);
		int buttonWidth = screenWidth - 40;
		// Each button spans the screen width minus 40 px and is a tenth of that tall; a 1080 px
		// screen gives 1040 by 104.
		int buttonHeight = buttonWidth/10;
		
		TextView text = (TextView)findViewById(R.id.btn_photograph);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		text.setText("拍   照");
		text.setOnClickListener(onClickListener);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
		params.width = buttonWidth;
		params.height = buttonHeight;
		
		text = (TextView)findViewById(R.id.btn_photo_album);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		text.setText("相   册");
		text.setOnClickListener(onClickListener);
		
		params = (RelativeLayout.LayoutParams) text.getLayoutParams();
		params.width = buttonWidth;
		params.height = buttonHeight;
		
		text = (TextView)findViewById(R.id.btn_cancel);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		text.setText("取   消");
		text.setOnClickListener(onClickListener);
		
		params = (RelativeLayout.LayoutParams) text.getLayoutParams();
		params.width = buttonWidth;
		params.height = buttonHeight;
		params.setMargins(0, 30, 0, 30);
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			output = Environment.getExternalStorageDirectory().getAbsolutePath()+"/android/data/"+getPackageName()
					+"/cache/image/photograph.ql";
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result, whatever its request code, is taken as a finished capture, and the photo
		// is read from output rather than from the returned Intent.
		if(Activity.RESULT_OK == resultCode){
			Intent intent = new Intent(this,PhotoTailorActivity.class);
			intent.putExtra(PHOTO_PATH, output);
			intent.putExtra("originator",getIntent().getStringExtra("originator"));
			// When the caller gave no proportion, -1 is passed on.
			intent.putExtra(TAILOR_PROPORTION, getIntent().getDoubleExtra(TAILOR_PROPORTION,-1f));
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back runs close() for its exit animation and then still reaches the superclass handler.
		case KeyEvent.KEYCODE_BACK:
			close();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.root:
			case R.id.btn_cancel:
				close();
				break;
			case R.id.btn_photograph:
				if(TextUtils.isEmpty(output)){
					Toast.makeText(PhotoActivity.this, "请插入SD卡！", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent= new Intent("android.media.action.IMAGE_CAPTURE");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(output)));
					startActivityForResult(intent, 0);
				}
				break;
			case R.id.btn_photo_album:
				Intent intent = new Intent(PhotoActivity.this,PhotoAlbumActivity.class);
				intent.putExtra("originator",getIntent().getStringExtra("originator"));
				intent.putExtra(TAILOR_PROPORTION, getIntent().getDoubleExtra(TAILOR_PROPORTION,-1f));
				startActivity(intent);
				break;
			}
		}
	};
	
	private void close(){
		finish();
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}
}
