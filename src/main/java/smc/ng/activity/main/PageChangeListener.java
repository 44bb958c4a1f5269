/*
 * Runs on each page change of the fragment's pager. It slides the channel panel out if it is open
 * and releases the shared video player unless it is already released. Scroll callbacks are
 * ignored.
 */
package smc.ng.activity.main;

import android.support.v4.view.ViewPager;

import smc.ng.player.VideoPlayer;

/**
 * CircleFragment 翻页: 收起频道面板并释放正在播放的视频
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {

	private CircleFragment fragment;

	PageChangeListener(CircleFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageSelected(int position) {
		if (fragment.loaded) {
			fragment.editHint.startAnimation(fragment.slideOutAnim);
		}
		if (!VideoPlayer.isRelease()) {
			VideoPlayer.release();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
