/*
 * Shows the user's live-broadcast reservations in a list, with a header button that switches the
 * list into a delete-selection mode. Sizes are scaled from the screen width. ReserveAdapter
 * supplies the rows and keeps track of the selected positions, while ReserveManager deletes the
 * selected reservations asynchronously before the adapter drops those rows locally. Tapping a row
 * starts playback and sets a flag so that the list reloads on the next onResume. The empty panel
 * is shown whenever the adapter reports zero items.
 */
package smc.ng.activity.my.reserve;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;
import com.ng.custom.util.image.QLAsyncImage;

import smc.ng.activity.main.MainActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.ReserveManager;
import smc.ng.data.pojo.ReserveInfo;
import smc.ng.fristvideo.R;

public class ReserveActivity extends Activity {
	private View emptyPanel;
	private View loadding;
	private TextView btnDelete;
	private ReserveAdapter adapter;
	private QLAsyncImage asyncImage;
	private boolean update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve);

		// 获取分辨率宽度
		int width = Public.getScreenWidthPixels(this);
		// Padding is one thirty-sixth of the width and the header is one tenth, so a 1080 px
		// screen gives 30 px padding and a 108 px header, and the back button is made square at
		// that height.
		int padding = width / 36;

		// 标题
		View top = findViewById(R.id.top);
		top.getLayoutParams().height = width / 10;
		View btnBack = top.findViewById(R.id.btn_back);
		btnBack.getLayoutParams().width = top.getLayoutParams().height;
		btnBack.setPadding(padding, padding, padding, padding);
		btnBack.setOnClickListener(onClickListener);
		TextView title = (TextView) top.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		title.setText("我的预约");
		btnDelete = (TextView) top.findViewById(R.id.btn_delete);
		btnDelete.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		btnDelete.setText("编辑");
		btnDelete.setOnClickListener(onClickListener);
		((RelativeLayout.LayoutParams) btnDelete.getLayoutParams()).rightMargin = padding;

		// 内容列表
		asyncImage = new QLAsyncImage(this);
		// The adapter shares this image loader, which onDestroy releases.
		adapter = new ReserveAdapter(this, asyncImage);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ReserveInfo info = adapter.getItem(position);
				// 播放
				PlayerManager.play(ReserveActivity.this, 4, info.getSectionid(), info.getChannelid());
				// Setting this flag makes onResume reload the list from ReserveManager when this
				// activity returns to the front after playback.
				update = true;
			}
		});

		// 正在载入
		loadding = findViewById(R.id.loadding);
		View loaddingProgress = loadding.findViewById(R.id.loadding_progress);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loaddingProgress.getLayoutParams();
		params.width = width / 5;
		params.height = params.width;

		// 没有任何播放内容
		emptyPanel = findViewById(R.id.empty_panel);
		// This must run after the adapter is created because it reads adapter.getCount(), and an
		// empty list shows the panel at once.
		setEmptyVisibility();
		View emptyIcon = emptyPanel.findViewById(R.id.empty_icon);
		LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) emptyIcon.getLayoutParams();
		lparams.width = width / 5;
		lparams.height = lparams.width;
		TextView emptyTitle = (TextView) emptyPanel.findViewById(R.id.empty_title);
		emptyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		emptyTitle.setText("您还没有预约任何直播噢");
		((LinearLayout.LayoutParams) emptyTitle.getLayoutParams()).setMargins(0, 30, 0, 30);
		TextView btnEmpty = (TextView) emptyPanel.findViewById(R.id.btn_empty);
		btnEmpty.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		btnEmpty.setText("到处逛逛");
		btnEmpty.setOnClickListener(onClickListener);
		LinearLayout.LayoutParams lparams1 = (LinearLayout.LayoutParams) btnEmpty.getLayoutParams();
		lparams1.width = width / 4;
		// The button is a quarter of the width and its height is that width divided by 2.5, for
		// example 270 by 108 px on a 1080 px screen.
		lparams1.height = (int) (lparams1.width / 2.5);
	}

	@Override
	protected void onResume() {
		// The reload happens only after a row was tapped for playback, and the flag is cleared
		// first so that later resumes skip it.
		if (update) {
			update = false;
			adapter.updateInfos();
			setEmptyVisibility();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the loader that the adapter's rows use for channel images.
		asyncImage.release();
		super.onDestroy();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_delete:
				// In edit mode, a second press leaves the mode if nothing is selected, or sends
				// the selected ids for deletion; outside edit mode, the press enters it and
				// relabels the button as delete.
				if (adapter.isDelete()) {
					int[] ids = adapter.getDeleteIds();
					if (ids == null || ids.length == 0) {
						btnDelete.setText("编辑");
						adapter.setDelete(false);
					} else {
						// The loading overlay covers the wait, and the callback hides it, leaves
						// edit mode and rechecks the empty panel whether the deletion succeeded or
						// failed.
						loadding.setVisibility(View.VISIBLE);
						ReserveManager.getInstance().delete(
								ReserveActivity.this,
								new Listener<Boolean, Void>() {
									@Override
									public void onCallBack(Boolean result, Void object) {
										if (result) {
											// The selected rows are removed from the local list
											// only when the server reports success.
											adapter.delete();
											Toast.makeText(ReserveActivity.this, "删除预约成功！", Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(ReserveActivity.this, "删除预约失败！", Toast.LENGTH_LONG).show();
										}
										btnDelete.setText("编辑");
										adapter.setDelete(false);
										loadding.setVisibility(View.INVISIBLE);
										setEmptyVisibility();
									}
								}, ids);
					}
				} else {
					btnDelete.setText("删除");
					adapter.setDelete(true);
				}
				break;
			case R.id.btn_empty:
				// Selects the main screen's tab keyed Tab4, then closes this screen so that tab
				// shows.
				MainActivity.setCurrentTab("Tab4");
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void setEmptyVisibility() {
		// INVISIBLE keeps the panel's layout space, unlike GONE.
		if (adapter.getCount() == 0) {
			emptyPanel.setVisibility(View.VISIBLE);
		} else {
			emptyPanel.setVisibility(View.INVISIBLE);
		}
	}
}
