/*
 * Implements every AnimationListener callback as a no-op, so subclasses override only the
 * callbacks they need.
 */
package com.ng.custom.view.animation;

import android.view.animation.Animation;

/**
 * 动画监听的空实现，按需重写
 */
public abstract class AnimationAdapter implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
