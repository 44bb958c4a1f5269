/*
 * Holds the state of the item being played, built either from the launching Intent or from
 * explicit ids, and keeps a play record from PlayRecordManager in step with the content loaded for
 * it. The content setters copy a name and poster into that record, so the record must be fetched
 * (by a constructor, resetData or resetPlayRecordInfo) before they are called. videoType picks
 * which content object the share, praise and favorite logic reads. For types 3 and 115 the praise
 * and favorite key comes from the series item that seriesData reports as playing, not from
 * videoId.
 */
package smc.ng.activity.player.data;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.Toast;

import com.ng.custom.util.Listener;

import java.util.List;
import java.util.Map;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.manager.FavoriteManager;
import smc.ng.data.manager.PlayRecordManager;
import smc.ng.data.manager.PraiseManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.AlbumInfo;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.data.pojo.AudioInfo;
import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.data.pojo.DemandInfo;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.data.pojo.MediaSelfAlbumInfo;
import smc.ng.data.pojo.MediaSelfDemandInfo;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.data.pojo.ShareInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.MyLoginActivity;

/**
 * 视频播放源类
 */
public class VideoInfo {
	/**
	 * Intent extra keys read by the activity constructor; whoever launches the player puts the id,
	 * type and section under these names.
	 */
	public static final String KEY_VIDEO_ID = "videoId";
	public static final String KEY_VIDEO_TYPE = "videoType";
	public static final String KEY_SECTION_ID = "sectionId";
	private int videoId;
	private int videoType;
	private int sectionId;
	private int albumId;
	/**
	 * Only created for type 4 by the activity constructor, and null otherwise.
	 */
	private LiveProgramsData liveProgramsData;
	private ClarityAdapter clarityAdapter;
	private RecommendData recommendData;
	private SeriesData seriesData;
	private CommentData commentData;
	private DemandInfo demandInfo;
	private BroadcastChannel channelInfo;
	private MediaSelfDemandInfo mediaSelfDemandInfo;
	private AlbumInfo albumInfo;
	private MediaSelfAlbumInfo mediaSelfAlbumInfo;
	private AudioInfo audioInfo;
	private String url;
	/**
	 * Fetched by the key (sectionId, videoId, videoType) and refetched whenever that key is reset;
	 * the content setters write into it without a null check.
	 */
	private PlayRecordInfo playRecordInfo;

	public VideoInfo(VideoPlayerActivity videoPlayerActivity) {
		Intent intent = videoPlayerActivity.getIntent();
		videoId = intent.getIntExtra(KEY_VIDEO_ID, 0);
		videoType = intent.getIntExtra(KEY_VIDEO_TYPE, 0);
		// Missing extras leave videoId and videoType at 0 and sectionId at -1, and the record is
		// then looked up with those values.
		sectionId = intent.getIntExtra(KEY_SECTION_ID, -1);
		if (4 == videoType) {
			liveProgramsData = new LiveProgramsData(videoPlayerActivity);
		}
		seriesData = new SeriesData(videoPlayerActivity);
		recommendData = new RecommendData();
		commentData = new CommentData();
		clarityAdapter = new ClarityAdapter(videoPlayerActivity);
		playRecordInfo = PlayRecordManager.getInstance().getPlayRecordInfo(
				sectionId, videoId, videoType);
	}

	/**
	 * Builds only the clarity adapter and the play record; seriesData, recommendData, commentData
	 * and liveProgramsData stay null here.
	 */
	public VideoInfo(Context context, int sectionId, int id, int type) {
		clarityAdapter = new ClarityAdapter(context);
		this.sectionId = sectionId;
		this.videoId = id;
		this.videoType = type;
		playRecordInfo = PlayRecordManager.getInstance().getPlayRecordInfo(
				sectionId, videoId, videoType);
	}

	/** 获取视频ID */
	public int getVideoId() {
		return videoId;
	}

	/** 设置剧ID */
	public void setSeriesId(int id) {
		// Only videoId changes; playRecordInfo keeps the key it was fetched with until resetData
		// or resetPlayRecordInfo runs.
		videoId = id;
	}

	/** 获取视频类型 */
	public int getVideoType() {
		return videoType;
	}

