/*
 * One Robolectric test opens PublishActivity and clicks its first three menu entries in order.
 * After each click it checks which activity was started, then it clicks the help button.
 * StubServers is reset and settled first, and the test signs nobody in.
 */
package smc.ng.activity.main.publish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ng.custom.view.gridview.TableView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import smc.ng.activity.PublishScreens;
import smc.ng.activity.camera.ui.record.MediaRecorderActivity;
import smc.ng.activity.my.help.HelpActivity;
import smc.ng.activity.tape.TapeActivity;
import smc.ng.fristvideo.R;
import smc.ng.stub.StubServers;

/** The publish menu: its entries open the publishing screens, the help line opens the help page. */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

	@Before
	public void setUp() {
		StubServers.reset();
		StubServers.settle();
	}

	@Test
	public void entriesOpenTheirScreens() {
		PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
		// Idles the main looper for one second so posted work that fills the menu has run before
		// the list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TableView list = (TableView) publish.findViewById(R.id.list);

		// Index i of this array must match row i of the TableView; a reordered menu fails at the
		// first mismatch.
		Class<?>[] screens = { MediaRecorderActivity.class, ImgTxtActivity.class, TapeActivity.class };
		for (int i = 0; i < screens.length; i++) {
			PublishScreens.item(list, i).performClick();
			// getNextStartedActivity removes the Intent it returns, so each turn of the loop sees
			// only the activity its own click started.
			assertEquals(screens[i].getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
		}

		publish.findViewById(R.id.btn_help).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
	}
}
