/*
 * Robolectric tests for comments under video 5006. A guest's tap on the comment entry only starts
 * the sign-in screen. A signed-in user writes a comment, likes it, replies, opens the reply thread
 * and deletes the comment. Each step is settled against the stub tables and checked both there and
 * on screen. The send helper is shared by the write and the reply. It drives the comment editor
 * the player started, then settles once after sending and once after handing the result back.
 */
package smc.ng.activity.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import smc.ng.activity.player.portrait.CommentEditActivity;
import smc.ng.activity.player.portrait.CommentReplyActivity;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.stub.StubServers;

/** Comments under a video: write one, like it, reply to it, read the thread, delete it; a guest is sent to sign in. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	@Before
	public void setUp() {
		PlayerScreens.reset();
	}

	@After
	public void tearDown() {
		PlayerScreens.tearDown();
	}

	@Test
	public void guestIsSentToSignIn() {
		VideoPlayerActivity a = PlayerScreens.<VideoPlayerActivity> play(111, 0, 5006).get();
		// mobile_edit is the comment entry; without a sign-in it starts MyLoginActivity instead of
		// the editor.
		a.findViewById(R.id.mobile_edit).performClick();
		assertEquals(MyLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void writeLikeReplyAndDeleteAComment() {
		PlayerScreens.login();
		VideoPlayerActivity a = PlayerScreens.<VideoPlayerActivity> play(111, 0, 5006).get();

		// 写评论
		a.findViewById(R.id.mobile_edit).performClick();
		send(a, "修文物的人真了不起");
		Map<String, Object> comment = StubServers.table("comments").get(0);
		assertEquals("修文物的人真了不起", comment.get("content"));
		ViewGroup list = (ViewGroup) a.findViewById(R.id.comment_list);
		// comment_list holds its rows as direct children, so child 0 is the new comment.
		assertEquals(1, list.getChildCount());
		View item = list.getChildAt(0);
		assertEquals("修文物的人真了不起", ((TextView) item.findViewById(R.id.comment_content)).getText().toString());

		// 点赞
		item.findViewById(R.id.btn_praise).performClick();
		StubServers.settle();
		// Counts rows of the likes table whose commentId is the new comment's id; one like gives
		// 1.
		assertEquals(1, VideoPlayerActivityTest.count("likes", "commentId", ((Number) comment.get("id")).intValue()));

		// 回复，再看回复列表
		item.performClick();
		send(a, "同感");
		assertEquals(2, StubServers.table("comments").size());
		Intent thread = new Intent(a, CommentReplyActivity.class);
		// The thread screen gets comment_info as the JSON of the first comment the player loaded.
		thread.putExtra("comment_info", smc.ng.data.Public.getGson().toJson(a.getVideoInfo().getCommentData().getDatas().get(0)));
		CommentReplyActivity replies = Robolectric.buildActivity(CommentReplyActivity.class, thread).setup().get();
		StubServers.settle();
		ListView replyList = (ListView) replies.findViewById(R.id.list_view);
		assertEquals(2, replyList.getAdapter().getCount());

		// 删除自己的评论
		item = list.getChildAt(0);
		item.findViewById(R.id.btn_delete).performClick();
		StubServers.settle();
		// Both stored rows are gone after deleting the first comment, so its reply goes with it.
		assertEquals(0, StubServers.table("comments").size());
	}

	/** The comment screen the player opened: type, send, and hand the result back to the player. */
	private static void send(VideoPlayerActivity a, String text) {
		// Takes the editor the player started for a result; it fails if the last click started
		// something else.
		ShadowActivity.IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CommentEditActivity.class.getName(), opened.intent.getComponent().getClassName());
		CommentEditActivity edit = Robolectric.buildActivity(CommentEditActivity.class, opened.intent).setup().get();
		((EditText) edit.findViewById(R.id.fixation_edit)).setText(text);
		edit.findViewById(R.id.send_comment).performClick();
		StubServers.settle();
		shadowOf(a).receiveResult(opened.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// The player reloads its comments once it gets the result, so the stub is settled a second
		// time.
		StubServers.settle();
	}
}
