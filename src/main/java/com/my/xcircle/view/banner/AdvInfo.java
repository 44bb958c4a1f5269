/*
 * Wraps one drawable resource id for a banner page, read back through getIconResId.
 */
package com.my.xcircle.view.banner;

/** 轮播图 */
public class AdvInfo {

	private int iconResId;

	public AdvInfo(int iconResId) {
		this.iconResId = iconResId;
	}

	public int getIconResId() {
		return iconResId;
	}
}
