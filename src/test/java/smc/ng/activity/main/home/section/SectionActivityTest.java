/*
 * Robolectric tests of SectionActivity opened on a parent section. The sub-section tabs come from
 * the server, and the lists of both sub-sections are shown. Tapping an item starts
 * VideoPlayerActivity with the item id and the id of the sub-section it is in. open() builds the
 * activity from an Intent and settles the stub servers, so each test starts with its content
 * loaded. The screen is also checked after recreation.
 */
package smc.ng.activity.main.home.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import smc.ng.Screen;
import smc.ng.StartApplication;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.fristvideo.R;
import smc.ng.stub.StubServers;

/** SectionActivity opened from an Intent with a parent section: its sub-tabs, their lists, an item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class SectionActivityTest {

	/** Opens the parent section 3305 (电视剧, 纪录片). */
	private static ActivityController<SectionActivity> open() {
		// The PARENT flag marks 3305 as a section with sub-sections, which is why sub-tabs are
		// expected.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SectionActivity.class)
				.putExtra(SectionActivity.SECTION_ID, 3305).putExtra(SectionActivity.PARENT, true);
		ActivityController<SectionActivity> screen = Robolectric.buildActivity(SectionActivity.class, intent).setup();
		StubServers.settle();
		return screen;
	}

	@Test
	public void subTabsAndListsFromTheServerOpenAnItem() {
		SectionActivity activity = open().get();

		assertEquals("[电视剧, 纪录片]", Screen.texts(activity.findViewById(R.id.indicator)).toString());
		View decor = activity.getWindow().getDecorView();
		List<String> texts = Screen.texts(decor);
		// Items from both sub-sections must be on screen, not only the first tab's.
		assertTrue(texts.toString(), texts.contains("山海情 第3集") && texts.contains("航拍中国"));

		Screen.click(Screen.find(decor, "山海情 第2集"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(5002, next.getIntExtra("videoId", 0));
		// The started intent carries the sub-section id 330501, not the parent id 3305 the screen
		// was opened with.
		assertEquals(330501, next.getIntExtra("sectionId", 0));
	}

	@Test
	public void recreatedScreenStillShowsTheLists() {
		ActivityController<SectionActivity> screen = open();
		// The recreated instance must load its lists again from the same Intent.
		screen.recreate();
		StubServers.settle();
		List<String> texts = Screen.texts(screen.get().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("山海情 第3集") && texts.contains("航拍中国"));
	}
}
