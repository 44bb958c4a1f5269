/*
 * Pull-to-refresh header whose visible height is set by the caller. It shows an arrow, a progress
 * bar and a hint text for three states. The inflated content sits in a container whose layout
 * height starts at zero, and setVisiableHeight and getVisiableHeight write and read that height.
 * setState swaps arrow and progress bar, flips the arrow when entering or leaving the ready state,
 * and sets the hint text. It remembers the last state, so a call that repeats the current state
 * does nothing.
 */
package com.ng.custom.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import smc.ng.fristvideo.R;

/**
 * 下拉刷新的头部：可见高度随下拉变化，三种状态：0 下拉、1 松开可刷新、2 刷新中
 */
public class QLXListViewHeader extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private static final int ROTATE_ANIM_DURATION = 180;

	private LinearLayout mContainer;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private int mState = STATE_NORMAL;

	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	public QLXListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public QLXListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 初始高度为 0
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		// Inflating with a null root keeps no layout params from the XML root, so the zero-height
		// params passed to addView decide the container's size.
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ql_xlistview_header, null);
		addView(mContainer, lp);
		// Bottom gravity keeps the container against the lower edge of this view.
		setGravity(Gravity.BOTTOM);

		mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		// Fill-after keeps the arrow turned once the animation ends; without it the arrow would
		// snap back to pointing down.
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
	}

	public void setState(int state) {
		// Repeating the current state would restart the arrow animation, so it returns early.
		if (state == mState) {
			return;
		}

		if (state == STATE_REFRESHING) { // 显示进度
			// Clearing the fill-after rotation means the arrow is upright again when it reappears
			// after refreshing.
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else { // 显示箭头
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case STATE_NORMAL:
			// Only a move back from ready animates the arrow down; coming from refreshing just
			// drops any leftover rotation.
			if (mState == STATE_READY) {
				mArrowImageView.startAnimation(mRotateDownAnim);
			}
			if (mState == STATE_REFRESHING) {
				mArrowImageView.clearAnimation();
			}
			mHintTextView.setText(R.string.ql_xlistview_header_hint_normal);
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mRotateUpAnim);
				mHintTextView.setText(R.string.ql_xlistview_header_hint_ready);
			}
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.ql_xlistview_header_hint_loading);
			break;
		default:
		}

		mState = state;
	}

	public void setVisiableHeight(int height) {
		// Clamping matters because a negative layout height would be read as a layout constant;
		// -1, for example, is MATCH_PARENT.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the requested layout height, not the measured one, so it reflects the last
		// setVisiableHeight value at once.
		return mContainer.getLayoutParams().height;
	}
}
