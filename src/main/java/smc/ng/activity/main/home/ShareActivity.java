/*
 * Shows a full-window, dimmed panel that lists share targets supplied by ShareApps. The caller
 * passes a ShareInfo as a JSON string under KEY_SHARE_INFO, and onCreate parses it with Gson.
 * Tapping row n hands index n and that ShareInfo to ShareApps.share. Both close buttons and the
 * back key go through close(), so every exit uses the same slide-out animation.
 */
package smc.ng.activity.main.home;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.share.ShareApps;
import com.ng.custom.view.listview.LinearLayoutForListView;

import smc.ng.data.Public;
import smc.ng.data.pojo.ShareInfo;
import smc.ng.fristvideo.R;

public class ShareActivity extends Activity {
	/**
	 * Intent extra key. Its value must be a ShareInfo serialized as a JSON string, because
	 * onCreate parses it with Gson.
	 */
	public static final String KEY_SHARE_INFO = "share_info";

	private LinearLayoutForListView shareList;
	private ShareAdapter shareAdapter;

	private ShareInfo shareInfo;

	/**
	 * One listener serves both close buttons. Clicks on any other view id fall through the switch
	 * and do nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_close:
				case R.id.btn_share_close:
					close();
					break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// -1 is MATCH_PARENT for both width and height, and zeroing the decor padding removes its
		// inset so the panel fills the screen.
		getWindow().setLayout(-1, -1);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().getAttributes().dimAmount = 0.5f;



		shareInfo = Public.getGson().fromJson(getIntent().getStringExtra(KEY_SHARE_INFO), ShareInfo.class);

		findViewById(R.id.btn_close).setOnClickListener(onClickListener);
		View shareView = findViewById(R.id.share_panel);
		// These padding and margin values are raw pixels, not dp, so their visual size changes
		// with screen density.
		shareView.setPadding(0, 41, 0, 0);

		TextView remind = (TextView) findViewById(R.id.share_text);
		((RelativeLayout.LayoutParams) remind.getLayoutParams()).leftMargin = 20;
		remind.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		remind.setText("分享");

		View btnShareClose = findViewById(R.id.btn_share_close);
		btnShareClose.setOnClickListener(onClickListener);
		((RelativeLayout.LayoutParams) btnShareClose.getLayoutParams()).rightMargin = 20;

		shareList = (LinearLayoutForListView) shareView.findViewById(R.id.share_list);
		shareList.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				// The list position is used directly as the ShareApps index, because getItem and
				// getItemId map each row one-to-one to a position.
				shareAdapter.shareApps.share(position, shareInfo);
			}
		});
		((RelativeLayout.LayoutParams) shareList.getLayoutParams()).topMargin = 40;
		// The click listener reads shareAdapter only when a click happens, so creating the adapter
		// after registering the listener is fine.
		shareAdapter = new ShareAdapter();
		shareList.setAdapter(shareAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back is consumed here so it uses close() and its exit animation rather than the
			// default finish.
			case KeyEvent.KEYCODE_BACK:
				close();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void close() {
		finish();
		// This must follow finish(). The 0 means no enter animation for the activity underneath;
		// only this one slides out.
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}

	private class ShareAdapter extends BaseAdapter {
		private ShareApps shareApps;
		/**
		 * Icon edge length in pixels: 12% of the screen width, truncated. For example, 1080 × 0.12
		 * = 129.6 gives 129.
		 */
		private int side;

		public ShareAdapter() {
			shareApps = new ShareApps(ShareActivity.this, false);
			side = (int) (Public.getScreenWidthPixels(ShareActivity.this) * 0.12);
		}

		@Override
		public int getCount() {
			return shareApps.getCount();
		}

		@Override
		public Object getItem(int position) {
			// There is no item object; the row position itself serves as both the item and its id.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call builds a new icon-and-label column.
			LinearLayout layout = new LinearLayout(ShareActivity.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			// Width 0 with weight 1 lets a LinearLayout parent split its free width equally among
			// all items.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			layout.setLayoutParams(layoutParams);

			ImageView shareIcon = new ImageView(ShareActivity.this);
			shareIcon.setLayoutParams(new LinearLayout.LayoutParams(side, side));
			shareIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			shareIcon.setImageResource(shareApps.getAppIcon(position));
			layout.addView(shareIcon);

			TextView shareName = new TextView(ShareActivity.this);
			shareName.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			shareName.setEllipsize(TextUtils.TruncateAt.END);
			shareName.setSingleLine(true);
			shareName.setGravity(Gravity.CENTER);
			shareName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
			shareName.setTextColor(Color.rgb(0x7e, 0x7e, 0x7e));
			shareName.setText(shareApps.getAppName(position));
			layout.addView(shareName);

			return layout;
		}
	}
}
