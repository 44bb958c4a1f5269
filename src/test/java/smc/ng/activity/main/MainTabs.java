package smc.ng.activity.main;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import smc.ng.Screen;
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

	/** Taps the bottom tab with this label (首页, 订阅, 精选, 我的). */
	static View tap(MainActivity activity, String label) {
		View decor = activity.getWindow().getDecorView();
		Screen.click(Screen.find(decor, label));
		StubServers.settle();
		return decor;
	}
}
