/*
 * Robolectric tests of the image-text publishing screen, each run as a logged-in user. A new post
 * is published with text and a photo chosen through the photo and album screens. For the photo, a
 * PNG is written to the cache and served by the Images provider registered under the MediaStore
 * authority, and then cropped. Other tests edit an existing post, publish from a QQ account bound
 * to a user, and refuse an empty post. Results are checked through the intent the screen starts
 * next and the posts and uploaded files recorded by the stub servers.
 */
package smc.ng.activity.main.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import smc.ng.TestProvider;
import smc.ng.activity.PublishScreens;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.photo.PhotoActivity;
import smc.ng.activity.photo.album.PhotoAlbumActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.AccountScreens;
import smc.ng.stub.StubServers;

/** Image-text posts: a new one with text and a photo, an existing one edited; an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
public class ImgTxtActivityTest {

	@Before
	public void setUp() {
		StubServers.reset();
		StubServers.settle();
		PublishScreens.login();
	}

	@After
	public void signOut() {
		AccountScreens.signOut();
	}

	@Test
	public void textAndPhotoArePublished() throws Exception {
		ActivityController<ImgTxtActivity> screen = Robolectric.buildActivity(ImgTxtActivity.class).setup();
		ImgTxtActivity imgTxt = screen.get();
		((EditText) imgTxt.findViewById(R.id.txt_content)).setText("楼下新开的面馆");
		// 图片: 相册 on the photo screen, the phone's one photo, then the crop
		File picture = new File(PublishScreens.context().getCacheDir(), "DCIM/noodles.png");
		// The DCIM folder under the cache may not exist yet.
		picture.getParentFile().mkdirs();
		// A 640×480 bitmap is written as a PNG, so the album and crop screens have a real file to
		// decode.
		Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The provider reads this static path when queried, so it is set before the provider is
		// registered and the album opens.
		Images.path = picture.getPath();
		Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
		imgTxt.findViewById(R.id.img_content).performClick();
		PhotoActivity chooser = Robolectric.buildActivity(PhotoActivity.class, shadowOf(imgTxt).getNextStartedActivity()).setup().get();
		chooser.findViewById(R.id.btn_photo_album).performClick();
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
		final GridView photos = (GridView) album.findViewById(R.id.photo_list);
		// The album loads its photos asynchronously, so the test waits until the single photo is
		// in the grid.
		PublishScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return photos.getAdapter().getCount() == 1;
			}
		});
		// Clicking the first photo makes the album start the crop, which PublishScreens.crop then
		// completes back into the publish screen.
		photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
		PublishScreens.crop(screen, shadowOf(album).getNextStartedActivity());
		imgTxt.findViewById(R.id.btn_publish).performClick();

		Intent next = PublishScreens.nextStarted(imgTxt);
		assertEquals(MediaSelfHomeActivity.class.getName(), next.getComponent().getClassName());
		Map<String, Object> post = PublishScreens.posted("楼下新开的面馆");
		// A new post must be stored with type 1112.
		assertEquals(1112, ((Number) post.get("type")).intValue());
		boolean photo = false;
		// The cropped photo counts as uploaded when some stored path has "logo/" and ends in
		// ".jpg", even though the source file was a PNG.
		for (String path : StubServers.uploadedFiles()) photo |= path.contains("logo/") && path.endsWith(".jpg");
		assertTrue(photo);
	}

	/** The phone's media store, as the album reads it: one photo. */
	public static class Images extends TestProvider {
		/**
		 * Kept static because Robolectric creates the provider itself, so the test cannot hand the
		 * path to an instance.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Whatever the query asks, the answer is one column of file paths with a single row.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}
	}

	@Test
	public void anExistingPostIsEdited() {
		// Logs in as the second account, 2002, whose post is edited below.
		PublishScreens.login("13800000002");// 旅行日记 (2002) 的图文
		Map<String, Object> mine = PublishScreens.posted("今天去了洱海，风很大，云很低。");
		// The screen takes the post as a MediaSelfContent extra, so one is built from the stored
		// id and description.
		MediaSelfContent content = Public.getGson().fromJson(
				"{\"id\":" + mine.get("id") + ",\"type\":1111,\"description\":\"" + mine.get("description") + "\"}", MediaSelfContent.class);
		Intent intent = new Intent(PublishScreens.context(), ImgTxtActivity.class).putExtra("content", content);
		ImgTxtActivity imgTxt = Robolectric.buildActivity(ImgTxtActivity.class, intent).setup().get();
		EditText text = (EditText) imgTxt.findViewById(R.id.txt_content);
		assertEquals(mine.get("description"), text.getText().toString());

		text.setText("改过的图文");
		imgTxt.findViewById(R.id.btn_publish).performClick();
		Intent back = PublishScreens.nextStarted(imgTxt);
		// Editing sends back an intent whose action_type is 1.
		assertEquals(1, back.getIntExtra("action_type", -1));
		assertEquals("改过的图文", PublishScreens.posted("改过的图文").get("description"));
	}

	@Test
	public void aBoundQqAccountPublishes() {
		Map<String, Object> qq = new HashMap<String, Object>();
		// A stub third-party row ties this QQ openId to user 2001.
		qq.put("thirdId", 9001);
		qq.put("accountType", "QQ");
		qq.put("openId", "qq_openid_2001");
		qq.put("userId", 2001);
		StubServers.table("thirds").add(qq);
		// Logs in through the QQ openId; the settle below lets the login reply arrive.
		UserManager.getInstance().loginThird(PublishScreens.context(), "qq_openid_2001", "QQ", "QQ用户", "", null);
		StubServers.settle();

		ImgTxtActivity imgTxt = Robolectric.buildActivity(ImgTxtActivity.class).setup().get();
		((EditText) imgTxt.findViewById(R.id.txt_content)).setText("绑定过的QQ发的图文");
		imgTxt.findViewById(R.id.btn_publish).performClick();
		assertEquals(MediaSelfHomeActivity.class.getName(), PublishScreens.nextStarted(imgTxt).getComponent().getClassName());
		// The post's creator must be the bound user 2001, not a new account.
		assertEquals(2001, ((Number) PublishScreens.posted("绑定过的QQ发的图文").get("creator")).intValue());
	}

	@Test
	public void anEmptyPostIsRefused() {
		ImgTxtActivity imgTxt = Robolectric.buildActivity(ImgTxtActivity.class).setup().get();
		// Publishing with no text and no photo must stop at the toast.
		imgTxt.findViewById(R.id.btn_publish).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
	}
}
