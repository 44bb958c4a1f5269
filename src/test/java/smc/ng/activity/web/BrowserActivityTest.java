/*
 * One Robolectric test for BrowserActivity: it takes the object registered on the WebView under
 * the name SmcAndroid, calls its play method as page script would, and checks that the player
 * screen is started with matching extras.
 */
package smc.ng.activity.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.fristvideo.R;

/** The built-in browser: the page's SmcAndroid.play(...) opens the player. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

	@Test
	public void pageScriptPlaysThroughTheBridge() {
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.web_view);
		JSUtils bridge = (JSUtils) shadowOf(web).getJavascriptInterface("SmcAndroid");

		// Of play's three arguments the second becomes the videoId extra (5001) and the third the
		// videoType extra (111); the first, 33, is not checked here.
		bridge.play(33, 5001, 111);
		Intent player = shadowOf(browser).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(5001, player.getIntExtra("videoId", 0));
		assertEquals(111, player.getIntExtra("videoType", 0));
	}
}
