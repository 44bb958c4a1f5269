/*
 * Records which items the current user has praised, in the SQLite table praise keyed by userId,
 * contentId and contentType with a praiseTime stamp. praiseComment and praiseContent send the
 * praise to the server first. They write the local row only when the reply's parameterMap.result
 * equals "success". isPraise then answers from that table, and updateAll prunes it after 30 days.
 * The singleton is rebuilt whenever its helper is missing or closed.
 */
package smc.ng.data.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.util.HashMap;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.pojo.UserInfo;
import smc.ng.database.DBHelper;
import smc.ng.database.SQLiteHelper;

public class PraiseManager
{
	private static PraiseManager instance = null;

	private SQLiteHelper helper = null;

	private PraiseManager()
	{
		helper = DBHelper.getInstance().getSQLiteHelper();
	}

	public static synchronized PraiseManager getInstance()
	{
		if (instance == null || instance.helper == null || instance.helper.isClose())
			instance = new PraiseManager();
		return instance;
	}

	/**
	 * 是否点赞过
	 * 
	 * @param contentId
	 * @param contentType
	 * @return
	 */
	public synchronized boolean isPraise(int contentId, int contentType)
	{
		// Any matching row counts as praised, regardless of its praiseTime.
		int userId = UserManager.getInstance().getUserId();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("praise", null, "userId=? and contentId=? and contentType=?", new String[] { Integer.toString(userId), Integer.toString(contentId), Integer.toString(contentType) }, null, null, null);
		boolean flag = cursor.getCount() > 0;
		cursor.close();
		return flag;
	}

	/**
	 * 评论点赞
	 * 
	 * @param context
	 * @param contentId 评论ID
	 */
	public void praiseComment(final Context context, final int contentId)
	{
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("commentId", contentId);
		// The media fields are sent as zeros and empty strings; only commentId and type carry
		// data.
		entity.put("mediaId", 0);
		entity.put("mediaType", 0);
		entity.put("mediaTitle", "");
		entity.put("mediaImg", "");
		entity.put("userName", "");
		entity.put("type", "up");
		// 判断登录用户是否是第三方登录用户
		UserInfo user = UserManager.getInstance().getLoginedUserInfo();
		// An unbound account with loginType 1 is identified by its third-party id, and any other
		// account by its user id. Exactly one of the two keys is sent.
		if (1 == user.getLoginType() && !user.isBinding())
			entity.put("saveUserThirdId", user.getThirdId());// 第三方登录用户ID
		else
			entity.put("saveUserId", user.getId());
		// 提交成功后在本地记录点赞
		QLHttpUtil http = new SMCHttpGet(context);
		http.setEntity(entity);
		http.setName("评论点赞");
		http.setUrl(Public._getUrl("/topic-service/commentinfo/updateUpCount.to"));
		http.startConnection(new QLHttpResult()
		{
			@Override
			public void reply(QLHttpReply reply)
			{
				// The reply is expected in the shape {"parameterMap":{"result":"success"}}. When
				// any step yields null or result differs, nothing is stored locally and no error
				// is raised.
				JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (jsonObj != null)
				{
					jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));
					if (jsonObj != null)
					{
						String jsonStr = QLJsonUtil.doString(jsonObj.get("result"));
						// Comment praises are stored under the fixed contentType 101, so
						// isPraise(commentId, 101) reports them.
						if ("success".equals(jsonStr))
							praise(context, contentId, 101);
					}
				}
			}
		});
	}

	/**
	 * 内容点赞
	 * 
	 * @param context
	 * @param contentId 内容ID
	 * @param contentType 内容类型
	 */
	public void praiseContent(final Context context, final int contentId, final int contentType)
	{
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("contentId", contentId);
		entity.put("contentType", contentType);
		entity.put("upCountType", "up");
		entity.put("mediaImg", "");
		entity.put("userName", "");
		// 判断登录用户是否是第三方登录用户
		UserInfo user = UserManager.getInstance().getLoginedUserInfo();
		if (1 == user.getLoginType() && !user.isBinding())
			entity.put("saveUserThirdId", user.getThirdId());// 第三方登录用户ID
		else
			entity.put("saveUserId", user.getId());
		// 提交成功后在本地记录点赞
		QLHttpUtil http = new SMCHttpGet(context);
		http.setEntity(entity);
		http.setName("内容点赞");
		http.setUrl(Public._getUrl("/topic-service/section/updateUpCount.to"));
		http.startConnection(new QLHttpResult()
		{
			@Override
			public void reply(QLHttpReply reply)
			{
				JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (jsonObj != null)
				{
					jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));
					if (jsonObj != null)
					{
						String jsonStr = QLJsonUtil.doString(jsonObj.get("result"));
						// Stores the content's own type, so isPraise called with the same
						// contentId and contentType finds it.
						if ("success".equals(jsonStr))
							praise(context, contentId, contentType);
					}
				}
			}
		});
	}

	/**
	 * 点赞操作
	 * 
	 * @param contentId
	 * @param contentType
	 * @return
	 */
	private synchronized boolean praise(Context context, int contentId, int contentType)
	{
		// This is an upsert keyed like isPraise: an existing row only gets a new praiseTime, and
		// otherwise a row is inserted. It returns false when the update touches no rows or the
		// insert gives a row id ≤ 0; SQLiteDatabase.insert returns -1 on error.
		boolean succeed = true;
		int userId = UserManager.getInstance().getUserId();
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM praise WHERE userId=" + userId + " AND contentId=" + contentId + " AND contentType=" + contentType, null);
		if (cursor.getCount() > 0)
		{
			ContentValues cv = new ContentValues();
			cv.put("praiseTime", Public.currentTimeMillis());
			int rows = db.update("praise", cv, "userId=? and contentId=? and contentType=?", new String[] { Integer.toString(userId), Integer.toString(contentId), Integer.toString(contentType) });
			if (rows <= 0)
				succeed = false;
		}
		else
		{
			ContentValues cv = new ContentValues();
			cv.put("userId", userId);
			cv.put("contentId", contentId);
			cv.put("contentType", contentType);
			cv.put("praiseTime", Public.currentTimeMillis());
			long lg = db.insert("praise", null, cv);
			if (lg <= 0)
				succeed = false;
		}
		cursor.close();
		db.close();
		return succeed;
	}

	/**
	 * 定期更新实体对象：30天前自动删除
	 */
	public synchronized void updateAll()
	{
		int userId = UserManager.getInstance().getUserId();
		SQLiteDatabase db = helper.getWritableDatabase();
		// The trailing long literal matters here. 30 × 24 × 60 × 60 = 2,592,000 fits in an int,
		// but times 1000 it becomes 2,592,000,000, above Integer.MAX_VALUE, so the last multiply
		// must be done in long. Rows of the current user praised before that cutoff are deleted.
		long praiseTime = Public.currentTimeMillis() - 30 * 24 * 60 * 60 * 1000l;
		db.delete("praise", "userId=? and praiseTime<?", new String[] { Integer.toString(userId), Long.toString(praiseTime) });
		db.close();
	}
}
