/*
 * ScrollView subclass that adds no behaviour: its three constructors forward to ScrollView
 * unchanged.
 */
package com.ng.custom.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class QLScrollView extends ScrollView {

	public QLScrollView(Context context) {
		super(context);
	}

	public QLScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QLScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
