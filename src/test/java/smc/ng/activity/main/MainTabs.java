package smc.ng.activity.main;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import smc.ng.stub.StubServers;

/** Test support: starts MainActivity from the launcher Intent and taps its tabs. */
final class MainTabs {

	private MainTabs() {
	}

	static ActivityController<MainActivity> start() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		// Settled so the first replies have arrived before the caller reads the screen.
		StubServers.settle();
		return c;
	}

	/** Taps the bottom tab with this label (首页, 订阅, 精选, 我的; "" is the publish button) in the tab bar. */
	static View tap(MainActivity activity, String label) {
		// The order of the bar's children; "" at index 2 is the publish button. A label not listed
		// gives -1 and no tab to tap.
		String[] labels = { "首页", "订阅", "", "精选", "我的" };
		TabHost host = (TabHost) activity.findViewById(android.R.id.tabhost);
		host.getTabWidget().getChildTabViewAt(Arrays.asList(labels).indexOf(label)).performClick();
		// Settled so the tab's content has loaded before the screen is read.
		StubServers.settle();
		return activity.getWindow().getDecorView();
	}
}
