package smc.ng;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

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
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) out.add(t.toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	/** The shown TextView under root whose text is exactly text, or null. */
	public static TextView find(View root, String text) {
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
}
