/*
 * Shows a full-screen publishing menu: a slogan, a two-column grid of publishing options, a close
 * button and a help link, all sized from the screen width. The grid slides in from the top once,
 * shortly after the first resume. It slides out to the bottom when the close button or the back
 * key is pressed, and the activity finishes only when that exit slide ends. A shared animing flag,
 * set and cleared by one animation listener, stops a second slide from starting while one is
 * running. Tapping a grid item opens a recording, image-and-text, tape or link screen, chosen by
 * position.
 */
package smc.ng.activity.main.publish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.gridview.TableView;
import com.ng.custom.view.gridview.TableView.OnItemClickListener;

import smc.ng.activity.camera.ui.record.MediaRecorderActivity;
import smc.ng.activity.my.help.HelpActivity;
import smc.ng.activity.tape.TapeActivity;
import smc.ng.data.Public;
import smc.ng.fristvideo.R;

public class PublishActivity extends Activity {
	/**
	 * Entry and exit slides for the grid; the shared listener tells them apart by identity.
	 */
	private Animation animIn, animOut;
	/**
	 * animing is true between a slide's start and end; firstFace stays true only until the first
	 * onResume schedules the entry slide.
	 */
	private boolean animing, firstFace;
	private TableView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);

		int windWidth = Public.getScreenWidthPixels(this);
		// All sizes derive from the screen width: at 1080 px an icon is 216 px, the grid's side
		// margins are (int)(216 × 1.133) = 244 px, and the slogan sits 324 px from the top.
		int iconWidth = windWidth / 5;
		int listMargin = (int) (iconWidth * 1.133);

		TextView slogan = (TextView) findViewById(R.id.slogan);
		slogan.setTextSize(TypedValue.COMPLEX_UNIT_SP, windWidth * 0.05f);
		slogan.setText("发表内容");
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) slogan.getLayoutParams();
		layoutParams.topMargin = (int) (iconWidth * 1.5);

		list = (TableView) findViewById(R.id.list);
		list.setHorizontalSpacing((int) (iconWidth * 0.3));
		list.setNumColumns(2);
		list.setAdapter(new PublishAdapter(this, iconWidth));
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// Positions follow the order of the adapter's name and icon arrays.
				switch (position) {
				case 0:
					startActivity(new Intent(PublishActivity.this, MediaRecorderActivity.class));
					break;
				case 1:
					startActivity(new Intent(PublishActivity.this, ImgTxtActivity.class));
					break;
				case 2:
					startActivity(new Intent(PublishActivity.this, TapeActivity.class));
					break;
				case 3:
					startActivity(new Intent(PublishActivity.this, LinkActivity.class));
					break;
				}
			}
		});
		layoutParams = (LayoutParams) list.getLayoutParams();
		layoutParams.setMargins(listMargin, 0, listMargin, 0);

		animIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
		animIn.setDuration(500);
		animIn.setInterpolator(new OvershootInterpolator());
		animIn.setAnimationListener(animAdapter);
		animOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
		animOut.setDuration(500);
		animOut.setInterpolator(new AnticipateInterpolator());
		animOut.setAnimationListener(animAdapter);

		// At 1080 px the close bar is 144 px tall with 48 px of top and bottom padding.
		int topHeight = (int) (windWidth / 7.5);
		int padding = topHeight / 3;

		View btnClose = findViewById(R.id.btn_close);
		btnClose.getLayoutParams().height = topHeight;
		btnClose.setPadding(0, padding, 0, padding);
		btnClose.setOnClickListener(OnClickListener);

		TextView btnHelp = (TextView) findViewById(R.id.btn_help);
		btnHelp.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
		btnHelp.setText("网页上传内容");
		btnHelp.setOnClickListener(OnClickListener);
		layoutParams = (LayoutParams) btnHelp.getLayoutParams();
		layoutParams.setMargins(0, 0, 30, 30);
		int imgWidth = (int) (windWidth * 0.036f);
		Drawable drawable = getResources().getDrawable(R.drawable.btn_publish_help);
		drawable.setBounds(0, 0, imgWidth, imgWidth);
		btnHelp.setCompoundDrawables(null, null, drawable, null);
		btnHelp.setCompoundDrawablePadding(10);

		firstFace = true;
	}

	private AnimationAdapter animAdapter = new AnimationAdapter() {

		public void onAnimationStart(Animation animation) {
			animing = true;
		}

		// The entry slide reveals the grid, while the exit slide hides it and then finishes with a
		// fade, so closing always plays the exit slide first.
		public void onAnimationEnd(Animation animation) {
			if (animIn == animation) {
				list.setVisibility(View.VISIBLE);
			} else {
				list.setVisibility(View.INVISIBLE);
				finish();
				overridePendingTransition(0, R.anim.alpha_out);
			}
			animing = false;
		}
	};

	private OnClickListener OnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_close:
				if (!animing) {
					list.startAnimation(animOut);
				}
				break;
			case R.id.btn_help:
				startActivity(new Intent(PublishActivity.this, HelpActivity.class));
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// The entry slide is posted 300 ms after the first resume only; later resumes, such as
		// returning from an opened screen, leave the grid as it is.
		if (firstFace) {
			firstFace = false;
			list.postDelayed(new Runnable() {

				@Override
				public void run() {
					list.startAnimation(animIn);
				}
			}, 300);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!animing) {
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				list.startAnimation(animOut);
			}
		}

		// Every key is reported as handled, so back never finishes the activity directly. It only
		// starts the exit slide, which finishes the activity when it completes, and it is ignored
		// while a slide runs.
		return true;
	}
}
