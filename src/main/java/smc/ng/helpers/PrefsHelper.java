/*
 * Keeps three player settings in a private preferences file: the chosen quality, auto-play on
 * Wi-Fi, and a reminder before playing off Wi-Fi. Each getter returns a default until a value has
 * been saved.
 */
package smc.ng.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 播放器的用户设置
 */
public class PrefsHelper {

	private static final String PREFS_NAME = "player_prefs";
	private static final String KEY_QUALITY = "quality";                         // 清晰度
	private static final String KEY_WIFI_AUTO_PLAY = "wifi_auto_play";           // wifi下自动播放
	private static final String KEY_NO_WIFI_PLAY_REMIND = "no_wifi_play_remind"; // 非wifi播放提醒

	private SharedPreferences prefs;

	public PrefsHelper(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 用户选择的清晰度，默认高清
	 */
	public String getQualityAsString() {
		return prefs.getString(KEY_QUALITY, "高清");
	}

	public boolean isWifiAutoPlay() {
		// Both boolean settings default to true, so a fresh install auto-plays on Wi-Fi and
		// reminds before playing off Wi-Fi.
		return prefs.getBoolean(KEY_WIFI_AUTO_PLAY, true);
	}

	public void setWifiAutoPlay(boolean wifiAutoPlay) {
		// apply returns at once and writes in the background, and a read right after it already
		// sees the new value.
		prefs.edit().putBoolean(KEY_WIFI_AUTO_PLAY, wifiAutoPlay).apply();
	}

	public boolean isNoWifiPlayRemind() {
		return prefs.getBoolean(KEY_NO_WIFI_PLAY_REMIND, true);
	}

	public void setNoWifiPlayRemind(boolean noWifiPlayRemind) {
		prefs.edit().putBoolean(KEY_NO_WIFI_PLAY_REMIND, noWifiPlayRemind).apply();
	}
}
