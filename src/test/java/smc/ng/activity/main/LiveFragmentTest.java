/*
 * Robolectric tests of the 精选 tab. They check that the channel tabs and lists come from the portal
 * and survive recreation. They also check that tapping a channel or the banner starts
 * VideoPlayerActivity with that item's type and id. MainTabs starts the main screen and switches
 * tabs, and Screen collects or finds views by their text.
 */
package smc.ng.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ng.custom.view.viewflow.ViewFlow;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import smc.ng.Screen;
import smc.ng.StartApplication;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.fristvideo.R;
import smc.ng.stub.StubServers;

/** 精选 (LiveFragment): channel tabs from the portal, the banner and the channel list open live playback. */
@RunWith(RobolectricTestRunner.class)
// a phone-sized screen, on which the banner header leaves room for the first channels
@Config(application = StartApplication.class, qualifiers = "w360dp-h800dp")
public class LiveFragmentTest {

	@Test
	public void channelsFromThePortalAndAChannelPlaysLive() {
		MainActivity activity = MainTabs.start().get();
		View decor = MainTabs.tap(activity, "精选");

		List<String> tabs = Screen.texts(activity.findViewById(R.id.indicator));
		// The tab order from the portal is part of the expectation.
		assertEquals("[央视, 卫视, 广播]", tabs.toString());
		List<String> texts = Screen.texts(decor);
		// The full text list is the failure message, so a miss shows what was on screen.
		assertTrue(texts.toString(), texts.contains("CCTV-13 新闻") && texts.contains("热门直播"));

		Screen.click(Screen.find(decor, "CCTV-13 新闻"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
		// The type and id must match what the stub data lists for this channel.
		assertEquals(4, next.getIntExtra("videoType", 0));
		assertEquals(4002, next.getIntExtra("videoId", 0));
	}

	@Test
	public void recreatedStillShowsTheChannels() {
		ActivityController<MainActivity> main = MainTabs.start();
		MainTabs.tap(main.get(), "精选");
		// Recreation is followed by a settle, so reloads triggered by the new instance finish
		// before the texts are read.
		main.recreate();
		StubServers.settle();
		List<String> texts = Screen.texts(main.get().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("湖南卫视") && texts.contains("热门直播"));
	}

	@Test
	public void bannerTapPlaysTheBannerShown() {
		MainActivity activity = MainTabs.start().get();
		MainTabs.tap(activity, "精选");
		TextView programName = (TextView) activity.findViewById(R.id.program_name);
		// The banner header is taken as the program name's parent, which is also the view the tap
		// goes to.
		View header = (View) programName.getParent();
		assertEquals("CCTV-1 综合", programName.getText().toString());

		// the banner moves on to its second picture
		((ViewFlow) header.findViewById(R.id.viewflow)).setSelection(1);
		StubServers.settle();
		// Moving the banner to index 1 must update the caption as well.
		assertEquals("湖南卫视", programName.getText().toString());

		// The tap plays the banner now shown, so the id follows the selection at index 1 (4003)
		// and not the first banner.
		header.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(4003, next.getIntExtra("videoId", 0));
	}
}
