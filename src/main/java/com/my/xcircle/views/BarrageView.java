/*
 * TextView for one bullet comment. The constructor places it at a random height in the upper half
 * of the screen. On each attach it slides from one screen width right to one screen width left,
 * then removes itself from its parent and notifies the listener.
 */
package com.my.xcircle.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.Random;

/**
 * 弹幕：在随机的一行从屏幕右边滚到左边，滚完后移除
 */
public class BarrageView extends TextView {

	/**
	 * Duration in milliseconds for one full crossing.
	 */
	private static final int ROLL_TIME = 8000;
	/**
	 * Static, so every instance draws its row from one generator.
	 */
	private static Random random = new Random();

	/** 弹幕所在行的纵坐标 */
	public int posY;
	private int screenWidth;
	private OnRollEndListener onRollEndListener;

	public BarrageView(Context context) {
		super(context);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		// The result lies in 0 to half the screen height minus one. On a 1920 px screen that is
		// 0–959. Math.max avoids nextInt(0), which throws when the height is below 2.
		posY = random.nextInt(Math.max(1, screenHeight / 2));
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		setSingleLine(true);
		// The row offset is applied once here, so it stays fixed for the view's life.
		setTranslationY(posY);
	}

	public void setTextContent(String text) {
		setText(text);
	}

	public void setOnRollEndListener(OnRollEndListener listener) {
		onRollEndListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The offsets are relative to the view's own position. On a 1080 px screen it starts 1080
		// px right and ends 1080 px left. The animation is rebuilt and restarted on every attach.
		TranslateAnimation anim = new TranslateAnimation(screenWidth, -screenWidth, 0, 0);
		anim.setDuration(ROLL_TIME);
		anim.setInterpolator(new LinearInterpolator());
		// Keeps the final offset after the animation ends, so the text stays off screen until
		// removal.
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// onAnimationEnd is called during the parent's drawing, so removal is posted to
				// run after that pass.
				post(new Runnable() {
					@Override
					public void run() {
						ViewGroup parent = (ViewGroup) getParent();
						// The parent is null if the view was already detached, and removal is then
						// skipped.
						if (parent != null) {
							parent.removeView(BarrageView.this);
						}
						// Called after removal, so the listener sees the view already gone.
						if (onRollEndListener != null) {
							onRollEndListener.onRollEnd();
						}
					}
				});
			}
		});
		startAnimation(anim);
	}

	public static interface OnRollEndListener {
		void onRollEnd();
	}
}
