/*
 * String helpers: appending a name=value pair to an address, and formatting a millisecond duration
 * as a clock time.
 */
package com.ng.custom.util;

import java.util.Locale;

public class QLStringUtils {

	/**
	 * 在地址后追加参数，已有参数时以 & 连接
	 */
	public static String addParamToUrl(String url, String name, Object value) {
		StringBuilder sb = new StringBuilder(url);
		// '?' starts the query when none exists. Otherwise '&' joins it, so "a/b" gives "a/b?n=1"
		// and "a/b?x=2" gives "a/b?x=2&n=1".
		sb.append(url.indexOf('?') < 0 ? '?' : '&');
		// The value is appended through String.valueOf, so null becomes the text "null". Nothing
		// is encoded.
		sb.append(name).append('=').append(value);
		return sb.toString();
	}

	/**
	 * 毫秒转播放时间，不足一小时为 mm:ss，否则 HH:mm:ss
	 */
	public static String generateTime(long millis) {
		// The remainder below one second is dropped. 3725000 ms gives 1 h 2 min 5 s, shown as
		// "01:02:05". 65000 ms gives "01:05".
		long totalSeconds = millis / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			// Locale.US keeps the digits ASCII whatever the device locale is.
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
