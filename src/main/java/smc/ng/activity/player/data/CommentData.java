/*
 * Fetches paged comment lists for whatever the given player activity is showing. loadData clears
 * the list and requests page 1, and loadMore requests the next page until loadAll is set. Each
 * reply appends the parsed comments to the shared list and updates totalCount and loadAll. It then
 * notifies both listeners with whether everything is loaded and whether the list is empty. Request
 * parameters come from the video type for VideoPlayerActivity, or from the content id and type
 * otherwise.
 */
package smc.ng.activity.player.data;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.player.ImgTxtPlayerActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.Public;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.data.pojo.CommentInfo;

public class CommentData {

	/**
	 * Accumulates comments across pages; only loadData clears it.
	 */
	private List<CommentInfo> datas;
	private int totalCount;
	private int page;
	
	/**
	 * Becomes true once the server count is no larger than the number of loaded comments, which
	 * stops loadMore.
	 */
	private boolean loadAll;
	
	private OnLoadDataListener onLoadDataListener;
	/**
	 * Receives exactly the same notification as onLoadDataListener, right after it.
	 */
	private OnLoadDataListener onTotalListener;
	
	public interface OnLoadDataListener{
		
		public void loadData(boolean isLoadAll, boolean isEmpty);
		
	}
	
	public CommentData() {
		datas = new ArrayList<CommentInfo>();
	}
	
	public void setOnLoadDataListener(OnLoadDataListener onLoadDataListener) {
		this.onLoadDataListener = onLoadDataListener;
	}
	
	public void setOnTotalListener(OnLoadDataListener onTotalListener) {
		this.onTotalListener = onTotalListener;
	}
	
	/**
	 * Builds the request parameters and starts the request. It returns without sending anything
	 * when a series type has no playing album item.
	 */
	private void getDatas(Activity activity) {
		HashMap<String, Object> entity = new HashMap<String, Object>();
		if (activity instanceof VideoPlayerActivity) {
			VideoInfo videoInfo = ((VideoPlayerActivity)activity).getVideoInfo();
			int videoType = videoInfo.getVideoType();
			// Types 1, 2, 3 and 1113 give commonType 2, type 4 gives 3, and 111, 112 and 115 give
			// 1. Types 3 and 115 use the currently playing album item's id and type instead of the
			// video's.
			switch (videoType) {
			case 1:
			case 2:
			case 3:
			case 1113:
				if (videoType == 3) {
					// 剧集类取当前播放的子项
					AlbumItem albumItem = videoInfo.getSeriesData().getPlayingAlbumItem();
					if (albumItem == null) {
						return;
					}
					entity.put("mediaId", albumItem.getId());
					entity.put("mediaType", albumItem.getType());
				} else {
					entity.put("mediaId", videoInfo.getVideoId());
					entity.put("mediaType", videoType);
				}
				entity.put("commonType", 2);
				break;
			case 4:
				entity.put("mediaId", videoInfo.getVideoId());
				entity.put("mediaType", videoType);
				entity.put("commonType", 3);
				break;
			case 111:
			case 112:
			case 115:
				if (videoType == 115) {
					AlbumItem albumItem = videoInfo.getSeriesData().getPlayingAlbumItem();
					if (albumItem == null) {
						return;
					}
					entity.put("mediaId", albumItem.getId());
					entity.put("mediaType", albumItem.getType());
				} else {
					entity.put("mediaId", videoInfo.getVideoId());
					entity.put("mediaType", videoType);
				}
				entity.put("commonType", 1);
				break;
			// Any other type adds no media or commonType fields, but the request is still sent
			// with only the paging fields.
			default:
				break;
			}
		} else {
			// The activity must be one of the two player types, since anything other than
			// VideoPlayerActivity is cast to ImgTxtPlayerActivity.
			entity.put("mediaId", ((ImgTxtPlayerActivity)activity).getContentId());
			entity.put("mediaType", ((ImgTxtPlayerActivity)activity).getContentType());
			entity.put("commonType", 2);
		}
		entity.put("start", page);
		// Page 1 sends start 1 and limit 20; page 2 sends start 2 and limit 30.
		entity.put("limit", (page + 1) * 10);
		QLHttpUtil httpUtil = new SMCHttpGet(activity);
		httpUtil.setName("获取评论数据");
		httpUtil.setUrl(Public._getUrl("/topic-service/commentinfo/getCommentList.to"));
		httpUtil.setUseCache(false);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply reply) {
				// A null reply or unparseable JSON leaves the list and loadAll unchanged, but both
				// listeners are still notified.
				if (reply != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (jsonObj != null) {
						jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));
						if (jsonObj != null) {
							totalCount = QLJsonUtil.doInt(jsonObj.get("count"), 0);
							// A missing list defaults to "[]", so parsing yields an empty list
							// rather than null.
							String jsonStr = QLJsonUtil.doString(jsonObj.get("commentInfoList"), "[]");
							List<CommentInfo> list = Public.getGson().fromJson(jsonStr, new TypeToken<List<CommentInfo>>(){}.getType());
							if (!list.isEmpty()) {
								datas.addAll(list);
							}
							// For example, a count of 25 with 25 comments held sets loadAll to
							// true.
							loadAll = totalCount <= datas.size();
						}
					}
				}
				if (onLoadDataListener != null) {
					onLoadDataListener.loadData(loadAll, datas.isEmpty());
				}
				if (onTotalListener != null) {
					onTotalListener.loadData(loadAll, datas.isEmpty());
				}
			}
		});
	}
	
	public void loadData(Activity activity) {
		datas.clear();
		loadAll = false;
		// Pages are counted from 1, so the first request sends start 1.
		page = 1;
		getDatas(activity);
	}
	
	public void loadMore(Activity activity) {
		if (!loadAll) {
			// The page advances before the request is sent, whatever the request's outcome.
			++page;
			getDatas(activity);
		}
	}
	
	public boolean isLoadAll() {
		return loadAll;
	}
	
	public List<CommentInfo> getDatas() {
		return datas;
	}
	
	public int getTotalCount() {
		return totalCount;
	}
	
}
