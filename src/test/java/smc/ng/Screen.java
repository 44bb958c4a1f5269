package smc.ng;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.stub.StubServers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reads what a screen shows: the texts of the TextViews that are shown, and finds one by its text. */
public final class Screen {

	private Screen() {
	}

	/** Texts of every shown TextView under root, in view order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden view hides its whole subtree, so its children are not read either.
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Empty texts are left out, so blank labels add nothing to the list.
			if (t != null && t.length() > 0) out.add(t.toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	/** The shown TextView under root whose text is exactly text, or null. */
	public static TextView find(View root, String text) {
		// The search is depth-first, so the first match in view order wins.
		if (!root.isShown()) return null;
		if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) return (TextView) root;
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = find(g.getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Taps v: clicks the nearest view from v upwards that handles clicks, or the list item that holds v. */
	public static void click(View v) {
		View c = v;
		// Climbs until a view with a click listener is found. If a list (AdapterView) holds the
		// current view first, the tap becomes an item click on that list.
		while (c != null && !c.hasOnClickListeners()) {
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int position = list.getPositionForView(c);
				list.performItemClick(c, position, list.getItemIdAtPosition(position));
				return;
			}
			c = c.getParent() instanceof View ? (View) c.getParent() : null;
		}
		(c != null ? c : v).performClick();
	}

	/** Signs in with a seed phone account (password 123456), as the app does, and waits for the reply. */
	public static UserInfo login(String phone) {
		UserManager.getInstance().login(RuntimeEnvironment.getApplication(), phone, "123456", null);
		StubServers.settle();
		UserInfo user = UserManager.getInstance().getLoginedUserInfo();
		assertNotNull(user);
		return user;
	}

	/** Runs the main looper until the condition holds (work on other threads posts to it), at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) {
		// The deadline is wall-clock time, 10000 ms. Each round idles the main looper, then sleeps
		// 10 ms so worker threads can run.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) return;
				Thread.sleep(10);
			}
			// A last check after the deadline, failing with "condition not reached".
			assertTrue("condition not reached", condition.call());
		} catch (Exception e) {
			// Exceptions thrown by the condition, including an interrupted sleep, become test
			// failures.
			throw new AssertionError(e);
		}
	}
}
