/*
 * Robolectric tests of a creator's home page, each run as a logged-in user. They cover a visitor
 * subscribing and unsubscribing, and the visitor's list surviving recreation. On one's own page
 * they check that a tap above the works opens nothing, that the second tab lists only type-1
 * works, and that a work is edited or deleted through the action sheet. open builds the page with
 * a creator id and a visitor flag and settles the stub servers. Results go back to the page
 * through newIntent with the intent the last screen started. Asserts read both the page's list and
 * the stub server tables.
 */
package smc.ng.activity.main.mediaself.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ng.custom.view.gesture.GestureViewPager;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import smc.ng.Screen;
import smc.ng.activity.PublishScreens;
import smc.ng.activity.main.mediaself.home.edit.MediaSelfActionActivity;
import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.AccountScreens;
import smc.ng.stub.StubServers;

/** A creator's page: info, subscribe and unsubscribe; on one's own page a work is deleted through the action sheet. */
@RunWith(RobolectricTestRunner.class)
public class MediaSelfHomeActivityTest {

	@Before
	public void setUp() {
		// Stub state is reset before login, so each test starts from the same data.
		StubServers.reset();
		StubServers.settle();
		PublishScreens.login();
	}

	@After
	public void signOut() {
		AccountScreens.signOut();
	}

	/**
	 * The visitor flag picks between another creator's page and one's own.
	 */
	private ActivityController<MediaSelfHomeActivity> open(int creator, boolean visitor) {
		Intent intent = new Intent(PublishScreens.context(), MediaSelfHomeActivity.class);
		intent.putExtra(MediaSelfHomeActivity.KEY_MEDIA_ID, creator);
		intent.putExtra(MediaSelfHomeActivity.KEY_VISITOR, visitor);
		ActivityController<MediaSelfHomeActivity> page = Robolectric.buildActivity(MediaSelfHomeActivity.class, intent).setup();
		StubServers.settle();
		return page;
	}

	/**
	 * Returns the first stub follow row whose followed creator is 2002, or null when there is
	 * none.
	 */
	private Map<String, Object> follow() {
		for (Map<String, Object> f : StubServers.table("follows")) {
			// Values are read through Number, so the comparison does not depend on which numeric
			// type the stub stored.
			if (((Number) f.get("followedId")).intValue() == 2002) return f;
		}
		return null;
	}

	@Test
	public void recreatedPageStillListsTheWorks() {
		ActivityController<MediaSelfHomeActivity> page = open(2002, true);
		page.recreate();
		StubServers.settle();
		assertTrue(Screen.texts(page.get().getWindow().getDecorView()).contains("苍山脚下的日出"));
	}

	@Test
	public void visitorSubscribesAndUnsubscribes() {
		MediaSelfHomeActivity home = open(2002, true).get();
		assertEquals("旅行日记", ((TextView) home.findViewById(R.id.media_name)).getText().toString());
		TextView subscribe = (TextView) home.findViewById(R.id.btn_subscription);
		assertEquals("+订阅", subscribe.getText().toString());

		subscribe.performClick();
		StubServers.settle();
		assertEquals("-退订", subscribe.getText().toString());
		// The follow row records the logged-in user, 2001, as the follower.
		assertEquals(2001, ((Number) follow().get("followId")).intValue());

		subscribe.performClick();
		StubServers.settle();
		assertEquals("+订阅", subscribe.getText().toString());
		// Unsubscribing removes the row, so no follow of 2002 remains.
		assertNull(follow());
	}

