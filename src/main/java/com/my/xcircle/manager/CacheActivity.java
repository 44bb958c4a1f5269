/*
 * Shows two swipeable pages, one for the video cache and one for the audio cache. Tapping either
 * header row moves the ViewPager to that page, and each page change swaps which of two indicator
 * views is visible. Position 0 is video and position 1 is audio in the fragment list, the click
 * handler and the page listener alike, so reordering one means reordering all three.
 */
package com.my.xcircle.manager;

import com.my.xcircle.R;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.xcircle.fragment.AudioCacheFragment;
import com.my.xcircle.fragment.VideoCacheFragment;

import java.util.ArrayList;
import java.util.List;

import smc.ng.data.AppConfig;

public class CacheActivity extends FragmentActivity implements OnClickListener{

	/**
	 * Header rows that act as tab buttons; initEvent routes their clicks to onClick.
	 */
	private LinearLayout video_cache,audio_cache;
	private TextView video_cache_tv,audio_cache_tv;
	/**
	 * Indicator views under the tabs; line1 marks page 0 and line2 marks every other page.
	 */
	View line1,line2;

	ViewPager mViewPager;  
	private FragmentPagerAdapter mAdapter; 
	List<Fragment> mFragments;
	
	/**
	 * Must run after initView, since the tab fields are null until it assigns them.
	 */
	private void initEvent() {
		video_cache.setOnClickListener(this);
		audio_cache.setOnClickListener(this);
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		video_cache = (LinearLayout) findViewById(R.id.video_cache);
		audio_cache = (LinearLayout) findViewById(R.id.audio_cache);
		line1 = findViewById(R.id.line);
		line2 = findViewById(R.id.line2);
		video_cache_tv = (TextView) findViewById(R.id.video_cache_tv);
		audio_cache_tv = (TextView) findViewById(R.id.audio_cache_tv);
		
		video_cache_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.titleTextSize);
		audio_cache_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.titleTextSize);
		
		// Both fragments are built once here and receive this activity in their constructors.
		mFragments = new ArrayList<Fragment>();  
        Fragment fragment_1 = new VideoCacheFragment(this);  
        Fragment fragment_2 = new AudioCacheFragment(this);
        mFragments.add(fragment_1);  
        mFragments.add(fragment_2);  
  
        // FragmentPagerAdapter keeps a fragment attached once it is created, and it calls getItem
        // only for a position not yet added to the fragment manager.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()){

			@Override  
			public int getCount() {  
				return mFragments.size();  
			}  
  
			@Override  
			public Fragment getItem(int arg0) {  
				return mFragments.get(arg0);  
			}  
		 };
  
        mViewPager.setAdapter(mAdapter); 
        
        mViewPager.setOnPageChangeListener(new OnPageChangeListener(){

			@Override  
			public void onPageScrollStateChanged(int arg0) {  
			}  
  
			@Override  
			public void onPageScrolled(int arg0, float arg1, int arg2) {  
			}  
  
			@Override  
			public void onPageSelected(int arg0) {  
				// Reads the pager's current item rather than the arg0 parameter; any page other
				// than 0 is treated as the audio page.
				if (mViewPager.getCurrentItem() == 0) {
					
					line1.setVisibility(View.VISIBLE);
					line2.setVisibility(View.GONE);
				} else {
					
					line2.setVisibility(View.VISIBLE);
					line1.setVisibility(View.GONE);
				}
			}  
        });
        
	}
	
	private void setSelect(int i ) {
		mViewPager.setCurrentItem(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_cache:
			// The guard skips a redundant setCurrentItem when the tab's own page is already
			// showing.
			if (mViewPager.getCurrentItem() != 0) {
				mViewPager.setCurrentItem(0);
			}
			break;
		case R.id.audio_cache:
			if (mViewPager.getCurrentItem() != 1) {
				mViewPager.setCurrentItem(1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cache);
		
		initView();
		initEvent();
		
		mViewPager.setCurrentItem(0);
	}

}
