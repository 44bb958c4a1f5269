/*
 * Shared static constants and helpers for the app's networking and UI. Relative endpoint paths
 * become full URLs through getUrl or _getUrl. The network helpers build a parameter map, send it
 * through SMCHttpGet or SMCHttpPost, read the JSON reply with QLJsonUtil and report back through a
 * Listener. networkTimeSynchronous stores a server-minus-device clock offset that
 * currentTimeMillis and getTime apply, so the correction takes effect only after that background
 * call finishes. State lives in static fields: a lazily built Gson, a lazily loaded
 * certification-icon cache, the clock offset and shared date formatters.
 */
package smc.ng.data;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ng.custom.util.Listener;
import com.ng.custom.util.MD5;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.QLStringUtils;
import com.ng.custom.util.ftp.FTPUtils;
import com.ng.custom.util.gson.QLTimestampTypeAdapter;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.util.network.SMCHttpPost;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.ClientInfo;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.data.pojo.MediaSelfInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;

public class Public {
	/**
	 * getUrl prepends this host. Every network helper in this file uses topic-service paths, and
	 * always through _getUrl and _URL_HOST instead.
	 */
	public static final String URL_HOST = "http://portal.example:2080";
	public static final String _URL_HOST = "http://api.example:8080";
	public static final String URL_PARSE_LINK = "http://img.example:8080/actualSnatch/getShareVideo?shareURL=";	// 解析链接
	public static final String URL_SECTION_CONTENT_LIST = "/pms-service/section/content_list"; // 查询节目列表
	public static final String URL_SECTION_DETAIL = "/pms-service/section/section_detail"; // 查询节目详情
	public static final String URL_SECTION_SUBSECTION_LIST = "/pms-service/section/subsection_list";//查询筛选列表
	/**
	 * Unlike the other paths, this one already carries a fixed section id and a start/limit range,
	 * so it is complete once a host is prefixed.
	 */
	public static final String URL_LIVE_BANNER = "/pms-service/section/content_list?id=4922&start=0&limit=1000";//直播界面banner列表
	
	public static final String _URL_SECTION_CONTENT_LIST = "/topic-service/section/contentList.to"; // 查询节目列表
	public static final String _URL_SECTION_DETAIL = "/topic-service/section/detail.to"; // 查询节目详情
	public static final String _URL_SECTION_SUBSECTION_LIST = "/topic-service/section/subList.to";//查询筛选列表
	
	public static final String URL_GETCHANNEL_PROGRAM = "/pms-service/broadcast/broadcast_program_list";//获取频道所有节目
	public static final String URL_GETSINGLE_CHANNEL = "/pms-service/broadcast/broadcast_detail";//获取单个频道
	public static final String URL_GETSINGLE_VIDEO = "/pms-service/video/video_detail";//获取单个视频
	public static final String _URL_GETSINGLE_VIDEO = "/topic-service/section/getContentDetail.to";//获取单个视频
	
