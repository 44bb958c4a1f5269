/*
 * A grid that lets the user long-press an item, drag a translucent copy of it and reorder items by
 * hovering over a target cell. A press schedules a delayed GESTURES_DOWN message. When that
 * message fires, the pressed child is hidden and its drawing cache is shown in a WindowManager
 * overlay that follows later moves. Hovering over one cell schedules GESTURES_STAY, which runs
 * anims() if the finger is still over that cell; anims() slides the cells between origin and
 * target and reports the move through OnSortChangeListener. On release the overlay is removed, or,
 * during an animation, left for the animation end to remove.
 */
package com.ng.custom.view.gridview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.ng.custom.view.animation.AnimationAdapter;

public class DragGridView extends QLGridView {

	/**
	 * Handler message codes: GESTURES_DOWN starts a drag after a delay, and GESTURES_STAY triggers
	 * a reorder after hovering.
	 */
	private final int GESTURES_DOWN = 1;
	private final int GESTURES_STAY = 2;
	
	/**
	 * Delays in milliseconds. In immediately mode a press shorter than DURATION_DELETE is a click.
	 * DURATION_DOWN is the normal long-press delay. DURATION_STAY is both the hover delay and the
	 * press delay in immediately mode.
	 */
	private final int DURATION_DELETE = 150;
	private final int DURATION_DOWN = 1000;
	private final int DURATION_STAY = 150;
	
	/**
	 * fromPostion is the dragged item's current slot and toPosition the slot an animation moves it
	 * to; after each animation fromPostion takes toPosition's value.
	 */
	private int toPosition;
	private int fromPostion;
	/**
	 * Cell under the finger at the latest move, or -1 after release; a GESTURES_STAY message acts
	 * only if its arg1 still matches this value.
	 */
	private int stay;
	private boolean draging;
	
	/**
	 * True from the start of a reorder until the layout after it completes; while true, presses
	 * and hover triggers are ignored.
	 */
	private boolean mAniming;
	/**
	 * When true, a drag starts after DURATION_STAY instead of DURATION_DOWN, and clicks are timed
	 * against pressStart.
	 */
	private boolean immediately;
	
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowLayoutParams;
	/**
	 * Top of the window's visible frame, subtracted from screen y when the overlay is placed; it
	 * stays 0 until the first layout that gives the grid a size.
	 */
	private int statusBarHeight;
	
	private ImageView dragViewImg;
	private PointF oldPoint;
	/**
	 * Touch point relative to the dragged cell's top-left corner, which keeps the overlay's grip
	 * constant; e.g. a press at raw (250, 640) on a cell at (200, 600) gives (50, 40).
	 */
	private PointF offset;
	
	private Handler handler;
	
	private long pressStart;
	
	/**
	 * Positions that can be neither picked up nor used as hover targets; null means there are
	 * none.
	 */
	private int[] fixedPostions;
	
	private AdapterView.OnItemClickListener onItemClickListener;
	
	private OnSortChangeListener onSortChangeListener;
	
	private OnDragStatusChangeListener onDragStatusChangeListener;

