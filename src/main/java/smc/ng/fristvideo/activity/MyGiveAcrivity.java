/*
 * Shows a two-page pager of fragments from MyGivePagerAdapter under two tab labels: send_tv for
 * page 0 and get_tv for page 1. A sliding underline view sits beneath the labels. onCreate first
 * stores shared text sizes in Public, which intUI then reads, and initTabLine sets the underline
 * width. Tapping a label or ending a swipe switches the page and changes which header extras show:
 * the help label and icon on page 0, the tixian_tv link on page 1. tixian_tv opens
 * GetRmbWithdrawalsActivity and help_tv opens HelpActivity.
 */
package smc.ng.fristvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import smc.ng.activity.my.help.HelpActivity;
import smc.ng.data.Public;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.adapter.MyGivePagerAdapter;

public class MyGiveAcrivity extends FragmentActivity implements
		View.OnClickListener {

	private TextView tixian_tv;
	private TextView send_tv;
	private TextView get_tv;
	private ViewPager vpager;
	private ImageView mygive_back_iv;
	private TextView help_tv;
	private ImageView help_iv;
	private int tabLineLength;
	private View tableline;

	/**
	 * Pager indices, compared both with getCurrentItem and with the position that onPageScrolled
	 * reports.
	 */
	public static final int PAGE_ONE = 0;
	public static final int PAGE_TWO = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_mygive);
		// These static Public sizes must be set before intUI reads them, and they are shared with
		// other screens; MyGiveDialog reads textSize_30pt and textSize_26pt.
		Public.textSize_30pt = Public.getTextSize(this, 0.045f);
		Public.textSize_26pt = Public.getTextSize(this, 0.038f);
		Public.textSize_24pt = Public.getTextSize(this, 0.036f);
		Public.textSize_18pt = Public.getTextSize(this, 0.025f);
		intUI();
		initTabLine();
	}

	/** 初始化头标 */
	private void initTabLine() {
		// 初始化图片的宽度
		Display displat = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		displat.getMetrics(dm);
		ViewGroup.LayoutParams lp = tableline.getLayoutParams();
		// The underline gets a fixed 450 px width, whatever the screen size.
		lp.width = 450;
		tableline.setLayoutParams(lp);
	}

	private void intUI() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		// The unit-less setTextSize uses sp and replaces the size set just above, so the title
		// ends at 20sp; send_tv and tixian_tv below follow the same pattern.
		title.setTextSize(20);
		send_tv = (TextView) findViewById(R.id.send_tv);
		send_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		send_tv.setTextSize(18);
		get_tv = (TextView) findViewById(R.id.get_tv);
		get_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		vpager = (ViewPager) findViewById(R.id.vpager);
		mygive_back_iv = (ImageView) findViewById(R.id.mygive_back_iv);
		help_tv = (TextView) findViewById(R.id.help_tv);
		help_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		help_iv = (ImageView) findViewById(R.id.help_iv);
		tixian_tv = (TextView) findViewById(R.id.tixian_tv);
		tixian_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		tixian_tv.setTextSize(16);
		tableline = findViewById(R.id.tableline);

		mygive_back_iv.setOnClickListener(this);
		send_tv.setOnClickListener(this);
		get_tv.setOnClickListener(this);
		help_tv.setOnClickListener(this);
		tixian_tv.setOnClickListener(this);

		MyGivePagerAdapter adapter = new MyGivePagerAdapter(
				getSupportFragmentManager());
		vpager.setAdapter(adapter);
		vpager.setCurrentItem(PAGE_ONE);
		vpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// 当前的选中的page
			public void onPageSelected(int arg0) {
			}

			// arg0 :当前页面，及你点击滑动的页面 arg1:当前页面偏移的百分比 arg2:当前页面偏移的像素位置
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				if (arg0 == PAGE_ONE) {
					// The offset grows with the swipe fraction. For example, 0.5 gives
					// (int)(260*2*0.5) = 260 px, and a full swipe approaches 520 px. Only position
					// PAGE_ONE moves the line, since that is the position reported while moving
					// between pages 0 and 1.
					int line = (int) (260 * 2 * arg1);
					tableline.setTranslationX(line);
				}
			}

			// Runs on each scroll state change and reads the pager's current item rather than
			// arg0, so the header follows the page the pager has settled on. The setCurrentItem
			// calls re-select the page that is already current.
			public void onPageScrollStateChanged(int arg0) {
				switch (vpager.getCurrentItem()) {
				case PAGE_ONE:
					tixian_tv.setVisibility(View.GONE);
					help_iv.setVisibility(View.VISIBLE);
					help_tv.setVisibility(View.VISIBLE);
					send_tv.setTextSize(18);
					get_tv.setTextSize(15);
					vpager.setCurrentItem(PAGE_ONE);
					break;

				case PAGE_TWO:
					tixian_tv.setVisibility(View.VISIBLE);
					help_iv.setVisibility(View.GONE);
					help_tv.setVisibility(View.GONE);
					get_tv.setTextSize(18);
					send_tv.setTextSize(15);
					vpager.setCurrentItem(PAGE_TWO);
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The tab cases repeat the header toggling of onPageScrollStateChanged and also set the
		// tapped label's color to black.
		switch (v.getId()) {
		case R.id.mygive_back_iv:
			finish();
			break;

		// Opens the withdrawal screen; this link is visible only on page two.
		case R.id.tixian_tv:
			Intent intent = new Intent();
			intent.setClass(MyGiveAcrivity.this, GetRmbWithdrawalsActivity.class);
			startActivity(intent);
			break;

		case R.id.help_tv:
			Intent intent1 = new Intent(this, HelpActivity.class);
			startActivity(intent1);
			break;

		case R.id.send_tv:
			tixian_tv.setVisibility(View.GONE);
			help_iv.setVisibility(View.VISIBLE);
			help_tv.setVisibility(View.VISIBLE);
			vpager.setCurrentItem(PAGE_ONE);
			send_tv.setTextSize(18);
			get_tv.setTextSize(15);

			send_tv.setTextColor(getResources().getColor(R.color.black));
			break;

		case R.id.get_tv:
			tixian_tv.setVisibility(View.VISIBLE);
			help_iv.setVisibility(View.GONE);
			help_tv.setVisibility(View.GONE);
			vpager.setCurrentItem(PAGE_TWO);
			get_tv.setTextSize(18);
			send_tv.setTextSize(15);

			get_tv.setTextColor(getResources().getColor(R.color.black));
			break;
		}
	}
}
