/*
 * Extends a ScrollView so that dragging down while scrolled to the very top grows an attached
 * QLXListViewHeader by the finger's downward movement, switching it to state 1 once it is 200 or
 * taller. On release, the header height picks a recovery mode. At 250 or less, it shrinks straight
 * to zero. Above that, it shrinks to 250, switches to state 2, holds for remainTime, then shrinks
 * to zero, resets to state 0 and calls the listener. Each shrink step is a Runnable reposted on
 * the header every RECOVER_RATE milliseconds.
 */
package com.ng.custom.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.ng.custom.view.listview.QLXListViewHeader;

public class RefreshScrollView extends ScrollView {

	public static final int RECOVER_RATE = 30;
	/**
	 * A value of -1 means no pull is being tracked; the first move event at the top only records a
	 * position and grows nothing.
	 */
	private float oldY = -1;
	private QLXListViewHeader refreshView;
	private OnRefreshListener onRefreshListener;
	private int recoverTime = 1000;
	private int remainTime = 500;
	private float speed;
	/**
	 * Written on release and then advanced by the recovery Runnable, which branches on RECOVER,
	 * RECOVER1 and RECOVER2.
	 */
	private STATE state;

	public RefreshScrollView(Context context) {
		super(context);
	}

	public RefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RefreshScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// With no header set, the view behaves as a plain ScrollView.
		if (null != refreshView) {
			if (getScrollY() == 0 && ev.getAction() == MotionEvent.ACTION_MOVE) {

				if (oldY != -1 & oldY < ev.getY()) {
					refreshView.setVisiableHeight(refreshView.getHeight() + (int) (ev.getY() - oldY));
					if (refreshView.getVisiableHeight() >= 200) {
						refreshView.setState(1);
					}
				}
				oldY = ev.getY();

			} else if (oldY != -1 && ev.getAction() == MotionEvent.ACTION_UP) {
				// A short pull of 250 or less closes at once; a longer one goes through the
				// refreshing pause.
				if (refreshView.getVisiableHeight() <= 250) {
					state = STATE.RECOVER;
				} else {
					state = STATE.RECOVER1;
				}
				// The step size depends on where the finger lifted; the divisor is an integer
				// quotient, so with recoverTime 1000 it is 33, and a release at y 660 shrinks the
				// header by 20 per step.
				speed = (float) ev.getY() / (recoverTime / RECOVER_RATE);
				refreshView.post(reconver);
				// Clearing the marker stops a later up event from starting a second recovery.
				oldY = -1;
			}
		}
		// Events are always passed on, so normal scrolling continues during a pull.
		return super.onTouchEvent(ev);
	}

	public void setRefreshView(QLXListViewHeader refreshView) {
		this.refreshView = refreshView;
	}

	/**
	 * Read only when a pull is released, so a change affects the next recovery.
	 */
	public void setRecoverTime(int recoverTime) {
		this.recoverTime = recoverTime;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	// Shrinks the header step by step; a long pull pauses in the refreshing state before it closes and notifies the listener
	private Runnable	reconver	= new Runnable() {

						@Override
						public void run() {

							if (STATE.RECOVER == state) {
								if (refreshView.getHeight() > 0) {
									refreshView.setVisiableHeight((int) (refreshView.getHeight() - speed));
									refreshView.postDelayed(this, RECOVER_RATE);
								} else {
									refreshView.setVisiableHeight(0);
								}
							} else if (STATE.RECOVER1 == state) {
								refreshView.setVisiableHeight((int) (refreshView.getHeight() - speed));
								if (refreshView.getVisiableHeight() > 250) {
									refreshView.postDelayed(this, RECOVER_RATE);
								} else {
									state = STATE.RECOVER2;
									refreshView.setState(2);
									refreshView.postDelayed(this, remainTime);
								}
							} else if (STATE.RECOVER2 == state) {
								if (refreshView.getHeight() > 0) {
									refreshView.setVisiableHeight((int) (refreshView.getHeight() - speed));
									refreshView.postDelayed(this, RECOVER_RATE);
								} else {
									refreshView.setState(0);
									refreshView.setVisiableHeight(0);
									if (null != onRefreshListener) {
										onRefreshListener.refresh();
									}
								}
							}
						}
					};

	public interface OnRefreshListener {

		public void refresh();
	}

	/**
	 * The recovery Runnable branches only on RECOVER, RECOVER1 and RECOVER2.
	 */
	private enum STATE {

		INITIAL, SCROLL, RECOVER, RECOVER1, RECOVER2
	}
}
