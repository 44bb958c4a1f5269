/*
 * Reports whether the device has a connected network, and finds a local IPv4 address to send with
 * a payment. The two methods are independent and need no call order.
 */
package smc.ng.fristvideo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 网络状态与本机ip
 */
public class NetWorkUtils {
	private Context context;

	public NetWorkUtils(Context context) {
		this.context = context;
	}

	/** 网络是否可用 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as offline.
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, also counts as offline.
		return info != null && info.isConnected();
	}

	/** 本机ip地址(支付时提交) */
	public String getLocalHostIp() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// Interfaces and their addresses are walked in the order the system lists them. The
			// first non-loopback IPv4 address wins, so IPv6 addresses are skipped.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This fallback is returned when no interface has such an address or when the lookup
		// throws.
		return "127.0.0.1";
	}
}
