package smc.ng.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ng.custom.view.gridview.TableView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import smc.ng.activity.player.data.LiveProgramsData;
import smc.ng.data.Public;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.stub.StubServers;

/** Albums and series (choose an episode, next episode) and live channels (guide by day, reserve a programme). */
@RunWith(RobolectricTestRunner.class)
public class SeriesAndLiveTest {

	@Before
	public void setUp() {
		PlayerScreens.reset();
	}

	@After
	public void tearDown() {
		PlayerScreens.tearDown();
	}

	private static String videoName(VideoPlayerActivity a) {
		return ((TextView) a.findViewById(R.id.video_player_portrait).findViewById(R.id.video_name)).getText().toString();
	}

	/** An album opens on its first episode; a tapped episode plays; next goes on and stops at the last one. */
	@Test
	public void albumEpisodesAndNextEpisode() {
		VideoPlayerActivity a = PlayerScreens.<VideoPlayerActivity> play(115, 0, 5201).get();
		assertEquals("山海情 第1集", videoName(a));
		assertEquals(3, a.getVideoInfo().getSeriesData().getConciseAdapter().getCount());

		TableView episodes = (TableView) a.findViewById(R.id.series_list_concise);
		item(episodes, 1).findViewById(R.id.text).performClick();
		StubServers.settle();
		assertEquals("山海情 第2集", videoName(a));

		View next = a.findViewById(R.id.video_player_landscape).findViewById(R.id.btn_next);
		assertTrue(next.isEnabled());
		next.performClick();
		StubServers.settle();
		assertEquals("山海情 第3集", videoName(a));
		assertEquals(2, a.getVideoInfo().getSeriesData().getPlayingPosition());
		assertFalse(next.isEnabled());
	}

	/** A creator's album (3) plays its media-self video (1); next goes on to its audio (2), with that item's type, and names the album. */
	@Test
	public void mediaSelfAlbumPlaysItsItems() {
		for (Map<String, Object> album : StubServers.table("albums")) {
			if (((Number) album.get("id")).intValue() == 6101) album.put("items", Arrays.asList(6001, 6002));
		}
		VideoPlayerActivity a = PlayerScreens.<VideoPlayerActivity> play(3, 0, 6101).get();
		assertEquals("十分钟红烧肉", videoName(a));
		assertEquals(6001, a.getVideoInfo().getSeriesData().getPlayingAlbumItem().getId());

		a.findViewById(R.id.btn_start).performClick();
		StubServers.settle();
		assertTrue(a.getVideoPlayer().isPlaying());
		assertTrue(a.getVideoInfo().getUrl(), a.getVideoInfo().getUrl().endsWith("s/seed/6001.mp4"));

		a.findViewById(R.id.video_player_landscape).findViewById(R.id.btn_next).performClick();
		assertEquals("正在切换到下一集:家常菜合集:深夜民谣，请稍候...", ShadowToast.getTextOfLatestToast());
		StubServers.settle();
		assertEquals("深夜民谣", videoName(a));
		assertEquals(1, a.getVideoInfo().getSeriesData().getPlayingPosition());
	}

	/** A live channel shows its name and a week of guide pages; a programme's state follows the clock. */
	@Test
	public void liveGuideStatesFollowTheClock() {
		VideoPlayerActivity a = PlayerScreens.<VideoPlayerActivity> play(4, 0, 4001).get();
		assertEquals("CCTV-1 综合", ((TextView) a.findViewById(R.id.live_name)).getText().toString());
		ViewPager pager = (ViewPager) a.findViewById(R.id.live_program_pager);
		assertEquals(7, pager.getAdapter().getCount());
		assertEquals("周日", pager.getAdapter().getPageTitle(0).toString());

		LiveProgramsData data = a.getVideoInfo().getLiveProgramsData();
		int today = data.getToday();
		data.selectWeek(today);
		LiveProgramsData.LiveProgramAdapter guide = data.getLiveProgramAdapter(today);
		assertEquals(12, guide.getCount()); // CCTV-1: a programme every two hours
		int playing = data.getPlayingLiveProgram();
		for (int i = 0; i < guide.getCount(); i++) {
			String state = state(guide, i);
			if (i < playing) assertEquals("回看", state);
			else if (i == playing) assertEquals("从头看", state);
			else assertEquals("预约", state);
		}
	}

