/*
 * A refreshing scroll view that gives up interception while the touch concerns one of its
 * registered views. A ViewFlow entry is judged only by its isScroll() state. Any other view is
 * judged by whether the raw touch point lies inside its screen rectangle. The first match makes
 * onInterceptTouchEvent return false; with no match, the parent's interception logic runs.
 */
package com.ng.custom.view.gesture;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ng.custom.view.scrollview.RefreshScrollView;
import com.ng.custom.view.viewflow.ViewFlow;

import java.util.ArrayList;

public class GestureScrollView extends RefreshScrollView {

    private ArrayList<View> views = new ArrayList<View>();

    public GestureScrollView(Context context) {
        super(context);
    }

    public GestureScrollView(Context context, AttributeSet attrs) {
        // Passes defStyle 0 straight to the parent, which gives the same result as chaining to the
        // three-argument constructor.
        super(context, attrs, 0);
    }

    public GestureScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 添加手势触摸对象
     *
     * @param view
     */
    public void addGesturesView(View view) {
        if (!this.views.contains(view)) {
            this.views.add(view);
        }
    }

    /**
     * 移除手势触摸对象
     *
     * @param view
     */
    public void removeGesturesView(View view) {
        this.views.remove(view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        int x = 0;
        int y = 0;
        int[] location = new int[2];

        boolean result = false;

        for (View view : views) {
            // For a ViewFlow the touch position is not checked. A false isScroll() skips it, and a
            // true one blocks interception even for touches outside it.
            if (view instanceof ViewFlow) {
                ViewFlow viewFlow = (ViewFlow) view;
                if (!viewFlow.isScroll())
                    continue;
            } else {
                view.getLocationOnScreen(location);

                x = location[0];
                y = location[1];

                Rect rect = new Rect(x, y, x + view.getWidth(), y + view.getHeight());
                if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY()))
                    continue;
            }
            // Reached only on a match, while result is still false.
            return result;
        }

        result = super.onInterceptTouchEvent(ev);

        return result;
    }
}