	public static final String URL_CONTENT_PRAISE = "/topic-service/section/updateUpCount.to"; // 节目点赞
	public static final String URL_CLIENT_INFO = "/topic-service/section/getClient.to"; // 客户端信息(含版本信息或下载地址)
	public static final String URL_USER_INFO_EDIT = "/topic-service/user/updateUser.to"; // 修改用户信息
	public static final String URL_ALBUM_DETAIL = "/topic-service/albuminfo/get.to"; // 专辑详情
	public static final String URL_CONTENT_ALBUM = "/topic-service/albuminfo/getContentByAlbum.to"; // 专辑下的视频列表
	public static final String URL_CONTENT_ABOUT = "/topic-service/section/getAbout.to"; // 节目页面的相关推荐节目列表
	public static final String URL_CONTENT_SEARCH = "/topic-service/section/search.to"; // 节目搜索
	/**
	 * 评论相关
	 */
	public static final String URL_COMMENT_LIST = "/topic-service/commentinfo/getCommentList.to"; // 获取评论列表
	public static final String URL_COMMENT_SEND = "/topic-service/commentinfo/add.to"; // 发送评论、回复
	public static final String URL_COMMENT_PRAISE = "/topic-service/commentinfo/updateUpCount.to"; // 评论点赞
	public static final String URL_COMMENT_DELETE = "/topic-service/commentinfo/delete.to"; // 删除评论
	/**
	 * end
	 */
	/**
	 * 用户相关
	 */
	public static final String URL_USER_LOGIN = "/topic-service/user/login.to"; // 用户登录
	public static final String URL_USER_LOGIN_THIRD = "/topic-service/user/loginThird.to"; // 第三方登录
	public static final String URL_USER_BINDING = "/topic-service/user/accountRelate.to"; // 绑定第三方账号
	public static final String URL_USER_ID_BY_PHONE= "/topic-service/user/getUserIdByPhone.to"; // 根据手机号查询UserID
	public static final String URL_USER_REGISTER = "/topic-service/user/register.to"; // 注册
	public static final String URL_USER_AUTORITY_LIST = "/topic-service/user/getAutorityList.to"; // 获取用户权限列表
	public static final String URL_USER_REMOVE_BINDING = "/topic-service/user/cancleRelate.to"; // 解除绑定
	public static final String URL_USER_AUTORITY_ALTER = "/topic-service/user/updateAuth.to"; // 修改用户权限
	/**
	 * end
	 */
	/**
	 * 收藏相关
	 */
	public static final String URL_FAVORITE_ADD = "/topic-service/favoriteinfo/add.to"; // 添加收藏
	public static final String URL_FAVORITE_DELETE = "/topic-service/favoriteinfo/delete.to"; // 删除收藏
	public static final String URL_FAVORITE_LIST = "/topic-service/favoriteinfo/getByUserId.to"; // 获取收藏列表
	/**
	 * end
	 */
	/**
	 * 预约相关
	 */
	public static final String URL_RESERVE_ADD = "/topic-service/reserveinfo/add.to"; // 添加预约
	public static final String URL_RESERVE_DELETE = "/topic-service/reserveinfo/delete.to"; // 删除预约
	public static final String URL_RESERVE_LIST = "/topic-service/reserveinfo/getListByUser.to"; // 获取预约列表
	/**
	 * end
	 */
	public static final String URL_LOAD_USER_SECTION_LIST = "/topic-service/user/getUserSectionSortListByUser.to";//获取用户栏目列表筛选列表
	public static final String URL_EDIT_USER_SECTION_LIST = "/topic-service/user/updateUserSectionSort.to";//编辑用户栏目列表筛选列表
	
