package smc.ng.activity.main.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import smc.ng.activity.PublishScreens;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.Public;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.fristvideo.R;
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

	@Test
	public void textAndPhotoArePublished() throws Exception {
		ActivityController<ImgTxtActivity> screen = Robolectric.buildActivity(ImgTxtActivity.class).setup();
		ImgTxtActivity imgTxt = screen.get();
		((EditText) imgTxt.findViewById(R.id.txt_content)).setText("楼下新开的面馆");
		PublishScreens.pickCover(screen, -1);
		imgTxt.findViewById(R.id.btn_publish).performClick();

		Intent next = PublishScreens.nextStarted(imgTxt);
		assertEquals(MediaSelfHomeActivity.class.getName(), next.getComponent().getClassName());
		Map<String, Object> post = PublishScreens.posted("楼下新开的面馆");
		assertEquals(1112, ((Number) post.get("type")).intValue());
		boolean photo = false;
		for (String path : StubServers.uploadedFiles()) photo |= path.contains("logo/") && path.endsWith(".jpg");
		assertTrue(photo);
	}

	@Test
	public void anExistingPostIsEdited() {
		PublishScreens.login("13800000002");// 旅行日记 (2002) 的图文
		Map<String, Object> mine = PublishScreens.posted("今天去了洱海，风很大，云很低。");
		MediaSelfContent content = Public.getGson().fromJson(
				"{\"id\":" + mine.get("id") + ",\"type\":1111,\"description\":\"" + mine.get("description") + "\"}", MediaSelfContent.class);
		Intent intent = new Intent(PublishScreens.context(), ImgTxtActivity.class).putExtra("content", content);
		ImgTxtActivity imgTxt = Robolectric.buildActivity(ImgTxtActivity.class, intent).setup().get();
		EditText text = (EditText) imgTxt.findViewById(R.id.txt_content);
		assertEquals(mine.get("description"), text.getText().toString());

		text.setText("改过的图文");
		imgTxt.findViewById(R.id.btn_publish).performClick();
		Intent back = PublishScreens.nextStarted(imgTxt);
		assertEquals(1, back.getIntExtra("action_type", -1));
		assertEquals("改过的图文", PublishScreens.posted("改过的图文").get("description"));
	}

	@Test
	public void anEmptyPostIsRefused() {
		ImgTxtActivity imgTxt = Robolectric.buildActivity(ImgTxtActivity.class).setup().get();
		imgTxt.findViewById(R.id.btn_publish).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
	}
}
