/*
 * Hosts two swipeable pages, a VideoFragment and an AudioFragment, in a ViewPager below a row of
 * two tab labels. initView builds the fragment list and an adapter that serves it by index.
 * initEvent wires the two tab rows, and onCreate then selects page 0. Tapping a tab row moves the
 * pager, and the page-change listener recolors the two labels to mark the selected one.
 */
package com.my.xcircle.manager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.xcircle.R;
import com.my.xcircle.fragment.AudioFragment;
import com.my.xcircle.fragment.VideoFragment;

import java.util.ArrayList;
import java.util.List;

import smc.ng.data.AppConfig;

public class LocalUploadActivity extends FragmentActivity implements View.OnClickListener {
	// 缓存视频 缓存音频
	private LinearLayout video_cache;
	private LinearLayout audio_cache;
    private ImageView back;

	TextView video_cache_tv;
	TextView audio_cache_tv;

	
	ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Page order is fixed: index 0 is video and 1 is audio. The tab click handlers and the label
	 * colors rely on this order.
	 */
	List<Fragment> mFragments;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_local_upload);

		initView();
		initEvent();
		// Runs after initView because the adapter must already be set on the pager.
		mViewPager.setCurrentItem(0);
	}

	private void initEvent() {
		video_cache.setOnClickListener(this);
		audio_cache.setOnClickListener(this);
	}

	private void initView() {
		
		mViewPager = (ViewPager) findViewById(R.id.viewpager_cache);
		
		
		video_cache = (LinearLayout) findViewById(R.id.ll_video_cache);
		audio_cache = (LinearLayout) findViewById(R.id.ll_audio_cache);

		video_cache_tv = (TextView) findViewById(R.id.vedio_cache_tv);
		audio_cache_tv = (TextView) findViewById(R.id.audio_cache_tv);
		
		video_cache_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSizeTab);
		audio_cache_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.textSizeTab);
		
		
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		mFragments = new ArrayList<Fragment>();

		// Both fragments receive this activity through their constructors. They stay in
		// mFragments, and getItem hands back these same instances rather than creating new ones.
		VideoFragment tab01 = new VideoFragment(this);
		AudioFragment tab02 = new AudioFragment(this);
		mFragments.add(tab01);
		mFragments.add(tab02);
		

		// 初始化ViewPager适配器
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only this listener recolors the labels. Page 0 gets the highlight color (120,
				// 79, 46) and the other label gets gray (169, 169, 169). Any index other than 0 is
				// treated as the audio page.
				if (mViewPager.getCurrentItem() == 0) {
					video_cache_tv.setTextColor(Color.argb(255, 120, 79, 46));
					audio_cache_tv.setTextColor(Color.argb(255, 169, 169, 169));
				} else {
					audio_cache_tv.setTextColor(Color.argb(255, 120, 79, 46));
					video_cache_tv.setTextColor(Color.argb(255, 169, 169, 169));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	
	
	private void setSelect(int i) {
		mViewPager.setCurrentItem(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ll_video_cache:
			// The page is set only when a different page is shown.
			if(mViewPager.getCurrentItem()!=0){
			 setSelect(0);
			}
			break;
		case R.id.ll_audio_cache:
			if(mViewPager.getCurrentItem()!=1){
			 setSelect(1);
			}
			break;
		}

	}

}