	public static final String URL_MESSAGE_SYSTEM = "/topic-service/messageinfo/getList.to"; // 获取用户的消息（系统消息）
	public static final String URL_MESSAGE_COUNT = "/topic-service/messageinfo/getMessageCount.to"; // 获取用户消息的未读条数
	public static final String URL_MESSAGE_COMMENT = "/topic-service/commentinfo/getCommentByUserId.to"; // 获取我收到的评论（评论我的）
	public static final String URL_MESSAGE_REPLY = "/topic-service/commentinfo/getReplayByUserId.to"; // 获取我收到的回复（回复我的）
	public static final String URL_MESSAGE_PRAISE = "/topic-service/section/getUpCountList.to"; // 获取我收到的点赞
	public static final String URL_MESSAGE_SUBSCRIBE = "/topic-service/original/getUserFollow.to"; // 获取我的订阅消息
	/**
	 * 自媒体
	 */
	public static final String URL_MEDIA_SELF_INFO = "/topic-service/user/getUserMessage.to"; // 获取自媒体信息
	public static final String URL_MEDIA_SELF_USER_CATEGORY = "/topic-service/original/getUserCategoryList.to"; // 获取所关注用户的标签列表
	public static final String URL_MEDIA_SELF_CLASSIFY = "/topic-service/original/getContentCategoryList.to"; // 获取自媒体内容的分类列表
 	public static final String URL_MEDIA_SELF_NEW_LIST = "/topic-service/original/getNewBest.to"; // 获取自媒体最新达人列表或最热达人列表
 	public static final String URL_MEDIA_SELF_SUBSCRIBED_LIST = "/topic-service/user/getAllUserInFollow.to"; // 获取已订阅列表
 	public static final String URL_MEDIA_SELF_UNSUBSCRIBE_LIST = "/topic-service/user/getAllUserWithoutFollow.to"; // 获取未订阅列表
 	public static final String URL_MEDIA_SELF_ADD_SUBSCRIBE = "/topic-service/original/setFollow.to"; // 新增订阅
 	public static final String URL_MEDIA_SELF_CANCEL_SUBSCRIBE = "/topic-service/original/setUnFollow.to"; // 取消订阅
 	public static final String URL_MEDIA_SELF_CONTENT = "/topic-service/original/getVideoInfoList.to"; // 获取自媒体列表
 	public static final String URL_MEDIA_SELF_IMGTXT_LIST = "/topic-service/original/getImgAndText.to"; // 获取图文列表
 	public static final String URL_CONTENT_MEDIA_SELF_ALBUM = "/topic-service/original/getVideoInfoByAlbum.to"; // 获取自媒体专辑下的视频
 	public static final String URL_MEDIA_SELF_ADD_ALBUM = "/topic-service/original/addAlbum.to"; // 新增自媒体专辑
 	public static final String URL_MEDIA_SELF_DELETE_ALBUM = "/topic-service/original/deleteAlbum.to"; // 删除自媒体专辑
 	public static final String URL_MEDIA_SELF_ALTER_ALBUM = "/topic-service/original/editAlbum.to"; // 修改自媒体专辑
 	public static final String URL_MEDIA_SELF_ALTER_CONTENT = "/topic-service/original/editOgiInfo.to"; // 编辑自媒体视频信息
 	public static final String URL_MEDIA_SELF_ADD_CONTENT = "/topic-service/original/addOgiVideo.to"; // 新增自媒体视频
 	public static final String URL_MEDIA_SELF_ADD_CONTENT_1 = "/topic-service/original/addOgiInfo.to"; // 新增自媒体信息
 	public static final String URL_MEDIA_SELF_ALTER_COVER = "/topic-service/original/editOgiPicture.to"; // 修改自媒体视频封面
 	public static final String URL_MEDIA_SELF_DELETE_CONTENT = "/topic-service/original/deleteVideoInfo.to"; // 删除自媒体视频信息
	/**
	 * end
	 */
	public static final String KEY_ORIGINATOR = "originator"; // 视频的来源键值（传给服务）
	public static final String KEY_DRAFT = "draft"; // 视频保存草稿（传给服务）
	/**
	 * These client identity strings stay null until assigned, and none of the methods in this
	 * class read them.
	 */
	public static String smc_connect_mode;
	
	public static String smc_rid;
	public static String smc_imei;
	public static String smc_imsi;
	public static String smc_client_model;
	public static String smc_client_version;
	public static String smc_user_account;
	public static String smc_user_mobile;
	/**
	 * Mutable Integer defaulting to 64; no method in this class reads it.
	 */
	public static Integer portalId = 64;

	/**
	 * 各种内容的类型
	 */
	public static final int CONTENT_LIVE = 4; // 直播节目
	public static final int CONTENT_VIDEO = 111; // 视频节目
	public static final int CONTENT_AUDIO = 112; // 音频节目
	public static final int CONTENT_ARTICLE = 1111; // 文章
	public static final int CONTENT_SPAPER = 1112; // 报纸
	public static final int CONTENT_LINK = 1113; // 链接
	public static final int CONTENT_COMMENT = 101; // 回复
	public static final int CONTENT_MEDIA_SELF_VIDEO = 1; // 自媒体视频
	public static final int CONTENT_MEDIA_SELF_AUDIO = 2; // 自媒体音频
	public static final int CONTENT_MEDIA_SELF_ALBUM = 3; // 自媒体专辑
	/**
	 * Both CONTENT_MEDIA_SELF_ALBUM and this constant describe albums but carry different values,
	 * so check which one a given response uses before comparing.
	 */
	public static final int CONTENT_MEDIA_ALBUM = 115; // 自媒体专辑
	public static final int DEFAULT_PAGESIZE = 10; // 默认分页的每页个数
	
