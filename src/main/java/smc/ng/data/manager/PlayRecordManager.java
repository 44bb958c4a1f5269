/*
 * Keeps per-user play records in the SQLite table play_record, with one row per userId, contentId
 * and contentType. Each row stores the whole PlayRecordInfo as Gson JSON in json_set, plus a
 * validTime stamp. Every method reads the current user from UserManager and opens a database from
 * the shared helper. It closes the cursor and the database before returning. All public methods
 * are synchronized on the singleton.
 */
package smc.ng.data.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import smc.ng.data.Public;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.database.DBHelper;
import smc.ng.database.SQLiteHelper;

public class PlayRecordManager
{
	private static PlayRecordManager instance = null;

	/**
	 * Helper obtained from DBHelper; getInstance replaces the whole manager when this is null or
	 * reports closed.
	 */
	private SQLiteHelper helper = null;

	private PlayRecordManager()
	{
		helper = DBHelper.getInstance().getSQLiteHelper();
	}

	public static synchronized PlayRecordManager getInstance()
	{
		// A cached instance is rebuilt from DBHelper whenever its helper is missing or closed.
		if (instance == null || instance.helper == null || instance.helper.isClose())
			instance = new PlayRecordManager();
		return instance;
	}

	/**
	 * 保存播放记录
	 * 
	 * @param info
	 */
	public synchronized void save(PlayRecordInfo info)
	{
		int userId = UserManager.getInstance().getUserId();
		SQLiteDatabase db = helper.getWritableDatabase();
		String whereClause = "userId=? and contentId=? and contentType=?";
		String[] whereArgs = { Integer.toString(userId), Integer.toString(info.getContentId()), Integer.toString(info.getContentType()) };
		// This is an upsert: an existing row for the same user, content and type is overwritten in
		// place, and otherwise a new row is inserted.
		Cursor cursor = db.query("play_record", null, whereClause, whereArgs, null, null, null);
		if (cursor.getCount() > 0)
		{
			ContentValues cv = new ContentValues();
			cv.put("validTime", Public.currentTimeMillis());
			cv.put("json_set", Public.getGson().toJson(info));
			// Only validTime and json_set change, because the three key columns already match
			// whereArgs. Refreshing validTime here is what keeps a replayed record out of
			// updateAll's seven-day purge.
			db.update("play_record", cv, whereClause, whereArgs);
		}
		else
		{
			ContentValues cv = new ContentValues();
			cv.put("userId", userId);
			cv.put("contentId", info.getContentId());
			cv.put("contentType", info.getContentType());
			cv.put("validTime", Public.currentTimeMillis());
			cv.put("json_set", Public.getGson().toJson(info));
			db.insert("play_record", null, cv);
		}
		cursor.close();
		db.close();
	}

	/**
	 * 删除播放记录
	 * 
	 * @param infos
	 */
	public synchronized void delete(List<PlayRecordInfo> infos)
	{
		int userId = UserManager.getInstance().getUserId();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Rows are matched on the current user plus each info's contentId and contentType; an
		// empty list deletes nothing.
		for (PlayRecordInfo info : infos)
		{
			db.delete("play_record", "userId=? and contentId=? and contentType=?", new String[] { Integer.toString(userId), Integer.toString(info.getContentId()), Integer.toString(info.getContentType()) });
		}
		db.close();
	}

	/**
	 * 获取所有播放记录集合
	 * 
	 * @return
	 */
	public synchronized ArrayList<PlayRecordInfo> getPlayRecordList()
	{
		int userId = UserManager.getInstance().getUserId();
		ArrayList<PlayRecordInfo> infos = new ArrayList<PlayRecordInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("play_record", null, "userId=?", new String[] { Integer.toString(userId) }, null, null, null);
		// No ordering is requested. Rows with a null or empty json_set are skipped rather than
		// added as null.
		while (cursor.moveToNext())
		{
			String jsonSet = cursor.getString(cursor.getColumnIndex("json_set"));
			if (!TextUtils.isEmpty(jsonSet))
			{
				PlayRecordInfo info = Public.getGson().fromJson(jsonSet, new TypeToken<PlayRecordInfo>(){}.getType());
				infos.add(info);
			}
		}
		cursor.close();
		db.close();
		return infos;
	}

	/**
	 * 获取播放记录对象
	 * 
	 * @param sectionId
	 * @param contentId
	 * @param contentType
	 * @return
	 */
	public synchronized PlayRecordInfo getPlayRecordInfo(int sectionId, int contentId, int contentType)
	{
		// sectionId plays no part in the lookup, and only the first matching row is read. The
		// method never returns null: with no row or an empty json_set, it returns a new
		// PlayRecordInfo(sectionId, contentId, contentType).
		int userId = UserManager.getInstance().getUserId();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("play_record", null, "userId=? and contentId=? and contentType=?", new String[] { Integer.toString(userId), Integer.toString(contentId), Integer.toString(contentType) }, null, null, null);
		PlayRecordInfo result = null;
		if (cursor.moveToNext())
		{
			String jsonSet = cursor.getString(cursor.getColumnIndex("json_set"));
			if (!TextUtils.isEmpty(jsonSet))
			{
				result = Public.getGson().fromJson(jsonSet, PlayRecordInfo.class);
			}
		}
		cursor.close();
		db.close();
		if (result != null)
			return result;
		return new PlayRecordInfo(sectionId, contentId, contentType);
	}

	/**
	 * 定期更新实体对象：七天前自动删除
	 * 
	 */
	public synchronized void updateAll()
	{
		int userId = UserManager.getInstance().getUserId();
		SQLiteDatabase db = helper.getWritableDatabase();
		// The cutoff is now minus 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. Rows of the current
		// user whose validTime is below it are deleted, and other users' rows are left alone.
		long validTime = Public.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000l;
		db.delete("play_record", "userId=? and validTime<?", new String[] { Integer.toString(userId), Long.toString(validTime) });
		db.close();
	}
}