	@Test
	public void tappingTheStripAboveTheWorksOpensNothing() {
		MediaSelfHomeActivity home = open(2001, false).get();
		ListView works = (ListView) home.findViewById(R.id.video_list);
		// Position header count minus one is the last header row, just above the works; clicking
		// it must start nothing.
		works.performItemClick(null, works.getHeaderViewsCount() - 1, 0);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void theVideoTabListsOnlyVideos() {
		MediaSelfHomeActivity home = open(2001, false).get();
		GestureViewPager pager = (GestureViewPager) home.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		StubServers.settle();
		// The list is taken from the second tab's fragment view, not from the first tab's list on
		// the activity.
		ListAdapter videos = ((ListView) pager.getFragmentByIndex(1).getView().findViewById(R.id.video_list)).getAdapter();
		boolean hasVideo = false;
		for (int i = 0; i < videos.getCount(); i++) {
			// Rows that are not works are skipped.
			if (!(videos.getItem(i) instanceof MediaSelfContent)) continue;
			MediaSelfContent work = (MediaSelfContent) videos.getItem(i);
			// Every work listed on this tab must have type 1, and 6001 must be among them.
			assertEquals(1, work.getType());
			hasVideo |= work.getId() == 6001;
		}
		assertEquals(true, hasVideo);
	}

	@Test
	public void ownVideoIsEditedThroughTheActionSheet() {
		ActivityController<MediaSelfHomeActivity> page = open(2001, false);
		ListView works = (ListView) page.get().findViewById(R.id.video_list);
		int position = 0;
		// Walks rows until it reaches the work with id 6001.
		while (!(works.getAdapter().getItem(position) instanceof MediaSelfContent)
				|| ((MediaSelfContent) works.getAdapter().getItem(position)).getId() != 6001) position++;
		// A fresh row view is made for that position, so its action button can be clicked without
		// the row being on screen.
		works.getAdapter().getView(position, null, works).findViewById(R.id.btn_action).performClick();

		// The action sheet is built from the intent the page started, as the system would launch
		// it.
		MediaSelfActionActivity sheet = Robolectric.buildActivity(MediaSelfActionActivity.class,
				shadowOf(page.get()).getNextStartedActivity()).setup().get();
		sheet.findViewById(R.id.btn_alter).performClick();
		Intent toEdit = shadowOf(sheet).getNextStartedActivity();
		assertEquals(MediaSelfEditActivity.class.getName(), toEdit.getComponent().getClassName());
		MediaSelfEditActivity edit = Robolectric.buildActivity(MediaSelfEditActivity.class, toEdit).setup().get();
		StubServers.settle();
		EditText title = (EditText) edit.findViewById(R.id.title_edit);
		assertEquals("十分钟红烧肉", title.getText().toString());
		title.setText("二十分钟红烧肉");
		edit.findViewById(R.id.btn_action).performClick();
		StubServers.settle();

		// The edit screen's result goes back to the page; the stub must hold the new title under
		// the same id, and the page row must show it.
		page.newIntent(PublishScreens.nextStarted(edit));
		assertEquals(6001, ((Number) PublishScreens.posted("二十分钟红烧肉").get("id")).intValue());
		assertEquals("二十分钟红烧肉", ((MediaSelfContent) works.getAdapter().getItem(position)).getName());
	}

	@Test
	public void ownWorkIsDeletedThroughTheActionSheet() {
		ActivityController<MediaSelfHomeActivity> page = open(2001, false);
		ListView works = (ListView) page.get().findViewById(R.id.video_list);
		ListAdapter adapter = works.getAdapter();
		// Counts the works and notes the first one, which is the one to delete.
		int before = 0, position = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof MediaSelfContent) {
				before++;
				if (position < 0) position = i;
			}
		}
		MediaSelfContent work = (MediaSelfContent) adapter.getItem(position);
		adapter.getView(position, null, works).findViewById(R.id.btn_action).performClick();

		Intent toSheet = shadowOf(page.get()).getNextStartedActivity();
		MediaSelfActionActivity sheet = Robolectric.buildActivity(MediaSelfActionActivity.class, toSheet).setup().get();
		sheet.findViewById(R.id.btn_delete).performClick();
		// One second of looper time lets the confirm dialog appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Confirms the delete, then settles so the stub handles the request.
		confirm.findViewById(101).performClick();
		StubServers.settle();

		// The sheet's result goes back to the page.
		page.newIntent(PublishScreens.nextStarted(sheet));
		int after = 0;
		for (int i = 0; i < works.getAdapter().getCount(); i++) {
			Object item = works.getAdapter().getItem(i);
			if (item instanceof MediaSelfContent) {
				after++;
				assertEquals(false, ((MediaSelfContent) item).getId() == work.getId());
			}
		}
		// Exactly one work is gone, and no remaining row has its id.
		assertEquals(before - 1, after);
		// The work is also gone from the stub contents table.
		for (Map<String, Object> c : StubServers.table("contents")) {
			assertEquals(false, ((Number) c.get("id")).intValue() == work.getId());
		}
	}
}