	/**
	 * Shared formatters in the device's default locale; this first pattern is the same one getGson
	 * uses, and formatterCH with formatterTime drive getTime.
	 */
	public static SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	public static SimpleDateFormat formatterTime = new SimpleDateFormat(
			"HH:mm", Locale.getDefault());
	public static SimpleDateFormat formatterTime1 = new SimpleDateFormat(
			"HH:mm:ss", Locale.getDefault());
	public static SimpleDateFormat formatterCH = new SimpleDateFormat(
			"yyyy年MM月dd日", Locale.getDefault());

	public static float textSize_56pt;
	public static float textSize_24pt;
	public static float textSize_26pt;
	public static float textSize_18pt;
	public static float textSize_30pt;
	/**
	 * Created on first use by getGson and reused afterwards.
	 */
	private static Gson gson;
	public static int networkType;
	
	/**
	 * Plain concatenation with no separator handling, so the path must begin with a slash, as
	 * every path constant here does.
	 */
	public static String getUrl(String url) {
		return Public.URL_HOST + url;
	}
	public static String _getUrl(String url) {
		return Public._URL_HOST + url;
	}

	/**
	 * 对url地址加上图片的宽高
	 * 
	 * @param url
	 * @param width
	 * @param height
	 * @return 返回对url加上对应图片宽高之后的url
	 */
	public static String addParamsToImageUrl(String url, int width, int height) {
		// Delegates with mode -1, the sentinel that makes the four-argument overload leave out the
		// m parameter.
		return addParamsToImageUrl(url, width, height, -1);
	}

	/**
	 * 对url地址加上图片的宽高
	 * 
	 * @param url
	 * @param width
	 * @param height
	 * @param mode
	 *            :比例模式
	 * @return 返回对url加上对应图片宽高之后的url
	 */
	public static String addParamsToImageUrl(String url, int width, int height,
			int mode) {
		// Each addParamToUrl call takes the previous result, so w, h and then m accumulate in that
		// order. Unlike _addParamsToImageUrl, zero or negative sizes are still added.
		String reUrl = QLStringUtils.addParamToUrl(url, "w", width);

		reUrl = QLStringUtils.addParamToUrl(reUrl, "h", height);

		if (mode != -1) {
			reUrl = QLStringUtils.addParamToUrl(reUrl, "m", mode);
		}
		return reUrl;
	}
	
	public static String _addParamsToImageUrl(String url, int width, int height) {
		// This wraps the image URL rather than decorating it: the original URL becomes the url
		// parameter of a fixed resize service. Width and height are added only when positive, so
		// passing 0 for one side omits that parameter.
		String reUrl = QLStringUtils.addParamToUrl("http://img.example:8080/img/image_resize.jsp", "url", url);
		if(width>0) {
			reUrl = QLStringUtils.addParamToUrl(reUrl, "w", width);
		}
		if(height>0) {
			reUrl = QLStringUtils.addParamToUrl(reUrl, "h", height);
		}
		return reUrl;
	}

	public static Gson getGson() {
		// Built once and reused, with dates parsed and printed as yyyy-MM-dd HH:mm:ss, matching
		// formatter. The adapter is registered for the Timestamp type imported in this file.
		if (gson == null) {
			GsonBuilder gb = new GsonBuilder();
			gb.setDateFormat("yyyy-MM-dd HH:mm:ss");
			gb.registerTypeAdapter(Timestamp.class,new QLTimestampTypeAdapter());
			gson = gb.create();
		}
		return gson;
	}

