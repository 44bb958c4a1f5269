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
		StubServers.settle();
		return c;
	}

	/**
	 * Selects the bottom tab with this label (首页, 订阅, 精选, 我的) through the tab host, as a tap on it does
	 * (Robolectric's TabHost keeps the indicators out of the TabWidget, so they take no taps).
	 */
	static View tap(MainActivity activity, String label) {
		String[] labels = { "首页", "订阅", "", "精选", "我的" };
		TabHost host = (TabHost) activity.findViewById(android.R.id.tabhost);
		host.setCurrentTabByTag("Tab" + (Arrays.asList(labels).indexOf(label) + 1));
		StubServers.settle();
		return activity.getWindow().getDecorView();
	}
}