	/** 重置数据 */
	public void resetData(int sectionId, int id, int type) {
		// Switches to another item and refetches its record; url and the content objects of the
		// previous item are left as they were.
		this.sectionId = sectionId;
		this.videoId = id;
		this.videoType = type;
		playRecordInfo = PlayRecordManager.getInstance().getPlayRecordInfo(
				sectionId, videoId, videoType);
	}

	/** 获取小区ID */
	public int getSectionId() {
		return sectionId;
	}

	/** 设置小区ID */
	public void setSectionId(int id) {
		// Keeps the record's section in step with the field so later saves use the new section.
		playRecordInfo.setSectionId(id);
		sectionId = id;
	}

	/** 获取播放清晰度适配器 */
	public ClarityAdapter getClarityAdapter() {
		return clarityAdapter;
	}

	/** 设置清晰度列表 */
	public void setClarityAdapter(List<Map<String, String>> data) {
		clarityAdapter.setData(data);
	}

	/** 获取播放地址 */
	public String getUrl() {
		return url;
	}

	/** 设置播放地址 */
	public void setUrl(String url) {
		this.url = url;
	}

	/** 获取单点播放源对象 */
	public DemandInfo getDemandInfo() {
		return demandInfo;
	}

	/** 设置单点播放源对象 */
	public void setDemandInfo(DemandInfo demandInfo) {
		// For type 115 the record's name and poster are not taken from this object; setAlbumInfo
		// sets them and has no type check.
		if (videoType != 115) {
			playRecordInfo.setName(demandInfo.getContentInfo().getName());
			playRecordInfo.setPoster(demandInfo.getHorizontalPic());
		}
		this.demandInfo = demandInfo;
	}

	/** 获取直播频道源对象 */
	public BroadcastChannel getChannelInfo() {
		return channelInfo;
	}

	/** 设置直播频道源对象 */
	public void setChannelInfo(BroadcastChannel channelInfo) {
		this.channelInfo = channelInfo;
	}

	/** 获取直播节目集信息 */
	public LiveProgramsData getLiveProgramsData() {
		return liveProgramsData;
	}

	/** 获取推荐数据 */
	public RecommendData getRecommendData() {
		return recommendData;
	}

	/** 获取评论数据 */
	public CommentData getCommentData() {
		return commentData;
	}

	/** 获取自有单片源对象 */
	public MediaSelfDemandInfo getMediaSelfDemandInfo() {
		return mediaSelfDemandInfo;
	}

	/** 设置自有单片源对象 */
	public void setMediaSelfDemandInfo(MediaSelfDemandInfo mediaSelfDemandInfo) {
		// For type 3 the record's name and poster are left to setMediaSelfAlbumInfo, which always
		// writes them.
		if (videoType != 3) {
			playRecordInfo.setName(mediaSelfDemandInfo.getContentInfo()
					.getName());
			playRecordInfo.setPoster(mediaSelfDemandInfo.getHorizontalPic());
		}
		this.mediaSelfDemandInfo = mediaSelfDemandInfo;
	}

	/** 获取播放记录源对象 */
	public PlayRecordInfo getPlayRecordInfo() {
		return playRecordInfo;
	}

	/** 重置播放记录源对象 */
	public void resetPlayRecordInfo() {
		playRecordInfo = PlayRecordManager.getInstance().getPlayRecordInfo(
				sectionId, videoId, videoType);
	}

	/** 获取播放时长 */
	public long getPlayRecord() {
		// Resume position to seek to; it stays 0 unless the record has a positive watch time.
		long record = 0;
		if (playRecordInfo.getWatchTime() > 0) {
			switch (videoType) {
			case 3:
			case 115:
				// For types 3 and 115 the saved position only applies to the same episode: with
				// playing position 2 and saved series index 2, an unfinished record with a watch
				// duration of 30000 returns 30000, while playing position 1 returns 0.
				if (seriesData.getPlayingPosition() == playRecordInfo
						.getSeriesIndex()) {
					if (!playRecordInfo.isComplete()) {
						record = playRecordInfo.getWatchDuration();
					} else {
						// A finished record returns 0 and has its complete flag cleared, so the
						// next call on that record returns its stored watch duration.
						playRecordInfo.setComplete(false);
					}
				}
				break;
			default:
				if (!playRecordInfo.isComplete()) {
					record = playRecordInfo.getWatchDuration();
				} else {
					playRecordInfo.setComplete(false);
				}
				break;
			}
		}
		return record;
	}

	public AudioInfo getAudioInfo() {
		return audioInfo;
	}

