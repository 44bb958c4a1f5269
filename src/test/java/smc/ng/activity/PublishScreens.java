package smc.ng.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ng.custom.view.gridview.TableView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import smc.ng.Screen;
import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;
import smc.ng.stub.StubServers;

/** Steps the publishing tests share: sign in, wait for worker threads, press, pick a cover through the photo screen. */
public final class PublishScreens {

	private PublishScreens() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs in as the seed creator 美食小当家 (id 2001). */
	public static UserInfo login() {
		return login("13800000001");
	}

	/** Signs in with a seed phone account (password 123456). */
	public static UserInfo login(String account) {
		return Screen.login(account);
	}

	/** Runs the main looper until the condition holds (worker threads post to it), at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) {
		Screen.waitFor(condition);
	}

	/** The next activity the screen started, waiting for it (it may be started from a worker thread). */
	public static Intent nextStarted(final Activity activity) {
		// A one-element array, because the anonymous Callable cannot assign to a local variable.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity removes the Intent it returns, so a later call yields the
				// activity started after it.
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	public static void touch(View view, int action) {
		// The event is at position 0,0 with zero times. It is recycled after dispatch because
		// obtain takes it from a pool.
		MotionEvent event = MotionEvent.obtain(0, 0, action, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The item view at this position of a TableView. */
	public static View item(TableView table, int position) {
		// The column count is read from the first row. Items fill rows left to right: with 3
		// columns, position 5 is row 1, column 2.
		int columns = ((ViewGroup) table.getChildAt(0)).getChildCount();
		ViewGroup cell = (ViewGroup) ((ViewGroup) table.getChildAt(position / columns)).getChildAt(position % columns);
		// Each cell holds the item view as its first child.
		return cell.getChildAt(0);
	}

	/** Fills in the edit screen this intent opens (title, description, cover) and publishes; returns what it opens next. */
	public static Intent publishFromEditor(Intent toEdit, String title) throws IOException {
		ActivityController<MediaSelfEditActivity> editor = Robolectric.buildActivity(MediaSelfEditActivity.class, toEdit).setup();
		// Settled before the fields are filled, so replies to the requests made while the screen
		// starts are in.
		StubServers.settle();
		MediaSelfEditActivity edit = editor.get();
		((EditText) edit.findViewById(R.id.title_edit)).setText(title);
		((EditText) edit.findViewById(R.id.describe_edit)).setText("十分钟做好");
		// 0.75 is passed to PhotoTailorActivity as tailor_proportion.
		pickCover(editor, 0.75);
		edit.findViewById(R.id.btn_action).performClick();
		// Publishing may start the next screen from a worker thread, hence the wait.
		return nextStarted(edit);
	}

	/** The seed server's row of the post with this name, or null. */
	public static Map<String, Object> posted(String name) {
		for (Map<String, Object> c : StubServers.table("contents")) {
			// A post matches on either its name or its description.
			if (name.equals(c.get("name")) || name.equals(c.get("description"))) return c;
		}
		return null;
	}

	/** Picks a photo as the screen does: PhotoTailorActivity crops it and brings the screen back (onNewIntent). */
	public static void pickCover(ActivityController<? extends Activity> screen, double proportion) throws IOException {
		File photo = new File(context().getCacheDir(), "cover.png");
		// A 640×480 solid blue PNG in the cache dir. cover.png is overwritten on each call.
		Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		Intent intent = new Intent(context(), PhotoTailorActivity.class);
		intent.putExtra("photo_path", photo.getPath());
		// originator carries the calling screen's class name, the screen the tailor returns to.
		intent.putExtra("originator", screen.get().getClass().getName());
		intent.putExtra("tailor_proportion", proportion);
		crop(screen, intent);
	}

	/** PhotoTailorActivity, opened with this Intent, crops the photo and brings the screen back (onNewIntent). */
	public static void crop(ActivityController<? extends Activity> screen, Intent intent) {
		final PhotoTailorActivity tailor = Robolectric.buildActivity(PhotoTailorActivity.class, intent).setup().get();
		// the photo loads on a worker thread; the crop frame is set at the next layout
		final View frame = tailor.findViewById(R.id.tailor);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				// Ready once the frame's width has been set and a layout has applied it. Each
				// check advances the looper 20 ms so the photo can load.
				return frame.getLayoutParams().width > 0 && frame.getWidth() == frame.getLayoutParams().width;
			}
		});
		tailor.findViewById(R.id.btn_next).performClick();
		// The Intent the tailor starts goes to the already open screen through newIntent, not to a
		// new activity.
		screen.newIntent(nextStarted(tailor));
	}
}
