/*
 * Robolectric tests that open VideoPlayerActivity through PlayerScreens.play, click its buttons
 * and check the player state, the texts in the portrait and landscape bars, and what reached the
 * stub server tables or the local play record. Each action whose effect depends on a server reply
 * is followed by StubServers.settle() before anything is read. PlayerScreens.reset and
 * PlayerScreens.tearDown bracket every test. The touch and count helpers at the end feed raw
 * motion events to a view and count matching rows in a server table.
 */
package smc.ng.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import smc.ng.data.manager.PlayRecordManager;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.fristvideo.R;
import smc.ng.player.VideoPlayer;
import smc.ng.stub.StubServers;

/** The full player opened from a list (PlayerManager.play): video, audio, full screen, like and favourite. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

	@Before
	public void setUp() {
		PlayerScreens.reset();
	}

	@After
	public void tearDown() {
		PlayerScreens.tearDown();
	}

	/**
	 * The portrait and landscape bars hold views with the same ids (video_name, btn_play,
	 * btn_listen_switch), so lookups start at the bar's root; an activity-wide findViewById would
	 * return whichever match it meets first.
	 */
	private static View portrait(VideoPlayerActivity a, int id) {
		return a.findViewById(R.id.video_player_portrait).findViewById(id);
	}

	/**
	 * The same scoped lookup inside the landscape bar, for checks that must hit the landscape copy
	 * of a shared id.
	 */
	private static View landscape(VideoPlayerActivity a, int id) {
		return a.findViewById(R.id.video_player_landscape).findViewById(id);
	}

	/** Outside wifi the screen waits for the start button; then it plays, advances, pauses, seeks and keeps the record. */
	@Test
	public void videoPlaysPausesSeeksAndIsRecorded() {
		// The three numbers 111, 330101 and 5001 come back in the order 330101, 5001, 111 in the
		// getPlayRecordInfo lookup below; a change to one call's order must be mirrored in the
		// other.
		ActivityController<VideoPlayerActivity> controller = PlayerScreens.play(111, 330101, 5001);
		VideoPlayerActivity a = controller.get();
		assertEquals("山海情 第1集", ((TextView) portrait(a, R.id.video_name)).getText().toString());
		assertEquals("高清", ((TextView) portrait(a, R.id.btn_clarity)).getText().toString());

		View start = a.findViewById(R.id.btn_start);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		StubServers.settle();
		VideoPlayer player = a.getVideoPlayer();
		assertTrue(player.isPlaying());
		assertEquals(60000, player.getDuration());

		// Advancing the main looper clock by 5 s moves playback forward, so the time label shows 5
		// s of the 60000 ms duration as 00:05/01:00.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("00:05/01:00", ((TextView) portrait(a, R.id.video_time)).getText().toString());

		portrait(a, R.id.btn_play).performClick();
		assertTrue(player.isPause());
		assertTrue(player.isUserPause());

		SeekBar seekBar = (SeekBar) portrait(a, R.id.video_seekbar);
		// The test expects progress 500 to land at 30000 ms, half of the 60000 ms duration, which
		// holds only if the bar runs to 1000 steps.
		seekBar.setProgress(500);
		// setProgress alone runs no seek, so onStopTrackingTouch is called by hand as a finger
		// lift would call it, and the seek follows from there.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		StubServers.settle();
		assertEquals(30000, player.getCurrentPosition());

		// The back key is what stores the play record: the position reached by the seek (30000)
		// and the full duration (60000) are read back from PlayRecordManager right after.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		PlayRecordInfo record = PlayRecordManager.getInstance().getPlayRecordInfo(330101, 5001, 111);
		assertNotNull(record);
		assertEquals(30000, record.getWatchDuration());
		assertEquals(60000, record.getVideoDuration());
	}

	/** The clarity button offers the other stream; choosing it plays that stream. */
	@Test
	public void clarityChoicePlaysTheOtherStream() {
		VideoPlayerActivity a = PlayerScreens.<VideoPlayerActivity> play(111, 0, 5001).get();
		a.findViewById(R.id.btn_start).performClick();
		StubServers.settle();

		portrait(a, R.id.btn_clarity).performClick();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		// The popup's choices are found by tag, and tag 1 is the entry whose label the next
		// assertion expects on the clarity button.
		window.getContentView().findViewWithTag(1).performClick(); // 标清
		StubServers.settle();
		assertEquals("标清", ((TextView) portrait(a, R.id.btn_clarity)).getText().toString());
		// The URL doubles as the failure message, so a wrong stream shows which URL was picked.
		assertTrue(a.getVideoInfo().getUrl(), a.getVideoInfo().getUrl().contains("5001sd.mp4"));
		assertTrue(a.getVideoPlayer().isPlaying());
	}

	/** A link post (1113) plays the video the link parser finds behind the link. */
	@Test
	public void linkPostPlaysTheParsedVideo() {
		// For type 1113 the parsed media URL is already on getVideoInfo before the start button is
		// pressed, so the link is resolved while the screen opens.
		VideoPlayerActivity a = PlayerScreens.<VideoPlayerActivity> play(1113, 0, 6005).get();
		assertEquals("街头小吃合集", ((TextView) portrait(a, R.id.video_name)).getText().toString());
		assertEquals("http://media.example:8080/share/ADP6CAya8ydGIyAAmv3ZAQ__.mp4", a.getVideoInfo().getUrl());

		a.findViewById(R.id.btn_start).performClick();
		StubServers.settle();
		assertTrue(a.getVideoPlayer().isPlaying());
	}

	/** Audio offers listen-only; the switch marks both the portrait and the landscape listen buttons. */
	@Test
	public void audioListenOnlyMarksBothListenButtons() {
		VideoPlayerActivity a = PlayerScreens.<VideoPlayerActivity> play(112, 0, 5101).get();
		assertEquals("三国演义 第一回", ((TextView) portrait(a, R.id.video_name)).getText().toString());
		ImageView listen = (ImageView) portrait(a, R.id.btn_listen_switch);
		assertEquals(View.VISIBLE, listen.getVisibility());
		// The landscape barrage button is fetched only to prove the listen state is drawn on the
		// listen button and not on its neighbour.
		ImageView barrageLandscape = (ImageView) landscape(a, R.id.btn_barrage_switch);
		ImageView listenLandscape = (ImageView) landscape(a, R.id.btn_listen_switch);

		listen.performClick();
		assertTrue(a.getVideoPlayer().isListen());
		assertTrue(PlayerScreens.shows(listen, R.drawable.btn_video_player_portrait_listen_press));
		assertTrue(PlayerScreens.shows(listenLandscape, R.drawable.btn_video_player_listen_press));
		assertFalse(PlayerScreens.shows(barrageLandscape, R.drawable.btn_video_player_listen_press));

		// A second click turns listen-only off, and the landscape listen button goes back to its
		// default drawable.
		listen.performClick();
		assertFalse(a.getVideoPlayer().isListen());
		assertTrue(PlayerScreens.shows(listenLandscape, R.drawable.btn_video_player_listen_default));
	}

	/** The full-screen button turns the screen; in landscape the bars take over, a slide sets the volume, back returns. */
	@Test
	public void fullScreenShowsTheLandscapeBars() {
		ActivityController<VideoPlayerActivity> controller = PlayerScreens.play(111, 0, 5004);
		VideoPlayerActivity a = controller.get();
		a.findViewById(R.id.btn_start).performClick();
		StubServers.settle();

		portrait(a, R.id.btn_full_screen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		// Requesting landscape does not rotate the emulated device by itself, so the test switches
		// the resource qualifiers to +land and pushes the new configuration through the
		// controller, as a real rotation would.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(a.getResources().getConfiguration()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.video_player_landscape).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.video_player_portrait).getVisibility());
		assertEquals("航拍中国", ((TextView) landscape(a, R.id.video_name)).getText().toString());

		// 右半边上滑调大音量
		AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		View screen = a.findViewById(R.id.video_screen_parent);
		// X is 80% of the player's getScreenHeight(); the drag then goes from y 200 to y 100 in
		// two 50 px steps 50 ms apart, an upward slide.
		float x = a.getVideoPlayer().getScreenHeight() * 0.8f;
		touch(screen, MotionEvent.ACTION_DOWN, 0, x, 200);
		touch(screen, MotionEvent.ACTION_MOVE, 50, x, 150);
		touch(screen, MotionEvent.ACTION_MOVE, 100, x, 100);
		// While the finger is down the volume and brightness panel shows and the music volume must
		// end above its start; the lift hides the panel as INVISIBLE, not GONE.
		assertEquals(View.VISIBLE, a.findViewById(R.id.operation_volume_brightness).getVisibility());
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
		touch(screen, MotionEvent.ACTION_UP, 150, x, 100);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.operation_volume_brightness).getVisibility());

		// The landscape copy of btn_play must pause the player as well, not only the portrait one.
		landscape(a, R.id.btn_play).performClick();
		assertTrue(a.getVideoPlayer().isPause());

		// Back in landscape only restores the portrait orientation request; the activity stays
		// open.
		landscape(a, R.id.btn_back).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
	}

	/** A signed-in viewer likes the video (the server counts it) and favourites and un-favourites it. */
	@Test
	public void likeAndFavouriteReachTheServer() {
		PlayerScreens.login();
		VideoPlayerActivity a = PlayerScreens.<VideoPlayerActivity> play(111, 330101, 5005).get();
		// Likes are compared with the count taken before the click, since rows for 5005 may
		// already exist; favourites are checked as absolute counts, 1 and then 0.
		int likes = count("likes", "contentId", 5005);

		portrait(a, R.id.btn_praise).performClick();
		StubServers.settle();
		assertEquals(likes + 1, count("likes", "contentId", 5005));

		ImageView collect = (ImageView) portrait(a, R.id.btn_collect);
		collect.performClick();
		StubServers.settle();
		assertEquals(1, count("favorites", "contentid", 5005));
		assertTrue(PlayerScreens.shows(collect, R.drawable.btn_favorite_pressed));

		collect.performClick();
		StubServers.settle();
		assertEquals(0, count("favorites", "contentid", 5005));
	}

	/**
	 * Every event has down time 0 and event time as given, so the three calls read as one gesture
	 * with 50 ms between steps; the event goes back to the pool after dispatch.
	 */
	private static void touch(View view, int action, long time, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Counts rows whose value under the key is a Number with that int value; missing or
	 * non-numeric values are skipped, and the key must match exactly, hence contentId for likes
	 * and contentid for favourites.
	 */
	static int count(String table, String key, int value) {
		int n = 0;
		for (Map<String, Object> row : StubServers.table(table)) {
			Object v = row.get(key);
			if (v instanceof Number && ((Number) v).intValue() == value) n++;
		}
		return n;
	}
}
