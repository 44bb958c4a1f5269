package smc.ng.activity.player;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import smc.ng.Screen;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.player.VideoPlayer;
import smc.ng.stub.StubServers;

/** Steps the playback tests share: open content the way the lists do, sign in, wait, read icons. */
public final class PlayerScreens {

	private PlayerScreens() {
	}

	/** A list screen calls PlayerManager.play; returns the player screen it starts, created and resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> play(int type, int sectionId, int contentId) {
		// An empty Activity acts as the caller, so the screen PlayerManager starts is recorded by
		// its shadow.
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		PlayerManager.play(list, type, sectionId, contentId);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertNotNull(intent);
		try {
			// PlayerManager picks the player class. A wrong T only fails with ClassCastException
			// where the caller assigns the result.
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
			// Server replies are settled before returning, so callers see the loaded screen.
			StubServers.settle();
			return controller;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Back to the seed data, signed out. */
	public static void reset() {
		StubServers.reset();
		if (UserManager.getInstance().isLogin()) {
			// an earlier test's sign-in: its account row is in that test's database, so sign in here and out again
			login();
			UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
		}
	}

	/** After a test: the player let go and nobody left signed in (both live in static singletons). */
	public static void tearDown() {
		// The player is released first, since it is static and would otherwise outlive the test.
		VideoPlayer.release();
		if (UserManager.getInstance().isLogin()) {
			UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
		}
	}

	/** Signs in as the seed creator 美食小当家 (id 2001). */
	public static UserInfo login() {
		return Screen.login("13800000001");
	}

	/** Runs the main looper until the condition holds, at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) {
		Screen.waitFor(condition);
	}

	/** Whether the image view shows this drawable resource. */
	public static boolean shows(ImageView view, int drawableId) {
		Drawable shown = view.getDrawable();
		Drawable expected = view.getResources().getDrawable(drawableId);
		// A view showing no drawable never matches.
		return shown != null && shown.getConstantState() == expected.getConstantState();
	}
}
