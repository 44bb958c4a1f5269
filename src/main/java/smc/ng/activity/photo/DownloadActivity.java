/*
 * Shows the image at the path passed in the PhotoActivity.PHOTO_PATH extra in a multi-touch view,
 * and offers a button that downloads that same path through the same QLAsyncImage instance.
 * Loading and saving both run through callbacks from that one loader, which is released in
 * onDestroy.
 */
package smc.ng.activity.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.image.QLMutilTouchImageView;

import smc.ng.data.Public;
import smc.ng.fristvideo.R;

public class DownloadActivity extends Activity {

	private QLAsyncImage asyncImage;
	private TextView btnSave;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		asyncImage = new QLAsyncImage(this);
		setContentView(R.layout.activity_photo_download);
		final QLMutilTouchImageView imgView = (QLMutilTouchImageView)findViewById(R.id.img_view);
		
		final String path = getIntent().getStringExtra(PhotoActivity.PHOTO_PATH);
		asyncImage.loadImage(path, new QLAsyncImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if(bitmap!=null){
					// Bitmaps wider or taller than 4096 px are scaled by a single factor taken
					// from the longer side, which keeps the aspect ratio; e.g. 8192x3000 gives
					// scale 0.5 and a 4096x1500 copy.
					if(bitmap.getWidth()>4096||bitmap.getHeight()>4096){
						float scale = 4096f/Math.max(bitmap.getWidth(),bitmap.getHeight());
						Matrix matrix = new Matrix();
				        matrix.postScale(scale,scale);
						bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
					}
					imgView.setImageRotateBitmapResetBase(bitmap, true,true);
				}
			}
		});
		
		btnSave = (TextView)findViewById(R.id.btn_save);
		btnSave.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
		btnSave.setText("保存");
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled while a download runs so it cannot start twice; on
				// failure it returns to its first label and is enabled again, and on success it
				// stays disabled.
				btnSave.setText("保存中");
				btnSave.setEnabled(false);
				asyncImage.download(path, new QLAsyncImage.ImageDownload() {
					@Override
					public void imageDownload(boolean download) {
						if(download){
							btnSave.setText("已保存");
						}else{
							btnSave.setText("保存");
							btnSave.setEnabled(true);
						}
					}
				});
			}
		});
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnSave.getLayoutParams();
		// Button size follows screen width: a 1080 px wide screen gives height 72 and width 180.
		params.height = Public.getScreenWidthPixels(this)/15;
		params.width = (int) (params.height*2.5);
		params.setMargins(0, 0, 20, 20);
	}

	@Override
	protected void onDestroy() {
		asyncImage.release();
		super.onDestroy();
	}
}
