package smc.ng.fristvideo.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;
import smc.ng.Screen;
import smc.ng.activity.photo.PhotoActivity;
import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;
import smc.ng.stub.StubServers;

/** Steps the account and tip tests share: open screens from their Intents, type, tap, wait for replies. */
public final class AccountScreens {
	/** The seed creator 美食小当家 (id 2001). */
	public static final String PHONE = "13800000001";
	public static final String PASSWORD = "123456";

	private AccountScreens() {
	}

	/**
	 * Each test as a fresh start of the app: the stand-in back to its seed, nobody signed in (the app signs the
	 * last account in when it starts), and no SMS callbacks or local receivers left by earlier tests' screens.
	 */
	public static void freshStart() {
		StubServers.reset();
		StubServers.settle();
		if (UserManager.getInstance().isLogin()) {
			UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
		}
		// The fields are private statics that outlive the test. Nulling mInstance makes the next
		// getInstance build a manager with no receivers.
		try {
			((java.util.Collection<?>) staticField(SMSSDK.class, "handlers").get(null)).clear();
			((java.util.Map<?, ?>) staticField(SMSSDK.class, "codes").get(null)).clear();
			staticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance").set(null, null);
		} catch (ReflectiveOperationException e) {
			// A renamed field fails the test at once rather than leaving state behind.
			throw new AssertionError(e);
		}
	}

	/**
	 * Finds only fields declared on c itself; setAccessible lets get and set reach private ones.
	 */
	private static java.lang.reflect.Field staticField(Class<?> c, String name) throws NoSuchFieldException {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** After each test: the signed-in user lives in a static singleton, which outlasts the test. */
	public static void signOut() {
		if (UserManager.getInstance().isLogin()) UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
	}

	public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		// setup runs create, start and resume. settle then answers the requests the screen made
		// while opening.
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		StubServers.settle();
		return c;
	}

	public static <T extends Activity> ActivityController<T> open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Opens the screen the given one started last (asserting which one it is). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		// The class name is the message, so a failure shows what was started instead.
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
		return open(expected, intent);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * settle after the click, so the request it sent is answered before the next step.
	 */
	public static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		StubServers.settle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The code the SMS stand-in sent to this phone. */
	public static String smsCode(String phone) {
		String code = SMSSDK.lastCode(phone);
		assertNotNull("no SMS code for " + phone, code);
		return code;
	}

	/** Signs in as the seed creator. */
	public static UserInfo login() {
		return Screen.login(PHONE);
	}

	/** Runs the main looper until the condition holds, at most 10 s (for work on other threads). */
	public static void waitFor(Callable<Boolean> condition) {
		Screen.waitFor(condition);
		// settle after the wait, so replies queued in the meantime are delivered too.
		StubServers.settle();
	}

	/**
	 * After the avatar tap (which starts PhotoActivity): 拍照 there, the camera writes its photo where PhotoActivity
	 * asked, which hands it on to PhotoTailorActivity for the crop; returns the Intent it sends back to the screen that asked.
	 */
	public static Intent crop(Activity from) throws IOException {
		Intent photo = shadowOf(from).getNextStartedActivity();
		assertTrue(photo.getComponent().getClassName().equals(PhotoActivity.class.getName()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhotoActivity chooser = open(PhotoActivity.class, photo).get();
		chooser.findViewById(R.id.btn_photograph).performClick();
		// The camera is started for a result; its EXTRA_OUTPUT is the file PhotoActivity reads
		// back.
		Intent camera = shadowOf(chooser).getNextStartedActivityForResult().intent;
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// No camera runs here, so the test writes a 200x200 red JPEG at that path itself.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// RESULT_OK with no data: the photo is found by its path, not in the result.
		shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(chooser).getNextStartedActivity();
		final PhotoTailorActivity tailor = open(PhotoTailorActivity.class, crop).get();
		// The crop screen loads the photo off the main thread, so wait until it shows.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) tailor.findViewById(R.id.drawing_board)).getDrawable() != null;
			}
		});
		tap(tailor, R.id.btn_next);
		Intent back = shadowOf(tailor).getNextStartedActivity();
		assertTrue(back.getComponent().getClassName().equals(from.getClass().getName()));
		return back;
	}
}
