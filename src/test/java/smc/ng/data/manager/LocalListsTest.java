/*
 * Robolectric tests for FavoriteManager, ReserveManager, UserManager and PlayRecordManager that
 * mix manager calls with direct edits to the server tables and to the SQLite play_record table,
 * then read the managers' local answers. login() signs in the seed phone and asserts that a user
 * came back; keep() builds a listener that stores the callback's Boolean in result[0], so a test
 * can see whether the server accepted a change. After each test the signed-in user is logged out.
 */
package smc.ng.data.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ng.custom.util.Listener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smc.ng.data.Public;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.data.pojo.ReserveInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.database.DBHelper;
import smc.ng.stub.StubServers;

/**
 * The managers' own rules on the lists they keep in SQLite: favourites and reservations follow the server's
 * lists after a login and go with a logout; a change the server refuses is undone locally; old play records go.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalListsTest {

	private Context context;
	/**
	 * Holds the last value passed to a keep() listener; an array so the anonymous listener can
	 * write it.
	 */
	private final Object[] result = new Object[1];

	@Before
	public void setUp() {
		StubServers.reset();
		context = RuntimeEnvironment.getApplication();
		StubServers.settle();
	}

	@After
	public void signOut() {
		// the signed-in user lives in a static singleton, which outlasts the test
		if (UserManager.getInstance().isLogin()) UserManager.getInstance().logout(context);
	}

	private UserInfo login() {
		// Success is checked through getLoginedUserInfo after settling, not through a callback.
		UserManager.getInstance().login(context, "13800000001", "123456", null);
		StubServers.settle();
		UserInfo user = UserManager.getInstance().getLoginedUserInfo();
		assertNotNull(user);
		return user;
	}

	/**
	 * Generic in the listener's second type, so one helper serves both the favourite and the
	 * reservation calls.
	 */
	private <B> Listener<Boolean, B> keep() {
		return new Listener<Boolean, B>() {
			@Override
			public void onCallBack(Boolean ok, B b) {
				result[0] = ok;
			}
		};
	}

	/**
	 * Section 4914 is fixed; reservations are looked up by section, channel and time, so tests
	 * vary only the channel and the time.
	 */
	private ReserveInfo reserve(int channelId, String time) {
		ReserveInfo r = new ReserveInfo();
		r.setSectionid(4914);
		r.setChannelid(channelId);
		r.setReservetime(time);
		r.setReservecontent("晚间新闻");
		r.setChannelname("新闻频道");
		return r;
	}

	@Test
	public void serverListsReplaceLocalOnesAtLogin() {
		UserInfo user = login();
		FavoriteManager.getInstance().saveFavorite(context, new FavoriteInfo(user.getId(), 0, 33, 5001, 111, "家常菜", "", "img"), keep());
		ReserveManager.getInstance().saveReserve(context, reserve(301, "2026-12-10 20:00:00"), user, keep());
		StubServers.settle();
		assertTrue(FavoriteManager.getInstance().isFavorite(33, 5001, 111));
		assertTrue(ReserveManager.getInstance().isReserved(4914, 301, "2026-12-10 20:00:00"));

		// on another device the user swaps them for others
		Map<String, Object> fav = new HashMap<>(StubServers.table("favorites").get(0));
		// The first server row is copied before the table is cleared, so every other column stays
		// as the app wrote it; only the content id and the row id change, to new ids 90001 and
		// 90002.
		fav.put("contentid", 5002);
		fav.put("id", 90001);
		StubServers.table("favorites").clear();
		StubServers.table("favorites").add(fav);
		Map<String, Object> res = new HashMap<>(StubServers.table("reserves").get(0));
		res.put("channelid", 302);
		res.put("id", 90002);
		StubServers.table("reserves").clear();
		StubServers.table("reserves").add(res);

		// A second login must replace the local lists with the server's: the 5001 favourite and
		// channel 301 reservation go, the 5002 favourite and channel 302 reservation appear.
		login();
		assertFalse(FavoriteManager.getInstance().isFavorite(33, 5001, 111));
		assertTrue(FavoriteManager.getInstance().isFavorite(33, 5002, 111));
		assertFalse(ReserveManager.getInstance().isReserved(4914, 301, "2026-12-10 20:00:00"));
		assertTrue(ReserveManager.getInstance().isReserved(4914, 302, "2026-12-10 20:00:00"));
	}

	@Test
	public void logoutDropsLocalListsButNotTheServers() {
		UserInfo user = login();
		FavoriteManager.getInstance().saveFavorite(context, new FavoriteInfo(user.getId(), 0, 33, 5001, 111, "家常菜", "", "img"), keep());
		ReserveManager.getInstance().saveReserve(context, reserve(301, "2026-12-10 20:00:00"), user, keep());
		StubServers.settle();

		// Logout returns true; the local favourite and reservation lists are then empty while the
		// server's favourites table keeps its one row.
		assertTrue(UserManager.getInstance().logout(context));
		assertFalse(UserManager.getInstance().isLogin());
		assertTrue(FavoriteManager.getInstance().getFavoriteList(111).isEmpty());
		assertTrue(ReserveManager.getInstance().getReserveList().isEmpty());
		assertEquals(1, StubServers.table("favorites").size());
	}

	@Test
	public void refusedFavouriteChangesAreUndoneLocally() {
		UserInfo user = login();
		// no user id: the server refuses, the pending row goes
		FavoriteManager.getInstance().saveFavorite(context, new FavoriteInfo(0, 0, 33, 5003, 111, "无主", "", "img"), keep());
		StubServers.settle();
		// FALSE means the server refused, and the row saved before the reply must be gone as well.
		assertEquals(Boolean.FALSE, result[0]);
		assertFalse(FavoriteManager.getInstance().isFavorite(33, 5003, 111));

		FavoriteManager.getInstance().saveFavorite(context, new FavoriteInfo(user.getId(), 0, 33, 5001, 111, "家常菜", "", "img"), keep());
		StubServers.settle();
		// the server has lost it: the delete is refused and the favourite stays
		StubServers.table("favorites").clear();
		// With the server table cleared the delete fails, and the manager must keep the local
		// favourite rather than drop it.
		FavoriteManager.getInstance().delete(context, 33, 5001, 111, keep());
		StubServers.settle();
		assertEquals(Boolean.FALSE, result[0]);
		assertTrue(FavoriteManager.getInstance().isFavorite(33, 5001, 111));
	}

	@Test
	public void playRecordsOlderThanAWeekAreDropped() {
		PlayRecordInfo old = new PlayRecordInfo(33, 5001, 111);
		PlayRecordInfo recent = new PlayRecordInfo(33, 5002, 111);
		PlayRecordManager.getInstance().save(old);
		PlayRecordManager.getInstance().save(recent);
		SQLiteDatabase db = DBHelper.getInstance().getSQLiteHelper().getWritableDatabase();
		// Backdates 5001 by 8 days: 8 × 24 × 3600 × 1000 = 691200000 ms, past a week's 604800000;
		// the L suffix makes the product long. updateAll then drops it and only 5002 remains.
		db.execSQL("UPDATE play_record SET validTime=" + (Public.currentTimeMillis() - 8 * 24 * 3600 * 1000L) + " WHERE contentId=5001");

		PlayRecordManager.getInstance().updateAll();
		List<PlayRecordInfo> list = PlayRecordManager.getInstance().getPlayRecordList();
		assertEquals(1, list.size());
		assertEquals(5002, list.get(0).getContentId());
	}
}