	/** 设置单曲音频 */
	public void setAudioInfo(AudioInfo audioInfo) {
		if (videoType != 115) {
			playRecordInfo.setName(audioInfo.getName());
			playRecordInfo.setPoster(audioInfo.getCover());
		}
		this.audioInfo = audioInfo;
	}

	/** 获取视频集ID */
	public int getAlbumId() {
		return albumId;
	}

	/** 设置视频集ID */
	public void setAlbumId(int id) {
		albumId = id;
	}

	/** 获取视频集播放列表 */
	public SeriesData getSeriesData() {
		return seriesData;
	}

	/** 获取视频集对象 */
	public AlbumInfo getAlbumInfo() {
		return albumInfo;
	}

	/** 设置视频集对象 */
	public void setAlbumInfo(AlbumInfo albumInfo) {
		playRecordInfo.setName(albumInfo.getAlbumname());
		playRecordInfo.setPoster(albumInfo.getCover());
		this.albumInfo = albumInfo;
	}

	/** 获取自有视频集对象 */
	public MediaSelfAlbumInfo getMediaSelfAlbumInfo() {
		return mediaSelfAlbumInfo;
	}

	/** 设置自有视频集对象 */
	public void setMediaSelfAlbumInfo(MediaSelfAlbumInfo mediaSelfAlbumInfo) {
		playRecordInfo.setName(mediaSelfAlbumInfo.getAlbumname());
		playRecordInfo.setPoster(mediaSelfAlbumInfo.getImgpath());
		this.mediaSelfAlbumInfo = mediaSelfAlbumInfo;
	}

	/** 获取分享信息 */
	public ShareInfo getShareInfo() {
		// Each case reads the content object that matches videoType; a type with no case gets only
		// the URL set.
		ShareInfo mShareInfo = new ShareInfo();
		try {
			switch (videoType) {
			case 3:
				mShareInfo.setName(mediaSelfAlbumInfo.getAlbumname());
				mShareInfo.setDescription(mediaSelfAlbumInfo.getDescription());
				mShareInfo.setPoster(mediaSelfAlbumInfo.getImgpath());
				break;
			case 1:
			case 2:
			case 1113:
				mShareInfo.setName(mediaSelfDemandInfo.getContentInfo()
						.getName());
				mShareInfo.setDescription(mediaSelfDemandInfo.getContentInfo()
						.getDescription());
				mShareInfo.setPoster(mediaSelfDemandInfo.getHorizontalPic());
				break;
			case 111:
				mShareInfo.setName(demandInfo.getContentInfo().getName());
				mShareInfo.setDescription(demandInfo.getContentInfo()
						.getDescription());
				mShareInfo.setPoster(demandInfo.getHorizontalPic());
				break;
			case 4:
				// Type 4 shares a fixed sentence built around the channel name and sets no
				// description.
				mShareInfo.setName("我在Drunbee看最新直播"
						+ channelInfo.getChannelName() + "速来围观！");
				mShareInfo.setPoster(channelInfo.getChannelLogo());
				break;
			case 115:
				mShareInfo.setName(albumInfo.getAlbumname());
				mShareInfo.setDescription(albumInfo.getDescription());
				mShareInfo.setPoster(albumInfo.getCover());
				break;
			case 112:
				mShareInfo.setName(audioInfo.getName());
				mShareInfo.setDescription("");
				mShareInfo.setPoster(audioInfo.getCover());
				break;
			}
			// The share URL is built from type, id and section for every type, including those no
			// case matched.
			mShareInfo.setUrl(videoType, videoId, sectionId);
		} catch (Exception e) {
			// Any exception, for example when the object for this type has not been set yet, makes
			// the method return null, so callers must check for it.
			mShareInfo = null;
		}
		return mShareInfo;
	}

	/** 是否已赞 */
	public boolean isPraise() {
		int id;
		int type;
		switch (videoType) {
		case 3:
		case 115:
			// Types 3 and 115 look up praise by the playing series item's own id and type; with no
			// item playing the answer is false.
			AlbumItem item = seriesData.getPlayingAlbumItem();
			if (item == null)
				return false;
			id = item.getId();
			type = item.getType();
			break;
		default:
			id = videoId;
			type = videoType;
			break;
		}
		// Praise is keyed by id and type only, while favorites below also include sectionId.
		return PraiseManager.getInstance().isPraise(id, type);
	}

