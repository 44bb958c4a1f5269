/*
 * Shows a four-tab pager of media lists (video, audio, album, draft) with a tab indicator that
 * follows swipes. onCreate binds the indicator and the pager. initDatas then builds one
 * ManagerMediaFragment per title and connects an adapter and the indicator to the pager.
 * initEvents forwards scroll progress to the indicator. initView must run first, since the other
 * two dereference the views it looks up.
 */
package com.my.xcircle.manager;

import com.my.xcircle.R;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.my.xcircle.view.fang360.SimpleViewPagerIndicator;

public class ManagerMediaActivity extends FragmentActivity
{
    /**
     * 标题
     */
    String[] mTitles = new String[]{"视频", "音频", "专辑", "草稿"};
    /**
     * Sized from mTitles, so adding a title adds a slot; initDatas fills every slot before the
     * adapter reads any of them.
     */
    ManagerMediaFragment[] mFragments = new ManagerMediaFragment[mTitles.length];

    private FragmentPagerAdapter mAdapter;
    private ViewPager viewPager;
    /**
     * 可滚动的Tab栏
     */
    SimpleViewPagerIndicator mIndicator;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_manager_media);
        initView();
        initDatas();
        initEvents();
    }

    private void initDatas()
    {
        mIndicator.setTitles(mTitles);
        for(int i=0;i<mTitles.length;i++)
        {
            mFragments[i] = ManagerMediaFragment.newInstance(mTitles[i]);
        }
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                // Returns the prebuilt instance rather than creating a new one;
                // FragmentPagerAdapter asks for an item only when its fragment manager holds none
                // for that position.
                return mFragments[position];
            }
            @Override
            public int getCount()
            {
                return mTitles.length;
            }
        };
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);
        mIndicator.setViewPager(viewPager);
    }
    
    private void initEvents()
    {
        // The selection and state callbacks stay empty, so only scroll offsets drive the
        // indicator.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels)
            {
                // positionOffset goes from 0 to 1 between page position and the next page; halfway
                // from page 1 to page 2 gives scroll(1, 0.5f), so the indicator moves smoothly
                // instead of jumping.
                mIndicator.scroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }
    private void initView()
    {
        mIndicator = (SimpleViewPagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);
        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
    }
}
