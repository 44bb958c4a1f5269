/*
 * Robolectric tests of SearchActivity against the stub servers. open builds the screen and settles
 * so that the first replies, including the hot words, have arrived. search types a keyword, taps
 * the search button and settles. The tests check the order of the hot words, that results match
 * the keyword, and that a result opens the player with its videoId. They also check that a hot
 * word runs its own search, that an empty result shows a message, and that leaving before a reply
 * arrives throws nothing.
 */
package smc.ng.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import smc.ng.Screen;
import smc.ng.StartApplication;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.fristvideo.R;
import smc.ng.stub.StubServers;

/** Search (opened by the 首页 search button, see MediaSelfFragmentTest): hot words, results, opening one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class SearchActivityTest {

	private SearchActivity open() {
		// setup() runs the activity through create, start and resume before the stub replies are
		// settled.
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		StubServers.settle();
		return activity;
	}

	private static void search(SearchActivity activity, String keyword) {
		((EditText) activity.findViewById(R.id.input_box)).setText(keyword);
		activity.findViewById(R.id.btn_search).performClick();
		StubServers.settle();
	}

	@Test
	public void keywordFindsContentsThatOpenThePlayer() {
		SearchActivity activity = open();
		View decor = activity.getWindow().getDecorView();
		// hot words: the most played contents
		List<String> hot = Screen.texts(activity.findViewById(R.id.hot_word_list));
		// Only the first hot word is pinned; later ones are not checked.
		assertEquals("山海情", hot.get(0));

		search(activity, "山海情");
		List<String> results = Screen.texts(activity.findViewById(R.id.result_panel));
		// Passing results.toString() as the message shows the whole list if the check fails.
		assertTrue(results.toString(), results.contains("山海情 第1集") && results.contains("山海情 第3集"));
		assertFalse(results.contains("航拍中国"));

		// The result is found by its text anywhere under the decor view, and clicking it must
		// start the player for video 5002.
		Screen.click(Screen.find(decor, "山海情 第2集"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(5002, next.getIntExtra("videoId", 0));
	}

	@Test
	public void hotWordSearchesItAndNothingFoundSaysSo() {
		SearchActivity activity = open();
		// Clicking a hot word runs a search by itself, so settle is enough to bring its results.
		Screen.click(Screen.find(activity.findViewById(R.id.hot_word_list), "航拍中国"));
		StubServers.settle();
		assertTrue(Screen.texts(activity.findViewById(R.id.result_panel)).contains("航拍中国"));

		search(activity, "没有这个节目");
		assertTrue(Screen.texts(activity.findViewById(R.id.result_panel)).contains("没有找到“没有这个节目”相关的内容"));
	}

	@Test
	public void leavingBeforeAnEmptyResultArrives() {
		// No assertions: the test passes if destroying the screen before the empty reply is
		// delivered throws nothing. The click comes before destroy, and settle comes after it.
		ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
		StubServers.settle();
		((EditText) screen.get().findViewById(R.id.input_box)).setText("没有这个节目");
		screen.get().findViewById(R.id.btn_search).performClick();
		screen.pause().stop().destroy();
		StubServers.settle();
	}
}
