/*
 * Runs when the channel panel's slide animation ends and sets the fragment's loaded flag: true
 * after slideInAnim, false after any other animation. It then shows or hides the panel and its
 * close button to match. The click handlers read loaded before they start another slide.
 */
package smc.ng.activity.main;

import android.view.View;
import android.view.animation.Animation;

import com.ng.custom.view.animation.AnimationAdapter;

/**
 * CircleFragment 频道面板滑入/滑出结束: 显示或隐藏面板和关闭按钮
 */
class AnimationListener extends AnimationAdapter {

	private CircleFragment fragment;

	AnimationListener(CircleFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		fragment.loaded = animation == fragment.slideInAnim;
		fragment.editHint.setVisibility(fragment.loaded ? View.VISIBLE : View.INVISIBLE);
		fragment.closeButton.setVisibility(fragment.loaded ? View.VISIBLE : View.INVISIBLE);
	}
}
