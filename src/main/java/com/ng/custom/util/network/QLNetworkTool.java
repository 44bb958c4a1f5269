/*
 * Reads the active network from ConnectivityManager; a missing service, no active network, or a
 * network that is not connected all count as no connection.
 */
package com.ng.custom.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class QLNetworkTool {

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 当前网络名称：wifi、移动网络的子类型名（如 LTE），无网络时为 none
	 */
	public static String getNetworkName(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Networks other than Wi-Fi report their subtype name, falling back to the type name when
		// the subtype is null or empty.
		String name = info.getSubtypeName();
		return name == null || name.length() == 0 ? info.getTypeName() : name;
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
