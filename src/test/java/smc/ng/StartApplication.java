package smc.ng;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import smc.ng.stub.StubServers;

/**
 * MyApplication as a phone starts it: the stand-in servers are up and the SD card is mounted before its
 * onCreate runs (Robolectric's default card is "removed", which would skip the camera SDK and AssertService).
 * Tests of the start use it with {@code @Config(application = StartApplication.class)}.
 */
public class StartApplication extends MyApplication {

	@Override
	public void onCreate() {
		// Reset before super.onCreate, so the requests the application makes on start reach fresh
		// servers.
		StubServers.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