	public DragGridView(Context context) {
		super(context);
		init();
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@SuppressLint("HandlerLeak")
	private void init() {
		this.mWindowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		this.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Runs once, after the first layout that gives the grid a size, and then
				// unregisters itself.
				if (DragGridView.this.getWidth() > 0 || DragGridView.this.getHeight() > 0) {
					DragGridView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					
					// The context is cast to Activity, so the grid must be created with an
					// Activity context.
					Rect rect = new Rect();
					
					((Activity) DragGridView.this.getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
					
					DragGridView.this.statusBarHeight = rect.top;
				}
			}
		});
		this.oldPoint = new PointF();
		this.offset = new PointF();
		// 延迟消息：长按开始拖动 / 停留在某项上触发排序动画
		this.handler = new Handler() {
			
			// State shared between GESTURES_DOWN handling and its deferred layout callback, which
			// reuses dragView and location.
			private MotionEvent event;
			private View dragView;
			private int[] location = new int[2];
			private Rect rect;
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {					
					case GESTURES_STAY:
						if (!DragGridView.this.mAniming) {
							// Acts only if the finger is still over the cell named in the message
							// and that cell is not the dragged item's own slot, so stale hover
							// messages do nothing.
							if (msg.arg1 == DragGridView.this.stay && DragGridView.this.stay != DragGridView.this.fromPostion) {
								DragGridView.this.mAniming = true;
								DragGridView.this.toPosition = msg.arg1;
								DragGridView.this.anims();
							}
						}
						break;
					case GESTURES_DOWN:
						this.event = (MotionEvent) msg.obj;
						if (event.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_MOVE == event.getAction()) {
							DragGridView.this.fromPostion = DragGridView.this.pointToPosition(msg.arg1, msg.arg2);
							if (-1 != DragGridView.this.fromPostion) {
								this.dragView = DragGridView.this.getChildAt(DragGridView.this.fromPostion);
								if (null != this.dragView) {
									this.dragView.getLocationOnScreen(location);
									this.rect = new Rect(this.location[0], this.location[1], this.location[0]
											+ this.dragView.getWidth(), this.location[1] + this.dragView.getHeight());
									// A drag starts only if the stored press point lies inside the
									// child's screen rectangle.
									if (this.rect.contains((int) this.event.getRawX(), (int) this.event.getRawY())) {
										
										DragGridView.this.offset.x = this.event.getRawX() - this.location[0];
										DragGridView.this.offset.y = this.event.getRawY() - this.location[1];
										
										if (DragGridView.this.onDragStatusChangeListener != null) {
											// The break below skips the immediate path. The
											// deferred callback fetches the child again and reuses
											// the location measured before the listener's change.
											if (DragGridView.this.onDragStatusChangeListener.change(DragGridView.this.getAdapter(), true)) {
												// 监听方改变了布局，等布局完成后再创建拖动图像
												DragGridView.this.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
													
													@SuppressWarnings("deprecation")
													@Override
													public void onGlobalLayout() {
														if (DragGridView.this.getHeight() > 0) {
															DragGridView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
															
															DragGridView.this.draging = true;
															
															dragView = DragGridView.this.getChildAt(DragGridView.this.fromPostion);
															dragView.setVisibility(View.INVISIBLE);

															if (!dragView.isDrawingCacheEnabled()) {
																dragView.setDrawingCacheEnabled(true);
															}

															DragGridView.this.createDragImage(dragView.getDrawingCache(), location[0], location[1]);
														}
													}
												});
												break;
											}
										}
										
										// Immediate path: mark the drag active, hide the real cell
										// so only the overlay shows, and build the overlay from
										// the cell's drawing cache at its screen position.
										DragGridView.this.draging = true;
										this.dragView.setVisibility(View.INVISIBLE);

										if (!this.dragView.isDrawingCacheEnabled()) {
											this.dragView.setDrawingCacheEnabled(true);
										}

										DragGridView.this.createDragImage(this.dragView.getDrawingCache(), location[0], location[1]);
									}
								}
							}
						}
						break;
				}
			}
		};
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// A press on a real, non-fixed cell while no animation runs schedules the drag
				// start. MotionEvent.obtain keeps a copy because the framework recycles the event
				// passed in.
				int position = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (-1 != position && !this.isFixedPostions(position) && !this.mAniming) {
					if (this.immediately) {
						this.pressStart = System.currentTimeMillis();
						this.handler.sendMessageDelayed(this.handler.obtainMessage(GESTURES_DOWN, (int) ev.getX(), (int) ev.getY(), MotionEvent.obtain(ev)), DURATION_STAY);
					} else {
						this.handler.sendMessageDelayed(this.handler.obtainMessage(GESTURES_DOWN, (int) ev.getX(), (int) ev.getY(), MotionEvent.obtain(ev)), DURATION_DOWN);
					}
				}

				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Captured before draging is cleared so the click check below can tell a drop from
				// a tap.
				boolean dropped = this.draging;
				this.stay = -1;
				// Cancels any pending drag start and hover trigger, so a press released before its
				// delay never becomes a drag.
				this.handler.removeMessages(GESTURES_STAY);
				this.handler.removeMessages(GESTURES_DOWN);
				if (this.draging) {
					this.draging = false;
					
					// During an animation the overlay is moved, fully opaque, onto the target cell
					// and left there; the animation-end callback removes it once draging is false.
					if (this.mAniming) {
						int[] ltp = new int[2];
						this.getChildAt(this.toPosition).getLocationOnScreen(ltp);
						this.mWindowLayoutParams.x = ltp[0];
						this.mWindowLayoutParams.y = ltp[1] - this.statusBarHeight;
						this.mWindowLayoutParams.alpha = 1f;
						
						this.mWindowManager.updateViewLayout(this.dragViewImg, this.mWindowLayoutParams);
					} else {
						// With no animation pending, the overlay is dropped and the original cell
						// shown again.
						this.dragViewImg.setImageDrawable(null);
						this.mWindowManager.removeView(this.dragViewImg);
						
						this.getChildAt(this.fromPostion).setVisibility(View.VISIBLE);
					}
				}

				if (this.onItemClickListener != null && MotionEvent.ACTION_UP == ev.getAction()) {
					if (this.immediately) {
						// In immediately mode a release within DURATION_DELETE of the press is a
						// click; e.g. down at t=1000 and up at t=1120 gives 120 < 150.
						if (DURATION_DELETE > System.currentTimeMillis() - this.pressStart) {
							int p = pointToPosition((int) ev.getX(), (int) ev.getY());
							if (-1 != p) {
								this.onItemClickListener.onItemClick(this, this.getChildAt(p), p, p);
							}
						}
					} else {
						int p = pointToPosition((int) ev.getX(), (int) ev.getY());
						// In normal mode any release that did not end a drag is a click; p is
						// passed as both position and id.
						if (-1 != p && !dropped) {
							this.onItemClickListener.onItemClick(this, this.getChildAt(p), p, p);
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (this.draging) {
					// Moves of 1 pixel or less since the previous event are ignored.
					if (Math.abs(ev.getX() - this.oldPoint.x) > 1 || Math.abs(ev.getY() - this.oldPoint.y) > 1) {

						// The grip offset is kept; e.g. raw (300, 700) with offset (50, 40) and
						// statusBarHeight 60 places the overlay at (250, 600).
						this.mWindowLayoutParams.x = (int) (ev.getRawX() - this.offset.x);
						this.mWindowLayoutParams.y = (int) (ev.getRawY() - this.offset.y) - this.statusBarHeight;
						
						this.mWindowManager.updateViewLayout(this.dragViewImg, this.mWindowLayoutParams);

						this.stay = pointToPosition((int) ev.getX(), (int) ev.getY());
						if (-1 != this.stay && !isFixedPostions(this.stay) && !this.mAniming) {
							// Each qualifying move queues another message, and only those whose
							// cell still equals stay when they fire can act.
							this.handler.sendMessageDelayed(this.handler.obtainMessage(GESTURES_STAY, this.stay, 0), DURATION_STAY);
						}
					}
				}
				break;
			default:
				break;
		}
		// Updated on every event, so the move threshold compares against the previous event of any
		// kind.
		this.oldPoint.x = ev.getX();
		this.oldPoint.y = ev.getY();
		return super.onTouchEvent(ev);
	}

	/**
	 * Called only from a GESTURES_STAY message, which first checks that the target differs from
	 * fromPostion, so at least one cell is animated and anim is set.
	 */
	private void anims() {
		View from, to;
		TranslateAnimation anim = null;
		// Each cell between target and origin shifts one slot toward the origin: from 2 to 5
		// animates 5→4, 4→3, 3→2, and from 5 to 2 animates 2→3, 3→4, 4→5.
		if (this.fromPostion < this.toPosition) {
			for (int i = this.toPosition; i > this.fromPostion; i--) {
				from = this.getChildAt(i);
				to = this.getChildAt(i - 1);
				anim = this.createAnim(from, to);
			}
		} else {
			for (int i = this.toPosition; i < this.fromPostion; i++) {
				from = this.getChildAt(i);
				to = this.getChildAt(i + 1);
				anim = this.createAnim(from, to);
			}
		}
		// Only the last animation gets the listener; all of them start together and last 300 ms.
		anim.setAnimationListener(new AnimationAdapter() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The data move is reported as the slide begins, with the origin and target slots.
				if (null != DragGridView.this.onSortChangeListener) {
					DragGridView.this.onSortChangeListener.change(DragGridView.this.getAdapter(),
							DragGridView.this.fromPostion, DragGridView.this.toPosition);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The dragged item now sits at toPosition, so later hovers are measured from
				// there.
				DragGridView.this.fromPostion = DragGridView.this.toPosition;
				if (null != onSortChangeListener) {
					onSortChangeListener.notifyDataSetChanged(DragGridView.this.getAdapter());

					DragGridView.this.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {

							if (DragGridView.this.getHeight() > 0) {
								DragGridView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);

								// After the adapter refresh, a still-dragged item's new cell is
								// hidden again. If the finger is already up, the overlay left in
								// place by onTouchEvent is removed.
								if (draging) {
									getChildAt(toPosition).setVisibility(View.INVISIBLE);
								} else {
									mWindowManager.removeView(dragViewImg);
								}

								mAniming = false;
							}
						}
					});
				} else {
					// Without a sort listener the data is not changed, and the overlay is removed
					// only if the finger is up.
					if (!draging) {
						mWindowManager.removeView(dragViewImg);
					}
					mAniming = false;
				}
			}
		});
	}

	private TranslateAnimation createAnim(View from, View to) {
		// Moves from by the difference between the two cells' left and top edges, so it ends drawn
		// over to's place; the view's layout position does not change.
		TranslateAnimation anim = new TranslateAnimation(0, to.getLeft() - from.getLeft(), 0, to.getTop() - from.getTop());
		anim.setDuration(300);
		from.startAnimation(anim);
		return anim;
	}
	
	/**
	 * The overlay window sits at the cell's screen position minus statusBarHeight, 55% opaque,
	 * neither focusable nor touchable, so touches keep reaching the grid.
	 */
	private void createDragImage(Bitmap bitmap, int downX, int downY) {
		this.mWindowLayoutParams = new WindowManager.LayoutParams();
		this.mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
		this.mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		this.mWindowLayoutParams.x = downX;
		this.mWindowLayoutParams.y = downY - this.statusBarHeight;
		this.mWindowLayoutParams.alpha = 0.55f;
		this.mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		this.mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		this.mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		this.dragViewImg = new ImageView(getContext());
		this.dragViewImg.setImageBitmap(bitmap);
		this.mWindowManager.addView(this.dragViewImg, this.mWindowLayoutParams);
	}
	
	public void setOnSortChangeListener(OnSortChangeListener listener) {
		this.onSortChangeListener = listener;
	}
	
	public void setOnDragStatusChangeListener(OnDragStatusChangeListener listener) {
		this.onDragStatusChangeListener = listener;
	}
	
	/**
	 * Only stores the listener; onTouchEvent raises clicks itself on release.
	 */
	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}
	
	public void setImmediately(boolean immediately) {
		this.immediately = immediately;
	}
	
	public int getStatusBarHeight() {
		return this.statusBarHeight;
	}
	
	/**
	 * The varargs array is stored as given; a call with no arguments gives an empty array, which
	 * fixes no position.
	 */
	public void setFixedPostions(int ...list) {
		this.fixedPostions = list;
	}
	
	public boolean isFixedPostions(int position) {
		boolean result = false;
		if (this.fixedPostions == null) {
			return result;
		}
		for (int p : this.fixedPostions) {
			if (p == position) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	public static interface OnSortChangeListener {
		
		/**
		 * change is called when a reorder animation starts, and notifyDataSetChanged when it ends.
		 */
		void notifyDataSetChanged(ListAdapter adapter);
		
		void change(ListAdapter adapter, int fromPosition, int toPosition);
		
	}
	
	public static interface OnDragStatusChangeListener {
		
		/**
		 * Called with ondown true when a drag starts. Returning true means the layout changed and
		 * the overlay waits for the next layout.
		 */
		boolean change(ListAdapter adapter, boolean ondown);
		
	}
}
