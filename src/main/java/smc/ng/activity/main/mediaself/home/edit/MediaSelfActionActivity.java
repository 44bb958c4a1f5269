/*
 * Shows a bottom action sheet over a dimmed full-screen window for the single item passed in the
 * "content" extra, offering delete, edit for some types only, and cancel. Tapping outside the
 * sheet, tapping cancel or pressing back finishes the screen with a slide-out. Delete first
 * animates the sheet away, then shows a confirmation dialog built in code. Confirming shows the
 * progress view and sends a GET to a delete endpoint chosen by content type. On the exact success
 * message it returns to MediaSelfHomeActivity, passing the content and ACTION_DELETE under
 * KEY_ACTION_TYPE.
 */
package smc.ng.activity.main.mediaself.home.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.animation.AnimationAdapter;

import java.util.HashMap;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.main.publish.ImgTxtActivity;
import smc.ng.data.Public;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.fristvideo.R;

public class MediaSelfActionActivity extends Activity {
	/**
	 * Extra key and values read by the home screen; only ACTION_DELETE is sent from here.
	 */
	public static final String KEY_ACTION_TYPE = "action_type";
	public static final int ACTION_DELETE = 0;
	public static final int ACTION_ALTER = 1;
	
	private View actionBar;
	private Animation animOut;
	private MediaSelfContent content;
	private View loadding;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init view
		View root = View.inflate(this, R.layout.activity_mediaself_action, null);
		// The listener closes on clicks from the view with id root, so taps outside the sheet
		// close it only if the layout's root view carries that id.
		root.setOnClickListener(onClickListener);
		setContentView(root);

		// init window
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().getAttributes().dimAmount = 0.5f;

		// content is required: a missing extra fails at the first getType call below.
		content = (MediaSelfContent) getIntent().getSerializableExtra("content");
		
		int screenWidth = Public.getScreenWidthPixels(this);
		int padding = 20;
		// Buttons span the screen minus 20 px on each side at a 10:1 ratio; e.g. a 1080 px screen
		// gives 1040 x 104 px.
		int width = screenWidth - padding * 2;
		int height = width / 10;
		
		// init action bar
		actionBar = findViewById(R.id.action_bar);
		
