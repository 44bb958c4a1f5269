/*
 * Runs one Robolectric pass through the whole flow: it opens the home activity for media 2001,
 * plays a list item inline, switches to the landscape screen, pauses there and leaves with back.
 * Neither surface appears on its own here. The inline TextureView is handed a SurfaceTexture, and
 * the landscape SurfaceView's callbacks are fired by hand.
 */
package smc.ng.player.concise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.player.PlayerScreens;
import smc.ng.fristvideo.R;
import smc.ng.player.VideoPlayer;
import smc.ng.stub.StubServers;

/** The inline player of a creator's list, and its landscape screen, which takes the same player over. */
@RunWith(RobolectricTestRunner.class)
public class ListVideoPlayerTest {

	@Before
	public void setUp() {
		PlayerScreens.reset();
	}

	@After
	public void tearDown() {
		PlayerScreens.tearDown();
	}

	@Test
	public void listItemPlaysInlineAndGoesFullScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaSelfHomeActivity.class);
		intent.putExtra(MediaSelfHomeActivity.KEY_MEDIA_ID, 2001);
		MediaSelfHomeActivity home = Robolectric.buildActivity(MediaSelfHomeActivity.class, intent).setup().get();
		StubServers.settle();

		View start = visible(home.getWindow().getDecorView(), R.id.btn_start);
		assertNotNull("no playable item in the list", start);
		start.performClick();
		// The start button's tag holds its item view. The first child of that item's screen_panel
		// is cast to TextureView, so the click must already have put one there.
		ViewGroup panel = (ViewGroup) ((View) start.getTag()).findViewById(R.id.screen_panel);
		TextureView screen = (TextureView) panel.getChildAt(0);
		screen.setSurfaceTexture(new SurfaceTexture(false)); // the window hands the view its surface
		StubServers.settle();
		assertTrue(VideoPlayer.isVideoPlaying());

		// 全屏：横屏界面接手同一个播放器
		visible(panel, R.id.btn_full_screen).performClick();
		// Under Robolectric the click only records the Intent and launches nothing. The landscape
		// activity is then built from that same Intent, which carries the VIDEO_NAME extra
		// compared below.
		Intent landscape = shadowOf(home).getNextStartedActivity();
		assertEquals(VideoPlayerLandscapeConciseActivity.class.getName(), landscape.getComponent().getClassName());
		VideoPlayerLandscapeConciseActivity full = Robolectric.buildActivity(VideoPlayerLandscapeConciseActivity.class, landscape).setup().get();
		SurfaceView surface = (SurfaceView) full.findViewById(R.id.screen);
		// Robolectric's fake holder never announces a surface. Each registered callback gets
		// surfaceCreated here, which is where the landscape screen can attach its display.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		assertEquals(landscape.getStringExtra(VideoPlayerLandscapeConciseActivity.VIDEO_NAME),
				((TextView) full.findViewById(R.id.video_name)).getText().toString());
		ImageView play = (ImageView) full.findViewById(R.id.btn_play);
		// The pause selector is expected right after surfaceCreated, with no play click, so
		// playback begun in the list must still be running here.
		assertTrue(PlayerScreens.shows(play, R.drawable.selector_video_player_pause));

		play.performClick();
		assertTrue(PlayerScreens.shows(play, R.drawable.selector_video_player_play));
		// The click must pause playback without releasing the player.
		assertTrue(!VideoPlayer.isVideoPlaying() && !VideoPlayer.isRelease());
		// Both DOWN and UP are dispatched, so a screen that handles back on either action is
		// exercised.
		full.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		full.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(full.isFinishing());
	}

	/**
	 * Depth-first search for the first view with this id whose own visibility is VISIBLE. A hidden
	 * match is skipped but its children are still searched, and a parent that is GONE does not
	 * hide a visible child. Returns null if nothing matches.
	 */
	private static View visible(View root, int id) {
		if (root.getId() == id && root.getVisibility() == View.VISIBLE) return root;
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = visible(group.getChildAt(i), id);
				if (found != null) return found;
			}
		}
		return null;
	}
}