	/** 是否已收藏 */
	public boolean isFavorite() {
		int id;
		int type;
		switch (videoType) {
		case 3:
		case 115:
			AlbumItem item = seriesData.getPlayingAlbumItem();
			if (item == null)
				return false;
			id = item.getId();
			type = item.getType();
			break;
		default:
			id = videoId;
			type = videoType;
			break;
		}
		return FavoriteManager.getInstance().isFavorite(sectionId, id, type);
	}

	/** 收藏 */
	public void favorite(final Context context, final ImageView btnCollet) {
		// Toggles the favorite: an existing entry is deleted and a missing one is saved, with the
		// button icon showing the new state.
		UserManager userManager = UserManager.getInstance();
		if (userManager.isLogin()) {
			int id;
			int type;
			switch (videoType) {
			case 3:
			case 115:
				AlbumItem item = seriesData.getPlayingAlbumItem();
				if (item == null) {
					// With no series item playing there is no key to favorite, so the user gets a
					// busy message and nothing changes.
					Toast.makeText(context, "系统繁忙，请稍后再试！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				id = item.getId();
				type = item.getType();
				break;
			default:
				id = videoId;
				type = videoType;
				break;
			}
			if (FavoriteManager.getInstance()
					.isFavorite(sectionId, id, type)) {
				// The icon is switched before the request finishes; the callback switches it back
				// only if the delete fails.
				btnCollet.setImageResource(R.drawable.btn_favorite_default);
				FavoriteManager.getInstance().delete(context, sectionId, id,
						type, new Listener<Boolean, Void>() {
							@Override
							public void onCallBack(Boolean success, Void extra) {
								if (success) {
									Toast.makeText(context, "删除收藏成功！",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, "删除收藏失败！",
											Toast.LENGTH_SHORT).show();
									btnCollet
											.setImageResource(R.drawable.btn_favorite_pressed);
								}
							}
						});
			} else {
				// Same pattern as the delete: the saved-state icon shows at once and is reverted
				// to the default if the save fails.
				btnCollet.setImageResource(R.drawable.btn_favorite_pressed);
				String name = null;
				// description stays empty for every type, and name and poster stay null for types
				// that no case below handles.
				String description = "";
				String poster = null;
				UserInfo mUserInfo = userManager.getLoginedUserInfo();
				switch (videoType) {
				case 3:
				case 115:
					AlbumItem item = seriesData.getPlayingAlbumItem();
					// item cannot be null here because the first switch already returned when
					// there was no playing item.
					name = item.getName();
					poster = item.getCover();
					break;
				case 1:
				case 2:
				case 1113:
					name = mediaSelfDemandInfo.getContentInfo().getName();
					poster = mediaSelfDemandInfo.getHorizontalPic();
					break;
				case 111:
					name = demandInfo.getContentInfo().getName();
					poster = demandInfo.getHorizontalPic();
					break;
				case 4:
					name = channelInfo.getChannelName();
					poster = channelInfo.getChannelLogo();
					break;
				case 112:
					name = audioInfo.getName();
					poster = audioInfo.getCover();
					break;
				}
				FavoriteInfo favoriteInfo;
				// A user with login type 1 who is not bound is stored by third-party id with user
				// id 0; every other user is stored by user id with third-party id 0.
				if (1 == mUserInfo.getLoginType()
						&& !mUserInfo.isBinding()) {
					favoriteInfo = new FavoriteInfo(0, mUserInfo.getThirdId(),
							sectionId, id, type, name, description, poster);
				} else {
					favoriteInfo = new FavoriteInfo(mUserInfo.getId(), 0,
							sectionId, id, type, name, description, poster);
				}
				FavoriteManager.getInstance().saveFavorite(context,
						favoriteInfo, new Listener<Boolean, Void>() {
							@Override
							public void onCallBack(Boolean success, Void extra) {
								if (success) {
									Toast.makeText(context, "添加收藏成功！",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, "添加收藏失败！",
											Toast.LENGTH_SHORT).show();
									btnCollet
											.setImageResource(R.drawable.btn_favorite_default);
								}
							}
						});
			}
		} else {
			Toast.makeText(context, "请登录后使用收藏功能", Toast.LENGTH_LONG).show();
			// Opens the login screen; nothing here retries the favorite after the user logs in.
			context.startActivity(new Intent(context, MyLoginActivity.class));
		}
	}
}
