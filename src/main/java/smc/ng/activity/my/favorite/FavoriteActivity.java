/*
 * Hosts the favorites screen: a title bar with back and edit/delete buttons, a tab indicator over
 * a swipeable pager of favorite fragments, and a loading overlay. The delete button is a two-step
 * toggle. The first tap puts the current page's fragment into selection mode. The second tap sends
 * the selected ids to the favorites manager, and its callback removes them from the fragment and
 * leaves selection mode. currentFragment records which fragment is in selection mode; switching
 * pages or an empty selection resets it and the button label.
 */
package smc.ng.activity.my.favorite;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.viewpager.indicator.TabPageIndicator;

import smc.ng.data.Public;
import smc.ng.data.manager.FavoriteManager;
import smc.ng.fristvideo.R;

public class FavoriteActivity extends FragmentActivity {
	private FavoriteFragment currentFragment;
	private TextView btnDelete;
	private GestureViewPager viewPager;
	private FavoritePageAdapter pageAdapter;
	private TabPageIndicator indicator;
	private View loadding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);

		int windWidth = Public.getScreenWidthPixels(this);
		// At a 1080 px width the padding is 30 px, the title bar is 108 px tall with a square back
		// button, the tabs are 90 px and the loading spinner is 216 px square.
		int padding = windWidth / 36;

		View top = findViewById(R.id.top);
		top.getLayoutParams().height = windWidth / 10;
		View btnBack = top.findViewById(R.id.btn_back);
		btnBack.getLayoutParams().width = top.getLayoutParams().height;
		btnBack.setPadding(padding, padding, padding, padding);
		btnBack.setOnClickListener(onClickListener);
		TextView title = (TextView) top.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		title.setText("我的收藏");
		btnDelete = (TextView) top.findViewById(R.id.btn_delete);
		btnDelete.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		btnDelete.setText("编辑");
		btnDelete.setOnClickListener(onClickListener);
		LayoutParams layoutParams = (LayoutParams) btnDelete.getLayoutParams();
		layoutParams.rightMargin = padding;

		pageAdapter = new FavoritePageAdapter(getSupportFragmentManager());
		viewPager = (GestureViewPager) findViewById(R.id.view_pager);
		// Keeps up to three pages on each side of the current one alive instead of destroying
		// them.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(pageAdapter);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setTextConfig(Public.textSize_24pt, true);
		indicator.setViewPager(viewPager);
		indicator.setVisibility(View.VISIBLE);
		indicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Leaving a page while it is in selection mode drops the selection and restores
				// the edit label, so the mode does not carry over to another page.
				if (currentFragment != null && currentFragment.isDelete()) {
					btnDelete.setText("编辑");
					currentFragment.setDelete(false);
					currentFragment = null;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		indicator.getLayoutParams().height = windWidth / 12;

		loadding = findViewById(R.id.loadding);
		View loaddingProgress = loadding.findViewById(R.id.loadding_progress);
		layoutParams = (LayoutParams) loaddingProgress.getLayoutParams();
		layoutParams.width = windWidth / 5;
		layoutParams.height = layoutParams.width;
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_delete:
				// The fragment is looked up fresh on each tap, so the button acts on the visible
				// page.
				currentFragment = (FavoriteFragment) viewPager.getCurrentFragment();
				if (currentFragment.isDelete()) {
					int[] deleteIds = currentFragment.getDeleteIds();
					if (deleteIds == null || deleteIds.length == 0) {
						btnDelete.setText("编辑");
						currentFragment.setDelete(false);
						currentFragment = null;
						break;
					}
					loadding.setVisibility(View.VISIBLE);

					// The callback uses this captured fragment because a page change can clear
					// currentFragment before the delete finishes; it clears currentFragment only
					// if it still points at the same fragment.
					final FavoriteFragment fragment = currentFragment;
					FavoriteManager.getInstance().delete(FavoriteActivity.this, new Listener<Boolean, Void>() {

						@Override
						public void onCallBack(Boolean bool, Void reply) {
							if (bool) {
								fragment.delete();
								Toast.makeText(FavoriteActivity.this, "删除收藏成功！", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(FavoriteActivity.this, "删除收藏失败！", Toast.LENGTH_LONG).show();
							}

							loadding.setVisibility(View.INVISIBLE);
							btnDelete.setText("编辑");
							fragment.setDelete(false);
							fragment.setEmptyVisibility();
							if (currentFragment == fragment) {
								currentFragment = null;
							}
						}
					}, deleteIds);
				} else {
					btnDelete.setText("删除");
					currentFragment.setDelete(true);
				}
				break;
			}
		}
	};
}
