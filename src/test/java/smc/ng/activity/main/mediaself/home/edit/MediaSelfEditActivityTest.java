/*
 * One Robolectric test signs in through PublishScreens, writes a 1000-byte file into the cache
 * directory and opens MediaSelfEditActivity with that path under KEY_PATH. A cover is picked
 * through PublishScreens.pickCover and the upload count is recorded. Pressing the action button
 * with no title must then show 标题不能为空！ and leave the count unchanged. The @After hook signs out
 * through AccountScreens.
 */
package smc.ng.activity.main.mediaself.home.edit;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import smc.ng.activity.PublishScreens;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.AccountScreens;
import smc.ng.stub.StubServers;

/** The edit screen refuses a work without a title: nothing is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class MediaSelfEditActivityTest {

	@After
	public void signOut() {
		AccountScreens.signOut();
	}

	@Test
	public void aWorkWithoutTitleIsRefused() throws Exception {
		StubServers.reset();
		StubServers.settle();
		PublishScreens.login();
		File video = new File(PublishScreens.context().getCacheDir(), "v.mp4");
		FileOutputStream out = new FileOutputStream(video);
		out.write(new byte[1000]);
		out.close();

		Intent intent = new Intent(PublishScreens.context(), MediaSelfEditActivity.class).putExtra(MediaSelfEditActivity.KEY_PATH, video.getPath());
		ActivityController<MediaSelfEditActivity> editor = Robolectric.buildActivity(MediaSelfEditActivity.class, intent).setup();
		StubServers.settle();
		PublishScreens.pickCover(editor, 0.75);
		// The count is taken after the cover is picked, so an upload made while picking does not
		// count against the refusal.
		int files = StubServers.uploadedFiles().size();
		editor.get().findViewById(R.id.btn_action).performClick();
		StubServers.settle();

		assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(files, StubServers.uploadedFiles().size());
	}
}
