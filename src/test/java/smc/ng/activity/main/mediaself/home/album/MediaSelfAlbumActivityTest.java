/*
 * One Robolectric test resets and settles StubServers, then opens MediaSelfAlbumActivity with
 * videoId 6101. After settling, it checks the title, the description with its 简介 prefix, and the
 * episode grid. Its setUp signs nobody in.
 */
package smc.ng.activity.main.mediaself.home.album;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import smc.ng.activity.PublishScreens;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.fristvideo.R;
import smc.ng.stub.StubServers;

/** A creator's album: its details and its episodes from the server. */
@RunWith(RobolectricTestRunner.class)
public class MediaSelfAlbumActivityTest {

	@Before
	public void setUp() {
		StubServers.reset();
		StubServers.settle();
	}

	@Test
	public void albumShowsItsDetailsAndEpisodes() {
		Intent intent = new Intent(PublishScreens.context(), MediaSelfAlbumActivity.class).putExtra("videoId", 6101);
		MediaSelfAlbumActivity album = Robolectric.buildActivity(MediaSelfAlbumActivity.class, intent).setup().get();
		StubServers.settle();

		assertEquals("家常菜合集", ((TextView) album.findViewById(R.id.title)).getText().toString());
		assertEquals("简介：小当家的家常菜", ((TextView) album.findViewById(R.id.describe)).getText().toString());
		GridView episodes = (GridView) album.findViewById(R.id.video_list);
		// Exactly one episode must be shown, and the cast requires the adapter to hand out
		// AlbumItem objects; the episode is work 6001.
		assertEquals(1, episodes.getAdapter().getCount());
		assertEquals(6001, ((AlbumItem) episodes.getAdapter().getItem(0)).getId());
	}
}
