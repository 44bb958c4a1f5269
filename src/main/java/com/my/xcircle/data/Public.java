/*
 * Static state shared by any class that reads it (login flag, login type, current account, a
 * top-hide flag), plus helpers that return the display size in pixels.
 */
package com.my.xcircle.data;

import android.content.Context;

public class Public {
	public static Boolean isTopHide = false;
	/**
	 * Reads heightPixels from the context's resource display metrics.
	 */
	public static int screenHeight(Context context){
        return context.getResources().getDisplayMetrics().heightPixels;
    }
    public static int screenWidth(Context context){
        return context.getResources().getDisplayMetrics().widthPixels;
    }
    
    
    public static Boolean hadLogin = false;
    public static String loginType = "ttyy";
    public static String curAccont = "";
}