	public static float getTextSize(Context context, float PTSize) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Uses the shorter screen side so the result does not depend on orientation, converts it
		// to dp, scales it by PTSize and clamps it to 6..20. Example: 1080 px at density 3 is 360
		// dp; PTSize 0.04 gives 14.4, while PTSize 0.1 gives 36 and is clamped to 20.
		int screenWidth=Math.min(dm.widthPixels, dm.heightPixels);
		float dpiWidth=screenWidth/dm.density;
		float textSize=dpiWidth*PTSize;
		if(textSize<6) textSize=6;
		else if(textSize>20) textSize=20;
		return textSize;
	}
	
	public static String getTime(long time){
		String s_time="";
		// Times within the last minute on the network-corrected clock show as 刚刚, and so do future
		// times, because a negative difference also passes the check. Otherwise the date is
		// formatted as yyyy年MM月dd日 and replaced by HH:mm when it equals today's formatted date.
		// Example: 90 seconds ago earlier today shows the hour and minute; yesterday shows the
		// full date.
		long currentTime=currentTimeMillis();
		if(1000*60>=currentTime-time){
			s_time="刚刚";
		}else{
			s_time = formatterCH.format(new Date(time));
			if(formatterCH.format(new Date(currentTimeMillis())).equals(s_time)){
				s_time =formatterTime.format(new Date(time));
			}
		}
		return s_time;
	}

	public static float getTextSize2(Context context, float PTSize) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth=Math.min(dm.widthPixels, dm.heightPixels);
		// Same scaling as getTextSize, but with only a lower bound of 12 and no upper limit, so
		// 360 dp times 0.1 stays 36.
		float dpiWidth=screenWidth/dm.density;
		float textSize=dpiWidth*PTSize;
		if(textSize<12) textSize=12;
		return textSize;
	}

	public static int getScreenWidthPixels(Context context) {
		// Width in the current orientation, not the shorter side used by the text-size helpers.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	public static int getScreenHeightPixels(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static void networkTimeSynchronous(){
		// Runs on a new thread because it opens a network connection, so the caller returns at
		// once and the offset updates later.
		new Thread(){
	        public void run(){
				try {
					URL url = new URL("https://www.baidu.com/");// 取得资源对象
					HttpURLConnection uc = (HttpURLConnection) url.openConnection();
					uc.connect();// 发出连接
					long ld = 0;
					if (200 == uc.getResponseCode()) {
						ld = uc.getDate();// 读取网站日期时间
						// Server Date header minus the device clock, e.g. server 10:00:05 against
						// device 10:00:00 gives +5000 ms. A non-200 reply resets the offset to 0,
						// while an exception leaves the previous offset in place.
						timeDifference = ld - System.currentTimeMillis();
					}else{
						timeDifference = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	    }.start();
    }

	/**
	 * Milliseconds added to the device clock; it stays 0 until networkTimeSynchronous succeeds.
	 */
	private static long timeDifference=0;
	public static long currentTimeMillis(){
		// Network-corrected time used by getTime; getPlayerSec reads the raw device clock instead.
		return timeDifference+System.currentTimeMillis();
	}

	public static int getWeek(Date data) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);
		// Field 7 is Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so
		// subtracting 1 yields 0 for Sunday through 6 for Saturday.
		int week = cal.get(7)-1;		//周几
		if(week<0) week = 0;
		return week;
	}

	public static void sendComment(Context context, final CommentInfo commentInfo, final Listener<Boolean, CommentInfo> listener){
		Map<String, Object> entity = new HashMap<String, Object>();
		// The author identity goes into both the request and commentInfo, so the listener receives
		// a comment that already carries the display name and avatar. An unbound login-type-1 user
		// is identified by third-party id, name and image; any other logged-in user by the app
		// account. With nobody logged in, neither id is sent.
		UserInfo userInfo = UserManager.getInstance().getLoginedUserInfo();
		if(userInfo!=null){
			if(1==userInfo.getLoginType()&&!userInfo.isBinding()){
				commentInfo.setUserthirdid(userInfo.getThirdId());
				commentInfo.setUserName(userInfo.getThirdNickName());
				commentInfo.setUserImg(userInfo.getThirdImg());
				entity.put("userthirdid", userInfo.getThirdId());
			}else{
				commentInfo.setUserid(userInfo.getId());
				commentInfo.setUserName(userInfo.getName());
				commentInfo.setUserImg(userInfo.getHeadimg());
				entity.put("userid", userInfo.getId());
			}
		}
		entity.put("mediaid", commentInfo.getMediaid());
		entity.put("mediatype", commentInfo.getMediatype());
		entity.put("medianame", commentInfo.getMedianame());
		entity.put("mediaimg", commentInfo.getMediaimg());
		entity.put("content", commentInfo.getContent());
		// parentid is sent only for replies; a top-level comment has parentid 0 or less and omits
		// it.
		if(commentInfo.getParentid()>0){
			entity.put("parentid", commentInfo.getParentid());
		}
		QLHttpUtil http = new SMCHttpGet(context);
		http.setUrl(_getUrl(URL_COMMENT_SEND));
		http.setName("发送评论");
		http.setEntity(entity);
		http.setUseCache(false);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				// Success means the reply JSON holds a parameterMap whose result is exactly
				// success. A null reply, unparseable text, a missing map or any other result falls
				// through to the false callback, and a null listener receives nothing.
				if (reply != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (jsonObj != null) {
						jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));
						if (jsonObj != null) {
							String resultStr = QLJsonUtil.doString(jsonObj.get("result"), "");
							if ("success".equals(resultStr) && listener != null) {
								listener.onCallBack(true, commentInfo);
								return;
							}
						}
					}
				}
				if (listener != null) {
					listener.onCallBack(false, commentInfo);
				}
			}
		});
	}

	public static void deleteComment(Context context, int commentId, final Listener<Boolean, Void> listener){
		Map<String, Object> entity = new HashMap<String, Object>();
		// Sent by POST with only the comment id. The listener gets true or false with a null
		// payload, decided by the same parameterMap.result check as sendComment.
		entity.put("commentId", commentId);
		QLHttpUtil http = new SMCHttpPost(context);
		http.setUrl(_getUrl(URL_COMMENT_DELETE));
		http.setName("删除评论");
		http.setEntity(entity);
		http.setUseCache(false);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (jsonObj != null) {
						jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));
						if (jsonObj != null) {
							String resultStr = QLJsonUtil.doString(jsonObj.get("result"), "");
							if ("success".equals(resultStr) && listener != null) {
								listener.onCallBack(true, null);
								return;
							}
						}
					}
				}
				if (listener != null) {
					listener.onCallBack(false, null);
				}
			}
		});
	}

	/**
	 * 把图片裁剪成圆形
	 */
	public static Bitmap drawCircleBitmap(Bitmap source){
		// Crops the centred square whose side is the shorter dimension, e.g. a 200×100 bitmap
		// gives offsets 50 and 0 and a 100×100 square.
		int min = Math.min(source.getWidth(), source.getHeight());
		Bitmap scaled = Bitmap.createBitmap(source, (source.getWidth() - min) / 2, (source.getHeight() - min) / 2, min, min);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// ARGB_4444 has an alpha channel, so the corners outside the circle stay transparent.
		Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(target);
		canvas.drawCircle(min / 2, min / 2, min / 2, paint);
		// SRC_IN keeps source pixels only where the circle is already drawn. The circle must come
		// first, because SRC_IN over an empty target would draw nothing.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(scaled, 0, 0, paint);
		return target;
	}

	public static void getClientInfo(Context context, final Listener<Void, ClientInfo> listener){
		QLHttpUtil http = new SMCHttpGet(context);
		http.setName("客户端信息");
		http.setUseCache(false);
		http.setUrl(_getUrl(URL_CLIENT_INFO));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("type", "android");
		// Fixed query for the android client; these values are sent unchanged on every call.
		entity.put("status", 3);
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				// A non-null listener is always called, receiving a null ClientInfo when the reply
				// is missing, unparseable, or its jsonObject is absent or empty.
				ClientInfo clientInfo = null;
				if (reply != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (jsonObj != null) {
						// The {} default lets a missing jsonObject and an empty one take the same
						// path, leaving clientInfo null.
						String data = QLJsonUtil.doString(jsonObj.get("jsonObject"), "{}");
						if (!"{}".equals(data)) {
							clientInfo = getGson().fromJson(data, ClientInfo.class);
						}
					}
				}
				if (listener != null) {
					listener.onCallBack(null, clientInfo);
				}
			}
		});
	}

	public static void installApk(Activity mActivity, String apkFilePath){
		File apkFile = new File(apkFilePath);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// Hands the file to the system package installer through a file Uri with the APK MIME
		// type; NEW_TASK starts it in its own task.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		mActivity.startActivity(intent);
	}

	public static void killAPP(Activity activity){
		// Both branches finish the activity, kill this process and exit. They differ only in the
		// ActivityManager call, because killBackgroundProcesses exists from API level 8 and
		// restartPackage is used below that.
		if(Build.VERSION.SDK_INT < 8){
			activity.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			manager.restartPackage(activity.getPackageName());
			System.exit(0);
		}else{
			activity.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			manager.killBackgroundProcesses(activity.getPackageName());
			System.exit(0);
		}
	}

	/**
	 * 检查文本中是否含有敏感词
	 * @return 找到的敏感词，没有则返回null
	 */
	public static String checkSensitiveWord(Context context, String source){
		// Reads the raw word list one line per word and returns the first line found as a
		// substring of source, so file order decides which word is reported when several match.
		// The reader is closed on every path. When the list has any line, a null source throws
		// inside the loop and ends in the catch, which also returns null.
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources()
				.openRawResource(R.raw.sensitive_words)));
		try {
			String sensitive;
			while ((sensitive = reader.readLine()) != null) {
				if (source.contains(sensitive)) {
					reader.close();
					return sensitive;
				}
			}
			reader.close();
			return null;
		} catch (Exception e) {
			try {
				reader.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}

	private static String[] certificationNames;
	private static int[] certificationIcons;
	private static int certificationCount;
	public static void setCertificationIcon(ImageView v_icon, String keyword){
		if(!TextUtils.isEmpty(keyword)){
			// Names and icons load once, on the first call with a non-empty keyword, into parallel
			// arrays matched by index, so both resource arrays must list entries in the same
			// order. An icon entry that is not a resource id becomes 0.
			if(null==certificationNames){
				certificationNames = v_icon.getResources().getStringArray(R.array.mediaself_certification_names);
				certificationCount = 	certificationNames.length;
				certificationIcons = new int[certificationCount];
				TypedArray array = v_icon.getResources().obtainTypedArray(R.array.mediaself_certification_icons);
			    for (int i = 0; i < certificationCount; i++) {
			    	certificationIcons[i] = array.getResourceId(i, 0);
			    }
			    array.recycle();
			}
			// Match is exact and case-sensitive; no match, like an empty keyword, clears the
			// image.
			for(int i=0;i<certificationCount;i++){
				if(keyword.equals(certificationNames[i])){
					v_icon.setImageResource(certificationIcons[i]);
					return;
				}
			}
			v_icon.setImageBitmap(null);
		}else{
			v_icon.setImageBitmap(null);
		}
	}
	//获取播放地址的key
	private static final SimpleDateFormat secDataFormat = new SimpleDateFormat("yyy-MM-dd-HH", Locale.getDefault());
	public static String getPlayerSec(String url){
		// Strips the scheme and host, then the query, leaving the path without its leading slash.
		// That path plus the current local hour stamp is MD5-hashed, so the key changes every
		// hour. Example: for a URL ending in /live/a.m3u8?x=1, the hashed text is live/a.m3u8
		// followed by the year-month-day-hour.
		String tempUrl = url.substring(url.indexOf("://") + 3);
		tempUrl = tempUrl.substring(tempUrl.indexOf("/") + 1);
		int index = tempUrl.indexOf("?");
		// Only a query after at least one path character is removed, since the check needs index >
		// 0.
		if(index > 0) {    // 删除参数
			tempUrl = tempUrl.substring(0, index);
		}
		String secCode = tempUrl + secDataFormat.format(new Date(System.currentTimeMillis()));
		return MD5.encode(secCode.getBytes());
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest integer, e.g. 10 dp
		// at density 2.75 is 27.5 and becomes 28.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in the other direction, e.g. 100 px at density 3 is 33.3 and becomes 33.
		return (int) (pxValue / scale + 0.5f);
	}

	public static boolean loginFTP(FTPUtils ftp) throws IOException {
		// Connects on port 21 and returns FTPUtils' login result; deleteFTPFile deletes only when
		// this is true.
		return ftp.login("upload.example", 21, "<FTP_USER>", "<FTP_PASSWORD>");
	}

	/**
	 * 压缩成JPEG，尽量小于1M
     */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		byte[] bytes = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Tries quality 100, then 90, and so on down to 20, stopping at the first JPEG under 1
		// MiB. If none fits, the quality-20 result is returned anyway. Example: 1.5 MiB at 100 and
		// 0.9 MiB at 90 returns the 90 encoding.
		int quality = 100;
		while (quality > 10) {
			// reset drops the previous attempt, so each toByteArray holds exactly one encoding.
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			bytes = baos.toByteArray();
			if (bytes.length < 1024 * 1024) {
				break;
			}
			quality -= 10;
		}
		return bytes;
	}

	/**
	 * 删除FTP上的文件
     */
	public static void deleteFTPFile(final String ...files) {
		// Runs on a new thread and gives the caller no result. Files are deleted only after a
		// successful login. Every exception is dropped, each delete's outcome is ignored, and the
		// connection is closed in finally on every path.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FTPUtils ftp = new FTPUtils();
				try {
					if (Public.loginFTP(ftp)) {
						for (String file:files) {
							ftp.deleteFile(file);
						}
					}
				} catch (Exception e) {
				} finally {
					try {
						ftp.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public static void getMediaSelfInfo(Context mContext, int articalId, UserInfo userInfo, final Listener<Boolean, MediaSelfInfo> listener){
		// articalId is the profile being viewed and is sent as userId. The viewer's own id is sent
		// as myId, 0 when absent, and myThirdId only when non-zero.
		int userId = 0;
		int thirdId = 0;
		if(userInfo!=null){
			if(userInfo.getId()!=0){
				userId = userInfo.getId();
			}
			if(userInfo.getThirdId()!=0){
				thirdId = userInfo.getThirdId();
			}
		}

		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("userId", articalId);
		entity.put("myId", userId);
		if(thirdId!=0){
			entity.put("myThirdId", thirdId);
		}

		QLHttpUtil http = new SMCHttpGet(mContext);
		http.setUrl(_getUrl(URL_MEDIA_SELF_INFO));
		http.setUseCache(false);
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (jsonObj != null) {
						String data = QLJsonUtil.doString(jsonObj.get("jsonObject"), "{}");
						String status = QLJsonUtil.doString(jsonObj.get("status"), "{}");
						// The listener gets true only when status is success and jsonObject is
						// present and non-empty; every other case gives false with null. A null
						// listener receives neither callback.
						if(!"{}".equals(status)&&"success".equals(status)){
							if (!"{}".equals(data)&&"success".equals(status)) {
								MediaSelfInfo info = getGson().fromJson(data, MediaSelfInfo.class);
								if (listener != null) {
									listener.onCallBack(true,info);
									return;
								}
							}
						}
					}
				}
				if (listener != null) {
					listener.onCallBack(false,null);
				}
			}
		});
	}

	public static void subscribeMediaSelf(Context context, boolean isSubscriber, UserInfo userInfo, int articalId, final Listener<Boolean,Void> listener){
		Map<String, Object> entity = new HashMap<String, Object>();
		// userInfo is read without a null check, so a logged-in user is required. As in
		// sendComment, an unbound login-type-1 user follows by third-party id and any other user
		// by app id.
		if(1==userInfo.getLoginType()&&!userInfo.isBinding()){
			entity.put("followThirdId", userInfo.getThirdId());
		}else{
			entity.put("followId", userInfo.getId());
		}
		entity.put("followedId", articalId);
		QLHttpUtil http = new SMCHttpGet(context);
		// The flag chooses only the endpoint; subscribing and unsubscribing send the same
		// parameters.
		if(isSubscriber){
			http.setUrl(_getUrl(URL_MEDIA_SELF_ADD_SUBSCRIBE));
		}else{
			http.setUrl(_getUrl(URL_MEDIA_SELF_CANCEL_SUBSCRIBE));
		}
		http.setEntity(entity);
		http.setUseCache(false);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				// Unlike the other helpers, success here is any parameterMap result string ending
				// in 成功 rather than an exact success.
				JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (jsonObj != null) {
					jsonObj = QLJsonUtil.doJSONObject(jsonObj
							.get("parameterMap"));
					if (jsonObj != null) {
						String resultStr = QLJsonUtil.doString(
								jsonObj.get("result"), "");
						if (listener != null
								&& resultStr.endsWith("成功")) {
							listener.onCallBack(true, null);
							return;
						}
					}
				}
				if (listener != null) {
					listener.onCallBack(false, null);
				}
			}
		});
	}

}
