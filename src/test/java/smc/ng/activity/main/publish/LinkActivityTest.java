/*
 * Robolectric tests of LinkActivity. setUp resets StubServers, signs in, opens the screen, enters
 * a link and presses preview, settling after each step, so both tests start with a parsed link.
 * The publish test picks a category, adds a description, and checks both the stored post and the
 * move to MediaSelfHomeActivity. The other test presses publish with no description and expects
 * the length toast.
 */
package smc.ng.activity.main.publish;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ng.custom.view.gridview.TableView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import smc.ng.activity.PublishScreens;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.AccountScreens;
import smc.ng.stub.StubServers;

/** Publish a link: parsed by the stand-in's parser, previewed, given a category and a description. */
@RunWith(RobolectricTestRunner.class)
public class LinkActivityTest {

	/**
	 * Built anew in setUp for every test and shared by that test's methods.
	 */
	private LinkActivity link;

	@Before
	public void setUp() {
		StubServers.reset();
		StubServers.settle();
		PublishScreens.login();
		link = Robolectric.buildActivity(LinkActivity.class).setup().get();
		StubServers.settle();
		((EditText) link.findViewById(R.id.link_path)).setText("http://www.miaopai.com/show/Kp3xQ7mB2vR9.htm");
		link.findViewById(R.id.btn_preview).performClick();
		StubServers.settle();
	}

	@After
	public void signOut() {
		AccountScreens.signOut();
	}

	@Test
	public void parsedLinkIsPreviewedAndPublished() {
		// A visible screen_parent shows that the preview came back from the parse.
		assertEquals(View.VISIBLE, link.findViewById(R.id.screen_parent).getVisibility());
		TableView classifys = (TableView) link.findViewById(R.id.classify_list);
		// Item 1 of the category table is stored as category 2, as the assertion below requires.
		PublishScreens.item(classifys, 1).performClick();
		((EditText) link.findViewById(R.id.link_describe)).setText("这个视频太好笑了");
		link.findViewById(R.id.btn_publish).performClick();
		StubServers.settle();

		Intent next = PublishScreens.nextStarted(link);
		assertEquals(MediaSelfHomeActivity.class.getName(), next.getComponent().getClassName());
		Map<String, Object> post = PublishScreens.posted("这个视频太好笑了");
		assertEquals(1113, ((Number) post.get("type")).intValue());
		assertEquals(2, ((Number) post.get("category")).intValue());
		// The stored sourceurl must equal the typed link exactly, unchanged by parsing.
		assertEquals("http://www.miaopai.com/show/Kp3xQ7mB2vR9.htm", post.get("sourceurl"));
	}

	@Test
	public void aLinkWithoutDescriptionIsRefused() {
		link.findViewById(R.id.btn_publish).performClick();
		// No settle is needed: the toast must appear straight from the click, before anything is
		// sent.
		assertEquals("发表评论限制字数1~140！", ShadowToast.getTextOfLatestToast());
	}
}
