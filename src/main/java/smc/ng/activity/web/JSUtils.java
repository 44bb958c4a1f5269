/*
 * Bridges page script to playback: the page calls play with section, content and content-type ids,
 * and the call is forwarded to PlayerManager with the context given at construction.
 */
package smc.ng.activity.web;

import android.content.Context;
import android.webkit.JavascriptInterface;

import smc.ng.data.manager.PlayerManager;

/**
 * JavaScript与Android交互工具类
 */
public class JSUtils {

	private Context context;
	
	public JSUtils(Context context) {
		this.context = context;
	}
	
	@JavascriptInterface
	public void play(int sectionId, int contentId, int contentType) {
		PlayerManager.play(context, contentType, sectionId, contentId);
	}
}
