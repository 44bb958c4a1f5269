/*
 * Maps a content type code to a player screen and starts it, passing sectionId, the content id as
 * videoId, and a videoType extra. Types 1111 and 1112 open ImgTxtPlayerActivity, and the other
 * handled types open VideoPlayerActivity. Any unlisted type falls through the switch and starts
 * nothing.
 */
package smc.ng.data.manager;

import android.content.Context;
import android.content.Intent;

import smc.ng.activity.player.ImgTxtPlayerActivity;
import smc.ng.activity.player.VideoPlayerActivity;

public class PlayerManager
{
	public static void play(Context context, int contentType, int sectionId, int contentId)
	{
		switch (contentType)
		{
		// Types 1, 2 and 1113 forward their own code as videoType. The single-type helpers below
		// hardcode the same value they were dispatched on; for example, 115 goes to playAlbum,
		// which puts videoType 115.
		case 1:
		case 2:
		case 1113:
			playMediaSelf(context, sectionId, contentId, contentType);
			break;
		case 3:
			playMediaSelfAlbum(context, sectionId, contentId);
			break;
		case 4:
			playLive(context, sectionId, contentId);
			break;
		case 111:
			playVideo(context, sectionId, contentId);
			break;
		case 112:
			playAudio(context, sectionId, contentId);
			break;
		case 115:
			playAlbum(context, sectionId, contentId);
			break;
		case 1111:
		case 1112:
			playImgTxt(context, sectionId, contentId, contentType);
			break;
		}
	}

	private static void playLive(Context context, int sectionId, int contentId)
	{
		// Each helper builds an explicit Intent from the caller's context, so that context must be
		// able to start activities. The player screens receive the extras under the keys
		// sectionId, videoId and videoType.
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("videoType", 4);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("videoId", contentId);
		context.startActivity(intent);
	}

	private static void playAudio(Context context, int sectionId, int contentId)
	{
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("videoType", 112);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("videoId", contentId);
		context.startActivity(intent);
	}

	private static void playAlbum(Context context, int sectionId, int contentId)
	{
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("videoType", 115);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("videoId", contentId);
		context.startActivity(intent);
	}

	private static void playVideo(Context context, int sectionId, int contentId)
	{
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("videoType", 111);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("videoId", contentId);
		context.startActivity(intent);
	}

	private static void playMediaSelf(Context context, int sectionId, int contentId, int contentType)
	{
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("videoType", contentType);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("videoId", contentId);
		context.startActivity(intent);
	}

	private static void playMediaSelfAlbum(Context context, int sectionId, int contentId)
	{
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("videoType", 3);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("videoId", contentId);
		context.startActivity(intent);
	}

	private static void playImgTxt(Context context, int sectionId, int contentId, int contentType)
	{
		// Same extras as the video helpers, with the caller's contentType (1111 or 1112 when
		// coming from play) as videoType.
		Intent intent = new Intent(context, ImgTxtPlayerActivity.class);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("videoId", contentId);
		intent.putExtra("videoType", contentType);
		context.startActivity(intent);
	}
}