		TextView delete = (TextView) actionBar.findViewById(R.id.btn_delete);
		delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		delete.setText("删   除");
		delete.setOnClickListener(onClickListener);
		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) delete.getLayoutParams();
		layout.width = width;
		layout.height = height;
		
		// these content types and status can only be deleted, not edited
		if(content.getType() == 1111
				|| content.getType() == 1112
				|| content.getType() == 1113
				|| content.getStatus() == 6){
			// In this branch the edit button keeps its layout defaults and gets no text or
			// listener, and delete takes the cancel-style background.
			delete.setBackgroundResource(R.drawable.shape_mediaself_home_edit_cancel);
		}else{
			TextView edit = (TextView) actionBar.findViewById(R.id.btn_alter);
			edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
			edit.setText("编   辑");
			edit.setOnClickListener(onClickListener);
			layout = (LinearLayout.LayoutParams) edit.getLayoutParams();
			layout.width = width;
			layout.height = height;
		}
		
		TextView cancel = (TextView) actionBar.findViewById(R.id.btn_cancel);
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		cancel.setText("取   消");
		cancel.setOnClickListener(onClickListener);
		layout = (LinearLayout.LayoutParams) cancel.getLayoutParams();
		layout.width = width;
		layout.height = height;
		layout.setMargins(0, 30, 0, 30);
		
		// init progressbar
		loadding = findViewById(R.id.loadding);
		RelativeLayout.LayoutParams progressLayout = (RelativeLayout.LayoutParams) loadding.getLayoutParams();
		// The loading indicator is a square one fifth of the screen width.
		progressLayout.width = screenWidth / 5;
		progressLayout.height = progressLayout.width;
		
		// init animation
		animOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
		// The dialog waits until the sheet has slid out. Hiding the bar at that point stops it
		// from reappearing in place once the animation ends.
		animOut.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
				actionBar.setVisibility(View.INVISIBLE);
				showDialog();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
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
			case R.id.btn_cancel:
			case R.id.root:
				MediaSelfActionActivity.this.close();
				break;
			case R.id.btn_alter:
				Intent alterIntent;
				// Types 1111 and 1112 open the image-text publisher and every other type opens
				// MediaSelfEditActivity, both with the same content extra; this sheet is not
				// finished.
				switch (content.getType()) {
				case 1111:
				case 1112:
					alterIntent = new Intent(MediaSelfActionActivity.this, ImgTxtActivity.class);
					alterIntent.putExtra("content", content);
					break;
				default:
					alterIntent = new Intent(MediaSelfActionActivity.this, MediaSelfEditActivity.class);
					alterIntent.putExtra("content", content);
					break;
				}
				startActivity(alterIntent);
				break;
			case R.id.btn_delete:
				actionBar.startAnimation(animOut);
				break;
			}
		}
	};

	private void close() {
		finish();
		// 0 for the enter animation and slide_out_bottom for the exit makes this screen slide down
		// as it leaves.
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}

	private void showDialog() {
		// The dialog is shown first so its own layout is installed before setContentView below
		// replaces it with this custom view.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();

		int width = Public.getScreenWidthPixels(this);
		int dialogWidth = (int) (width * 0.8);
		
		RelativeLayout root = new RelativeLayout(this);
		root.setBackgroundColor(Color.WHITE);
		
		TextView msg = new TextView(this);
		// Ids 100 and 101 exist so the RelativeLayout rules below can place both buttons under the
		// message and cancel to the right of confirm.
		msg.setId(100);
		msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		msg.setTextColor(Color.BLACK);
		msg.setText("是否删除！");
		root.addView(msg);
		
		TextView confim = new TextView(this);
		confim.setId(101);
		confim.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		confim.setTextColor(Color.BLACK);
		confim.setGravity(Gravity.CENTER);
		confim.setText("确定");
		confim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				loadding.setVisibility(View.VISIBLE);
				deleteMediaSelf();
			}
		});
		// Each button is half the dialog width, so the two fill one row; their height is a tenth
		// of the screen width.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(dialogWidth / 2, width / 10);
		layout.addRule(RelativeLayout.BELOW, 100);
		confim.setLayoutParams(layout);
		root.addView(confim);
		
		TextView cancel = new TextView(this);
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		cancel.setTextColor(Color.BLACK);
		cancel.setGravity(Gravity.CENTER);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel finishes the whole activity, not just the dialog, since the sheet has
				// already slid away.
				finish();
			}
		});
		layout = new RelativeLayout.LayoutParams(dialogWidth / 2, width / 10);
		layout.addRule(RelativeLayout.BELOW, 100);
		layout.addRule(RelativeLayout.RIGHT_OF, 101);
		cancel.setLayoutParams(layout);
		root.addView(cancel);
		
		dialog.setContentView(root, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Not cancelable, so back and outside taps can't dismiss it; its two buttons are the only
		// ways out.
		dialog.setCancelable(false);
	}
	
	private void deleteMediaSelf(){
		final MediaSelfContent content = (MediaSelfContent) getIntent().getSerializableExtra("content");
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", content.getId());
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		// Type 3 goes to the album delete endpoint and every other type to the video one; the item
		// id is the only parameter.
		switch (content.getType()) {
		case 3:
			httpUtil.setUrl(Public._getUrl("/topic-service/original/deleteAlbum.to"));
			break;
		default:
			httpUtil.setUrl(Public._getUrl("/topic-service/original/deleteVideoInfo.to"));
			break;
		}
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				// The reply is read as {parameterMap: {message: ...}}; only that exact success
				// string leads anywhere, and any other reply changes nothing here.
				if(jsonObj != null){
					jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));
					if(jsonObj != null){
						String jsonStr = QLJsonUtil.doString(jsonObj.get("message"));
						if("删除成功".equals(jsonStr)){
							Intent intent = new Intent(MediaSelfActionActivity.this, MediaSelfHomeActivity.class);
							// CLEAR_TOP with SINGLE_TOP removes the activities above an existing
							// home instance in the task and hands it these extras instead of
							// creating a new one.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra("content", content);
							intent.putExtra(KEY_ACTION_TYPE, ACTION_DELETE);
							startActivity(intent);
						}
					}
				}
			}
		});
	}
}
