package smc.ng.activity.player.data;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.Public;
import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.data.pojo.SectionContentInfo;

/**
 * 正片 相关推荐数据 集合
 * 
 */
public class RecommendData {
	
	/**
	 * Upper bound on the recommendations kept; isMax reports when it is reached.
	 */
	private final int MAX = 16;
	
	// 页码
	private int page = 0;

	// 数据集合
	private List<ContentData> datas = new ArrayList<ContentData>();
	// 加载更多 监听器
	private List<Listener<Boolean,Boolean>> loadMoreListeners = new ArrayList<Listener<Boolean,Boolean>>();
	// 数据是否已全部加载
	private boolean loadAll = false;

	public RecommendData() {
		super();
	}

	public void addLoadMoreListener(Listener<Boolean,Boolean> l) {
		this.loadMoreListeners.add(l);
	}
	
	/**
	 * 根据所给参数 初始化并加载数据
	 * 
	 * @param activity
	 * @param start	为 0 时重新加载，否则加载下一页
	 */
	public void getDatas(final VideoPlayerActivity activity,int start) {
		// start 0 empties the list, clears the end flag and restarts paging, so the first request
		// sends start 1.
		if(start==0){
			datas.clear();
			loadAll=false;
			page=1;
		}else{
			page+=1;
		}
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", page);
		entity.put("limit", 10);
		// 获取相关推荐
		QLHttpUtil httpUtil = new SMCHttpGet(activity);
		VideoInfo videoInfo = activity.getVideoInfo();
		switch (videoInfo.getVideoType()) {
		case 1:
		case 2:
		case 3:
		case 1113:
			
			if (videoInfo.getSectionId() != 0) {
				entity.put("sectionId", videoInfo.getSectionId());
				entity.put("mediaId", videoInfo.getVideoId());
				entity.put("mediaType", videoInfo.getVideoType());
				httpUtil.setUrl(Public._getUrl("/topic-service/section/getAbout.to"));
			} else {
				if (3 == videoInfo.getVideoType()) {
					entity.put("userId", videoInfo.getMediaSelfAlbumInfo().getUserId());
				} else {
					entity.put("userId", videoInfo.getMediaSelfDemandInfo().getContentInfo().getCreator());
				}
				// Type 1113 is sent to this endpoint as type 1. Types 2 and 3 pass through
				// unchanged.
				entity.put("type", videoInfo.getVideoType() == 1113 ? 1 : videoInfo.getVideoType());
				entity.put("orderBy", "createTime desc");
				
				httpUtil.setUrl(Public._getUrl("/topic-service/original/getVideoInfoList.to"));
			}
			
			break;
		case 111:
		case 112:
		case 115:
			entity.put("sectionId", videoInfo.getSectionId());
			entity.put("mediaId", videoInfo.getVideoId());
			entity.put("mediaType", videoInfo.getVideoType());
			
			httpUtil.setUrl(Public._getUrl("/topic-service/section/getAbout.to"));
			break;
		// 直播
		case 4:
			entity.put("id", videoInfo.getSectionId());
			entity.put("contentType", 4);
			httpUtil.setUrl(Public.getUrl("/pms-service/section/content_list"));
			break;
		default:
			break;
		}
		httpUtil.setName("获取视频相关推荐信息");
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {

			@SuppressWarnings("unchecked")
			@Override
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (jsonObj != null) {
						String jsonStr;
						List<?> list;
						// Live channels (type 4) are read from "results" and other types from
						// "jsonObject". A missing key parses as an empty list.
						if (4 == activity.getVideoInfo().getVideoType()) {
							jsonStr = QLJsonUtil.doString(jsonObj.get("results"), "[]");
							list = Public.getGson().fromJson(jsonStr, new TypeToken<List<BroadcastChannel>>() {}.getType());
						} else {
							jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
							list = Public.getGson().fromJson(jsonStr, new TypeToken<List<SectionContentInfo>>() {}.getType());
						}
						// A page with any count other than the requested limit of 10 marks the
						// list as fully loaded. Exactly 10 leaves further pages to fetch.
						if(list.size()!=10){
							loadAll=true;
						}
						if(list.size()%2==0){
							for(Object data : list){
								// The list never grows past MAX. With 12 held and 10 received,
								// only 4 are appended.
								if(datas.size()==MAX){
									break;
								}
								datas.add(new ContentData(data, activity.getVideoInfo().getSectionId()));
							}
						}else{
							// An odd-sized page loses its last item, so each reply adds an even
							// count. For example, 9 received means 8 kept.
							list.remove(list.size()-1);
							for(Object data : list){
								if(datas.size()==MAX){
									break;
								}
								datas.add(new ContentData(data, activity.getVideoInfo().getSectionId()));
							}
						}
					}
				}else{
					// A failed request undoes the page advance, so the next call asks for the same
					// page again.
					if(page>0){
						page-=1;
					}
				}

				for (Listener<Boolean,Boolean> l : loadMoreListeners) {
					// Listeners receive whether more pages may remain and whether the list holds
					// anything. They are also called after a failed reply.
					l.onCallBack(!loadAll,datas.size()!=0);
				}
			}
		});
	}

	public void loadMore(VideoPlayerActivity activity){

		if(!loadAll){
			// getDatas only checks whether start is zero. Any nonzero value means "next page", and
			// the number itself is not used as an offset.
			getDatas(activity,(page+1)*10);
		}
		
	}
	/**
	 * 获取 数据内容
	 */
	public List<ContentData> getContentDatas() {
		return datas;
	}
	
	public boolean isLoadAll(){
		return loadAll;
	}

	public boolean isMax(){
		return datas.size() >= MAX;
	}
	
	/**
	 * 实现 相关推荐中内容的统一 数据结构
	 * 
	 */
	public class ContentData {

		private int id; // 内容id
		/**
		 * 媒体类别（4: 直播频道 对应 BroadcastChannel）
		 */
		private int type;
		private int sectionId; // 所属专题id
		private String name; // 媒体资源名称
		private String horizontalPic; // 水平截图
		private String verticalPic; // 垂直截图
		private String createTime; // 创建时间
		private String programPlaying; // 正在播放 节目名
		private String programNext; // 即将播放 节目名
		private String programPlayingStartTime; // 正在播放 起始时间
		private String programNextStartTime; // 即将播放 起始时间
		
		/**
		 * Data of any other class leaves every field at its default, 0 or null.
		 */
		public ContentData(Object data, int sectionId) {
			if (data instanceof SectionContentInfo) {
				conversion((SectionContentInfo)data);
			} else if (data instanceof BroadcastChannel) {
				conversion((BroadcastChannel)data, sectionId);
			}
		}
		
		// 格式转换 显示类数据
		private void conversion(SectionContentInfo data) {
			this.id = data.getId();
			this.type = data.getType();
			this.sectionId = data.getSectionId();
			this.name = data.getName();
			this.horizontalPic = data.getCover();
			this.verticalPic = data.getCover2();
			this.createTime = data.getCreateTime();
		}
		
		private void conversion(BroadcastChannel data, int sectionId) {
			this.id = data.getId();
			this.type = 4;
			this.sectionId = sectionId;
			this.name = data.getChannelName();
			this.horizontalPic = data.getChannelLogo();
			if(!TextUtils.isEmpty(data.getScreenshotURL())){
				// The current time added as a query parameter gives each load a distinct
				// screenshot URL.
				this.verticalPic = data.getScreenshotURL() + "?flag=" + System.currentTimeMillis();
			}
			this.programPlaying = TextUtils.isEmpty(data.getProgramPlaying()) ? "暂无节目预告" : data.getProgramPlaying();
			this.programPlayingStartTime = data.getProgramPlayingStartTime();
			this.programNext = TextUtils.isEmpty(data.getProgramNext()) ? "暂无节目预告" : data.getProgramNext();
			this.programNextStartTime = data.getProgramNextStartTime();
		}

		public int getId() {
			return id;
		}

		public int getType() {
			return type;
		}

		public int getSectionId() {
			return sectionId;
		}

		public String getName() {
			return name;
		}

		public String getHorizontalPic() {
			return horizontalPic;
		}

		public String getVerticalPic() {
			return verticalPic;
		}

		public String getCreateTime() {
			return createTime;
		}

		public String getProgramPlaying() {
			return programPlaying;
		}

		public String getProgramNext() {
			return programNext;
		}

		public String getProgramPlayingStartTime() {
			return programPlayingStartTime;
		}

		public String getProgramNextStartTime() {
			return programNextStartTime;
		}
		
	}

}
