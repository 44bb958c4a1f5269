/*
 * Reports whether the device has an available active network, using Android's ConnectivityManager
 * through the application context, behind a lazily created shared instance.
 */
package smc.ng.data.downloader.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ng.custom.util.debug.QLLog;

import smc.ng.AndroidFactory;

public class NetworkAccessState {

	private static final String TAG = NetworkAccessState.class.getSimpleName();

	private static NetworkAccessState access = null;

	public static NetworkAccessState getInstance() {
		if (null == access) {
			access = new NetworkAccessState();
		}
		return access;
	}

	public boolean isNetWorkValid() {
		boolean netSataus = false;
		ConnectivityManager conManager = (ConnectivityManager) AndroidFactory.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);

		// When there is no active network this is null, which counts as unavailable.
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			netSataus = networkInfo.isAvailable();
		}
		QLLog.i(TAG, netSataus ? "当前网络可用" : "当前网络不可用");

		return netSataus;
	}
}
