package smc.ng;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric (robolectric.properties {@code shadows=}): Robolectric's shadows of
 * TabHost and TabSpec put each tab's indicator into the TabHost, not into its TabWidget, so the bottom bar has no
 * height and its tabs take no taps.
 */
public final class TabHostShadows {

	private TabHostShadows() {
	}

	/**
	 * Empty shadows: registered in place of Robolectric's own, they let TabHost run its real code.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	/**
	 * The same for TabSpec, whose real code puts each indicator into the TabWidget.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
