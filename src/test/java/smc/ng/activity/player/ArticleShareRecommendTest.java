/*
 * Robolectric tests for article and picture posts, sharing, and recommendations. Each test opens
 * content through PlayerScreens.play, with a type, a section and a content id, and drives the
 * player screen that starts. Child screens such as the comment editor, the download screen and the
 * share sheet are built from the intent the player started. The comment editor's result is handed
 * back with receiveResult. Results that appear later are polled with waitFor. setUp and tearDown
 * return the stubs to seed data, signed out, and release the shared player.
 */
package smc.ng.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import smc.ng.activity.main.home.ShareActivity;
import smc.ng.activity.photo.DownloadActivity;
import smc.ng.activity.player.portrait.CommentEditActivity;
import smc.ng.fristvideo.R;
import smc.ng.stub.StubServers;

/** Articles and pictures (1111, 1112), saving the picture, sharing to a platform, and the recommendations panel. */
@RunWith(RobolectricTestRunner.class)
public class ArticleShareRecommendTest {

	@Before
	public void setUp() {
		PlayerScreens.reset();
	}

	@After
	public void tearDown() {
		PlayerScreens.tearDown();
	}

	@Test
	public void articleShowsItsTextAndAuthor() {
		// Type 1111 with content 6003 opens the article screen ImgTxtPlayerActivity.
		ImgTxtPlayerActivity a = PlayerScreens.<ImgTxtPlayerActivity> play(1111, 0, 6003).get();
		assertEquals("今天去了洱海，风很大，云很低。", ((TextView) a.findViewById(R.id.txt_content)).getText().toString());
		// Only checks that an author name is filled in, not which one.
		assertFalse(((TextView) a.findViewById(R.id.user_name)).getText().toString().isEmpty());
	}

	/** A signed-in reader subscribes to the article's author and comments on it. */
	@Test
	public void articleSubscribeAndComment() {
		PlayerScreens.login();
		ImgTxtPlayerActivity a = PlayerScreens.<ImgTxtPlayerActivity> play(1111, 0, 6003).get();
		TextView subscribe = (TextView) a.findViewById(R.id.btn_subscribe);
		subscribe.performClick();
		StubServers.settle();
		// After subscribing, the button offers to unsubscribe, and the follow row names 2002 as
		// the followed account.
		assertEquals("-退订", subscribe.getText().toString());
		assertEquals(2002, ((Number) StubServers.table("follows").get(0).get("followedId")).intValue());

		a.findViewById(R.id.comment_edit).performClick();
		// The comment button starts the editor for a result; its captured intent builds the
		// editor.
		ShadowActivity.IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
		CommentEditActivity edit = Robolectric.buildActivity(CommentEditActivity.class, opened.intent).setup().get();
		((EditText) edit.findViewById(R.id.fixation_edit)).setText("洱海真美");
		edit.findViewById(R.id.send_comment).performClick();
		StubServers.settle();
		// receiveResult passes the editor's result code and intent to the article screen as
		// onActivityResult would; the second settle lets the reload the result triggers reach the
		// stub.
		shadowOf(a).receiveResult(opened.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		StubServers.settle();
		assertEquals("洱海真美", StubServers.table("comments").get(0).get("content"));
		// the comments reloaded under the article (the list's first row after its header)
		ListView list = (ListView) a.findViewById(R.id.list_view);
		// Position getHeaderViewsCount skips the header rows; with one header, the new comment is
		// at position 1.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("洱海真美", ((TextView) row.findViewById(R.id.comment_content)).getText().toString());
	}

	/** The picture of a 1112 post opens the download screen, which saves it. */
	@Test
	public void pictureOpensAndIsSaved() {
		ImgTxtPlayerActivity a = PlayerScreens.<ImgTxtPlayerActivity> play(1112, 0, 6004).get();
		assertEquals("苍山脚下的日出", ((TextView) a.findViewById(R.id.txt_content)).getText().toString());
		a.findViewById(R.id.img_content).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());

		DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
		// Lets the download screen finish loading the picture before save is tapped.
		StubServers.settle();
		final TextView save = (TextView) download.findViewById(R.id.btn_save);
		save.performClick();
		// The label changes later, so the main looper is run until it reads 已保存, for up to 10 s.
		PlayerScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "已保存".equals(save.getText().toString());
			}
		});
	}

	/** The share button of a video opens the share sheet; a platform there takes the share. */
	@Test
	public void shareSheetSharesToAPlatform() {
		VideoPlayerActivity a = PlayerScreens.<VideoPlayerActivity> play(111, 0, 5008).get();
		// The share button is looked up inside the portrait player view, which scopes the id to
		// that layout.
		a.findViewById(R.id.video_player_portrait).findViewById(R.id.btn_share).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());

		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		ViewGroup platforms = (ViewGroup) share.findViewById(R.id.share_list);
		// The share sheet lays out exactly five platforms.
		assertEquals(5, platforms.getChildCount());
		platforms.getChildAt(1).performClick(); // 微信好友
		PlayerScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "分享成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** A recommended item opens in the same player. */
	@Test
	public void recommendationOpensTheNextItem() {
		VideoPlayerActivity a = PlayerScreens.<VideoPlayerActivity> play(111, 0, 5001).get();
		AdapterView<?> recommended = (AdapterView<?>) a.findViewById(R.id.recommend_list);
		assertTrue(recommended.getAdapter().getCount() > 0);
		// The name of row 0 is read from a freshly built row view, before the click changes
		// anything.
		Object first = recommended.getAdapter().getView(0, null, recommended).findViewById(R.id.name);
		assertNotNull(first);
		String name = ((TextView) first).getText().toString();
		// The click passes no view and id 0; the listener gets only position 0.
		recommended.performItemClick(null, 0, 0);
		StubServers.settle();
		// The portrait title of the same activity now shows the recommended name, so the item
		// plays in place.
		assertEquals(name, ((TextView) a.findViewById(R.id.video_player_portrait).findViewById(R.id.video_name)).getText().toString());
	}
}
