/*
 * Robolectric tests for the three personal list screens of a signed-in user: favourites,
 * reservations and play history. Each test seeds one entry through its data manager, then opens
 * the screen with AccountScreens and checks that one row is listed. It then taps the row and reads
 * the extras of the activity that the tap starts. Finally it deletes the row in edit mode and
 * checks that the stub table or the manager's list is empty. setUp logs in before every test, and
 * signOut runs after every test.
 */
package smc.ng.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import smc.ng.activity.my.favorite.FavoriteActivity;
import smc.ng.activity.my.play_record.PlayRecordActivity;
import smc.ng.activity.my.reserve.ReserveActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.manager.FavoriteManager;
import smc.ng.data.manager.PlayRecordManager;
import smc.ng.data.manager.ReserveManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.data.pojo.ReserveInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.AccountScreens;
import smc.ng.stub.StubServers;

/** 我的收藏, 我的预约, 播放记录: list, open, delete. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {
	/**
	 * Set by setUp; its id ties the seeded favourite and reservation to the account that the
	 * screens load.
	 */
	private UserInfo user;

	@Before
	public void setUp() {
		// freshStart runs before login, so every test logs in from the same starting point.
		AccountScreens.freshStart();
		user = AccountScreens.login();
	}

	@After
	public void signOut() {
		AccountScreens.signOut();
	}

	/** Taps row 0 of the list: returns the screen it starts. */
	private Intent open(Activity a, int listId) {
		// getView(0, null, list) builds a new row view for position 0, because performItemClick
		// needs a view; 0 is passed as both position and id.
		AbsListView list = (AbsListView) a.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		list.performItemClick(adapter.getView(0, null, list), 0, 0);
		// Gives the intent of the first activity started since the last call, or null if the tap
		// started none.
		return shadowOf(a).getNextStartedActivity();
	}

	/** 编辑, pick row 0, 删除. */
	private void deleteFirst(Activity a, int listId) {
		// The first tap enters edit mode, the row click picks the row, and the second tap deletes
		// it. The label reading "编辑" again shows that edit mode has ended.
		AccountScreens.tap(a, R.id.btn_delete);
		AbsListView list = (AbsListView) a.findViewById(listId);
		// The row is picked by clicking a freshly built row view, not through performItemClick.
		list.getAdapter().getView(0, null, list).performClick();
		AccountScreens.tap(a, R.id.btn_delete);
		assertEquals("编辑", ((TextView) a.findViewById(R.id.btn_delete)).getText().toString());
	}

	/** The signed-in user's favourite: the video 我在故宫修文物 (5006). */
	private void saveTheFavourite() {
		// Video id 5006 is the value that favourites later expects as the player's videoId extra.
		FavoriteManager.getInstance().saveFavorite(RuntimeEnvironment.getApplication(),
				new FavoriteInfo(user.getId(), 0, 0, 5006, 111, "我在故宫修文物", "", "logo/seed/5006.jpg"), null);
		// Lets the stub server store the favourite before any screen is opened, so the list's load
		// finds it.
		StubServers.settle();
	}

	@Test
	public void recreatedFavouritesStillListTheVideo() {
		saveTheFavourite();
		ActivityController<FavoriteActivity> screen = AccountScreens.open(FavoriteActivity.class);
		// recreate rebuilds the activity as a configuration change would. The new instance loads
		// again, so settle must run before the count is read.
		screen.recreate();
		StubServers.settle();
		assertEquals(1, ((AbsListView) screen.get().findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void favourites() {
		saveTheFavourite();
		FavoriteActivity a = AccountScreens.open(FavoriteActivity.class).get();
		AbsListView list = (AbsListView) a.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());

		Intent play = open(a, R.id.list);
		// Tapping a favourite starts the player with the seeded video id.
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(5006, play.getIntExtra("videoId", 0));

		AccountScreens.tap(a, R.id.btn_delete);
		// Unlike deleteFirst, the row is picked here with performItemClick on the list.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AccountScreens.tap(a, R.id.btn_delete);
		assertEquals("删除收藏成功！", AccountScreens.toast());
		assertTrue(StubServers.table("favorites").isEmpty());
		// The same list object is read again, which shows that the adapter dropped the row after
		// the delete.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void reservations() {
		ReserveInfo r = new ReserveInfo();
		r.setCreatetime(System.currentTimeMillis());
		r.setReservecontent("新闻联播");
		r.setReservetime("2030-01-01 19:00:00");
		r.setUserid(user.getId());
		r.setUserthirdid("0");
		r.setChannelid(4001);
		r.setSectionid(0);
		r.setChannelname("综合频道");
		// Saved with the whole user as well as its id; settle then lets the stub store the
		// reservation before the screen opens.
		ReserveManager.getInstance().saveReserve(RuntimeEnvironment.getApplication(), r, user, null);
		StubServers.settle();
		ReserveActivity a = AccountScreens.open(ReserveActivity.class).get();
		assertEquals(1, ((AbsListView) a.findViewById(R.id.list)).getAdapter().getCount());

		Intent live = open(a, R.id.list);
		// The player intent is expected to carry type 4 and the channel id 4001 as videoId.
		assertEquals(4, live.getIntExtra("videoType", 0));
		assertEquals(4001, live.getIntExtra("videoId", 0));

		deleteFirst(a, R.id.list);
		assertEquals("删除预约成功！", AccountScreens.toast());
		assertTrue(StubServers.table("reserves").isEmpty());
	}

	@Test
	public void playHistory() {
		// The play record goes straight to PlayRecordManager with no settle step, and its deletion
		// is checked against the manager's list instead of a stub table.
		PlayRecordInfo record = new PlayRecordInfo(0, 5005, 111);
		record.setName("舌尖上的中国");
		record.setWatchTime(System.currentTimeMillis());
		// The record shows 60000 ms watched of a 600000 ms video.
		record.setWatchDuration(60000);
		record.setVideoDuration(600000);
		PlayRecordManager.getInstance().save(record);
		PlayRecordActivity a = AccountScreens.open(PlayRecordActivity.class).get();
		assertEquals(1, ((AbsListView) a.findViewById(R.id.list)).getAdapter().getCount());

		Intent resume = open(a, R.id.list);
		assertEquals(5005, resume.getIntExtra("videoId", 0));

		deleteFirst(a, R.id.list);
		assertTrue(PlayRecordManager.getInstance().getPlayRecordList().isEmpty());
		assertEquals(0, ((AbsListView) a.findViewById(R.id.list)).getAdapter().getCount());
	}
}
