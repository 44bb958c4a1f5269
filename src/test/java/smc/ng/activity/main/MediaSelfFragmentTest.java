/*
 * Robolectric tests of the 首页 tab. The column tabs come from the server, with two columns added by
 * the client. Each test opens an item or its creator from a column page, or edits the columns in
 * the tab panel. Column 3 pages through section.SectionFragment and column 2 through
 * section.ContentFragment. Each pager change or recreation is followed by StubServers.settle, so
 * the page's requests complete before views are read. The tab panel is driven with synthetic
 * touches, and its slide animation is run out on the main looper.
 */
package smc.ng.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import smc.ng.Screen;
import smc.ng.StartApplication;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.player.ImgTxtPlayerActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.search.SearchActivity;
import smc.ng.fristvideo.R;
import smc.ng.stub.StubServers;

/** 首页 (MediaSelfFragment): column tabs from the server, their pages, opening an item or its creator, the tab panel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class MediaSelfFragmentTest {

	/**
	 * Column titles in the order the indicator shows them.
	 */
	private static List<String> columns(MainActivity activity) {
		return Screen.texts(activity.findViewById(R.id.indicator));
	}

	@Test
	public void recreatedOnLifeStillShowsTheColumns() {
		ActivityController<MainActivity> main = MainTabs.start();
		((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(3); // 生活: section.SectionFragment
		StubServers.settle();
		// Recreating while on the fourth column checks that both the column list and that column's
		// content are restored.
		main.recreate();
		StubServers.settle();
		assertEquals("[订阅, 最新, 图文, 生活]", columns(main.get()).toString());
		assertTrue(Screen.texts(main.get().getWindow().getDecorView()).contains("街头小吃合集"));
	}

	@Test
	public void columnsFromTheServerAndAnItemOpensThePlayer() {
		MainActivity activity = MainTabs.start().get();
		List<String> columns = columns(activity);
		// 订阅 and 生活 from the server (音乐 is not recommended), 最新 and 图文 added by the client
		assertEquals("[订阅, 最新, 图文, 生活]", columns.toString());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(3);
		StubServers.settle();
		View decor = activity.getWindow().getDecorView();
		// Tapping the item title opens the player with that item's id.
		Screen.click(Screen.find(decor, "十分钟红烧肉"));

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(6001, next.getIntExtra("videoId", 0));

		// the creator's name on the card opens their page
		View card = Screen.find(decor, "十分钟红烧肉");
		while (!(card.getParent() instanceof RecyclerView)) card = (View) card.getParent();
		// The search stays inside this one card, so another card's creator name cannot be the one
		// clicked.
		Screen.click(Screen.find(card, "美食小当家"));
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaSelfHomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2001, next.getIntExtra("media_self_id", 0));
	}

	@Test
	public void imgTxtColumnListsPostsThatOpenTheirScreen() {
		MainActivity activity = MainTabs.start().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(2); // 图文: section.ContentFragment
		StubServers.settle();
		View decor = activity.getWindow().getDecorView();
		Screen.click(Screen.find(decor, "苍山脚下的日出"));

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImgTxtPlayerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(6004, next.getIntExtra("videoId", 0));
	}

	@Test
	public void removedColumnStaysRemovedAfterARestart() {
		MainActivity activity = MainTabs.start().get();
		View panel = activity.findViewById(R.id.tab_panel);
		activity.findViewById(R.id.btn_add_tab).performClick();
		// The panel slides in; its visibility is checked only after the animation has run.
		finishAnimations(panel);
		assertEquals(View.VISIBLE, panel.getVisibility());

		// Enters edit mode, in which tapping a selected column removes it.
		activity.findViewById(R.id.tab_btn_editor).performClick();
		AdapterView<?> selected = (AdapterView<?>) activity.findViewById(R.id.tab_selected_list);
		tap(selected.getChildAt(3)); // 生活 (the first three are fixed)
		// Closing the panel applies the edit to the main tabs.
		activity.findViewById(R.id.btn_add_tab).performClick();
		finishAnimations(panel);
		assertFalse(columns(activity).contains("生活"));

		// A freshly started activity rereads the saved column list, which shows that the removal
		// was stored.
		MainActivity again = MainTabs.start().get();
		assertEquals("[订阅, 最新, 图文]", columns(again).toString());
	}

	@Test
	public void searchButtonOpensSearch() {
		MainActivity activity = MainTabs.start().get();
		activity.findViewById(R.id.btn_search).performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
	}

	/** A finger's tap on a grid item (the drag grid reads touches, not item clicks). */
	private static void tap(View item) {
		// The grid handles the touches, so the event goes to the item's parent at the item's
		// center in the grid's coordinates.
		View grid = (View) item.getParent();
		float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart form a plain tap, not a drag.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Lets the panel's slide animation run to its end. */
	private static void finishAnimations(View panel) {
		// Advances the main looper in 100 ms steps, at most 20 times (2 s), and stops early once
		// the panel has no animation or it has ended.
		for (int i = 0; i < 20 && panel.getAnimation() != null && !panel.getAnimation().hasEnded(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			// A view animation moves forward only as the view is drawn, so a redraw is requested
			// each step.
			panel.invalidate();
		}
		// Requests the panel change may have triggered are settled after the animation.
		StubServers.settle();
	}
}
