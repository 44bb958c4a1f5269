/*
 * Shows the stored play records in a list, scaling the header, the back button and the empty-state
 * panel from the screen width. Tapping a row plays that record through PlayerManager and sets the
 * update flag, and the next onResume reloads the list. The header button switches the adapter
 * between normal and delete mode, and a second press deletes the chosen records from
 * PlayRecordManager and from the adapter. The adapter must exist before setEmptyVisibility runs,
 * because that method reads adapter.getCount().
 */
package smc.ng.activity.my.play_record;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;

import java.util.ArrayList;

import smc.ng.activity.main.MainActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayRecordManager;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.fristvideo.R;

public class PlayRecordActivity extends Activity{
	/**
	 * Set when a record is played; onResume uses it to reload the records once after returning
	 * from playback.
	 */
	private boolean update;
	private View emptyPanel;
	
	private PlayRecordAdapter adapter;
	private QLAsyncImage asyncImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_play_record);

		int screenWidth = Public.getScreenWidthPixels(this);
		// Example: a 1080 px wide screen gives 30 px padding and a 108 px header height.
		int paddingSize = screenWidth/36;

		View topView = this.findViewById(R.id.top);
		topView.getLayoutParams().height = screenWidth/10;
		
		View backView = topView.findViewById(R.id.btn_back);
		// Makes the back button square: its width copies the header height.
		backView.getLayoutParams().width = topView.getLayoutParams().height;
		backView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
		backView.setOnClickListener(onClickListener);
		
		TextView titleText = (TextView) topView.findViewById(R.id.title);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		titleText.setText("播放记录");
		
		TextView deleteText = (TextView) topView.findViewById(R.id.btn_delete);
		deleteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		deleteText.setText("编辑");
		deleteText.setOnClickListener(onClickListener);
		((RelativeLayout.LayoutParams)deleteText.getLayoutParams()).rightMargin = paddingSize;
		
		asyncImage = new QLAsyncImage(this);
		// The adapter shares this image loader, which onDestroy releases.
		adapter = new PlayRecordAdapter(this, asyncImage);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PlayRecordInfo info = adapter.getItem(position);
				PlayerManager.play(PlayRecordActivity.this, info.getContentType(), info.getSectionId(), info.getContentId());
				// Playback may change the records, so the list is reloaded when this screen
				// resumes.
				update = true;
			}
		});

		emptyPanel = this.findViewById(R.id.empty_panel);
		// Runs after the adapter is created, since it needs the row count.
		setEmptyVisibility();

		View emptyIcon = emptyPanel.findViewById(R.id.empty_icon);
		LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams)emptyIcon.getLayoutParams();
		lparams.width = screenWidth/5;
		lparams.height = lparams.width;

		TextView noDataTitle = (TextView) emptyPanel.findViewById(R.id.empty_title);
		noDataTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		noDataTitle.setText("您还没有播放记录噢");

		lparams = (LinearLayout.LayoutParams)noDataTitle.getLayoutParams();
		// These margins are raw pixels and are not scaled by screen width.
		lparams.setMargins(0, 30, 0, 30);

		TextView noDataBtn = (TextView) emptyPanel.findViewById(R.id.btn_empty);
		noDataBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		noDataBtn.setText("到处逛逛");
		noDataBtn.setOnClickListener(onClickListener);

		lparams = (LinearLayout.LayoutParams)noDataBtn.getLayoutParams();
		lparams.width = screenWidth/4;
		// Example: 1080 px screen gives a 270 px wide, 108 px high button.
		lparams.height = (int) (lparams.width/2.5);
	}
	
	@Override
	protected void onResume() {
		// The flag is cleared before reloading, so later resumes without playback skip the reload.
		if(update){
			update = false;
			adapter.updateInfos();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		asyncImage.release();
		super.onDestroy();
	}

	/**添加点击事件**/
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves the back, edit/delete and empty-panel buttons, told apart by
			// view id.
			switch (v.getId()) {
			case R.id.btn_back:
				PlayRecordActivity.this.finish();
				break;
			case R.id.btn_delete:
				// A press while already in delete mode commits the choice; with nothing selected
				// getDeleteInfos returns null, so nothing is deleted, but the mode is still left.
				if(adapter.isDelete()){
					// Must come before adapter.delete(), which clears the selected positions this
					// lookup depends on.
					ArrayList<PlayRecordInfo> deleteInfos = adapter.getDeleteInfos();
					if(deleteInfos != null && !deleteInfos.isEmpty()){
						PlayRecordManager.getInstance().delete(deleteInfos);
						adapter.delete();
						setEmptyVisibility();
					}
					((TextView)v).setText("编辑");
					// Redraws the rows so the selection icons are hidden.
					adapter.setDelete(false);
				}else{
					((TextView)v).setText("删除");
					adapter.setDelete(true);
				}
				break;
			case R.id.btn_empty:
				// Chooses the main screen's tab before closing this screen.
				MainActivity.setCurrentTab("Tab1");
				PlayRecordActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	private void setEmptyVisibility(){
		// INVISIBLE hides the panel but keeps its space in the layout.
		if(adapter.getCount() == 0){
			emptyPanel.setVisibility(View.VISIBLE);
		}else{
			emptyPanel.setVisibility(View.INVISIBLE);
		}
	}
}
