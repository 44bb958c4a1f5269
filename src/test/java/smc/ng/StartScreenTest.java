package smc.ng;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import smc.ng.activity.main.MainActivity;
import smc.ng.stub.StubServers;

/**
 * The start command (README "Start"): the stand-in servers, MyApplication, MainActivity from the launcher Intent;
 * once the first replies have arrived it prints the texts on the screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		StubServers.settle();
		// A second settle lets work started by the first replies finish too.
		StubServers.settle();

		View decor = activity.getWindow().getDecorView();
		// Sized to the laid-out decor view; createBitmap rejects a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// frames while the clock moves on: the pull-to-refresh header closes as it is drawn (QLXListView.computeScroll)
		for (int i = 0; i < 25; i++) {
			// 25 frames of 20 ms each give the header 500 ms of looper time to close.
			decor.draw(new Canvas(bitmap));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// Read after the frames, once the header has closed.
		List<String> texts = Screen.texts(decor);
		System.out.println("==== 第一视频: the screen after the start ====");
		for (String t : texts) System.out.println(t);

		// Cleared to 0 (transparent), so the saved picture holds only the final frame.
		bitmap.eraseColor(0);
		decor.draw(new Canvas(bitmap));
		// target/screen.png: the build directory is the parent of test-classes
		File testClasses = new File(StartScreenTest.class.getClassLoader().getResource("robolectric.properties").toURI()).getParentFile();
		File png = new File(testClasses.getParentFile(), "screen.png");
		FileOutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			// Closed in finally, so a failing compress does not leave the file open.
			out.close();
		}
		System.out.println("==== screenshot: " + png.getAbsolutePath() + " ====");

		// The failure message lists every text read.
		assertTrue(texts.toString(), texts.contains("首页") && texts.contains("我的"));
		// the 首页 tab filled from the stand-in server: its column tabs and the creators of its first page
		assertTrue(texts.toString(), texts.contains("生活") && texts.contains("美食小当家"));
	}
}