	/** Closing a live channel stops the clock that counts its replay seconds. */
	@Test
	public void closingALiveChannelStopsItsClock() {
		ActivityController<VideoPlayerActivity> screen = PlayerScreens.play(4, 0, 4001);
		Timer clock = ReflectionHelpers.getField(screen.get().getVideoInfo().getLiveProgramsData(), "mTimer");
		screen.pause().stop().destroy();
		try {
			clock.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 0);
			fail("the clock still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	/** A guest is sent to sign in; a signed-in viewer reserves a coming programme and cancels it. */
	@Test
	public void reserveAndCancelAProgramme() throws Exception {
		// the app's clock (Public.currentTimeMillis) on a Wednesday at 10:00, so that programmes of the week are still to come
		Field timeDifference = Public.class.getDeclaredField("timeDifference");
		timeDifference.setAccessible(true);
		long before = timeDifference.getLong(null);
		long wednesday = new GregorianCalendar(2026, Calendar.DECEMBER, 9, 10, 0).getTimeInMillis();
		timeDifference.setLong(null, wednesday - System.currentTimeMillis());
		try {
			reserveAndCancel();
		} finally {
			timeDifference.setLong(null, before);
		}
	}

	private void reserveAndCancel() {
		VideoPlayerActivity a = PlayerScreens.<VideoPlayerActivity> play(4, 0, 4001).get();
		LiveProgramsData data = a.getVideoInfo().getLiveProgramsData();
		int[] coming = coming(data);
		assertNotNull("no coming programme this week", coming);
		a.findViewById(R.id.live_program_more).performClick(); // 全部节目单
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.live_program_panel).getVisibility());
		ListView page = page(a, data, coming[0]);

		data.selectWeek(coming[0]);
		page.performItemClick(null, coming[1], coming[1]);
		assertEquals(MyLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		PlayerScreens.login();
		page.performItemClick(null, coming[1], coming[1]);
		StubServers.settle();
		assertEquals(1, StubServers.table("reserves").size());
		assertEquals("已预约", state(data.getLiveProgramAdapter(coming[0]), coming[1]));

		page.performItemClick(null, coming[1], coming[1]);
		StubServers.settle();
		assertEquals(0, StubServers.table("reserves").size());
		assertEquals("预约", state(data.getLiveProgramAdapter(coming[0]), coming[1]));
	}

	private static String state(LiveProgramsData.LiveProgramAdapter adapter, int position) {
		View view = adapter.getView(position, null, null);
		return ((TextView) view.findViewById(R.id.state)).getText().toString();
	}

	/** The first programme of this week (day, position) that has not started yet. */
	private static int[] coming(LiveProgramsData data) {
		for (int week = data.getToday(); week < 7; week++) {
			data.selectWeek(week);
			LiveProgramsData.LiveProgramAdapter adapter = data.getLiveProgramAdapter(week);
			for (int i = 0; i < adapter.getCount(); i++) {
				if ("预约".equals(state(adapter, i))) return new int[] { week, i };
			}
		}
		return null;
	}

	/** The guide page (a list) of this day in the pager. */
	private static ListView page(VideoPlayerActivity a, LiveProgramsData data, int week) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.live_program_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child instanceof ListView && ((ListView) child).getAdapter() == data.getLiveProgramAdapter(week)) {
				return (ListView) child;
			}
		}
		throw new AssertionError("guide page " + week + " not shown");
	}

	/** The item view at this position of a TableView. */
	static View item(TableView table, int position) {
		int columns = ((ViewGroup) table.getChildAt(0)).getChildCount();
		ViewGroup cell = (ViewGroup) ((ViewGroup) table.getChildAt(position / columns)).getChildAt(position % columns);
		return cell.getChildAt(0);
	}
}
