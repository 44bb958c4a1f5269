/*
 * Persists upload tasks in table video of database video.db and rebuilds them at load time. Each
 * method builds a fresh SQLiteHelper, whose operations open and close the database per call.
 * insert writes every UploadInfo field, while update rewrites only status, send type and the two
 * progress counters. Title, paths, names and video id therefore stay as inserted.
 */
package smc.ng.data.upload.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ng.custom.util.debug.QLLog;

import java.util.ArrayList;

import smc.ng.data.upload.core.UploadInfo;

/**
 * 上传数据库
 */
public final class DBBusiness {

	private static final String tag = DBBusiness.class.getSimpleName();
	private static final String NAME = "video.db";
	/**
	 * Raising this makes SQLiteHelper drop and recreate the table, which loses all stored tasks.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_TABEL = "video";

	/**
	 * Column names here must match DBColumns, spelling included, because reads and writes address
	 * columns through those constants.
	 */
	private static final String SQL_CREATE = "CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "status INTEGER,send_type INTEGER,progrees INTEGER,sum_progrees INTEGER,title TEXT,upload_directoy TEXT,local_video_path TEXT,upload_video_name TEXT,thumb TEXT,thumb_name TEXT,video_id INTEGER)";

	/**
	 * Maps every persisted UploadInfo field to its column. _id is left out so SQLite assigns it.
	 */
	public static ContentValues getContentValues(UploadInfo i) {
		i.log();
		ContentValues c = new ContentValues();
		c.put(DBColumns.STATUS, i.status);
		c.put(DBColumns.SEND_TYPE, i.sendType);
		c.put(DBColumns.PROGREES, i.progress);
		c.put(DBColumns.SUM_PROGREES, i.sumProgree);
		c.put(DBColumns.TITLE, i.getTitle());
		c.put(DBColumns.UPLOAD_DIRECTOY, i.getUploadDirectoyPath());
		c.put(DBColumns.LOCAL_VIDEO_PATH, i.getLocalVideoFilePath());
		c.put(DBColumns.UPLOAD_VIDEO_NAME, i.getVideoFileName());
		c.put(DBColumns.THUMB, i.getLocalImageFilePath());
		c.put(DBColumns.THUMB_NAME, i.getImageFileName());
		c.put(DBColumns.VIDEO_ID, i.getVideoId());
		return c;
	}
	public static SQLiteHelper getSQLiteHelper(Context ctx){
		return new SQLiteHelper(ctx, NAME, DATABASE_VERSION,
				new String[] { SQL_CREATE }, new String[] { DATABASE_TABEL });
	}

	/** 添加新上传任务 */
	public static long insert(Context ctx, UploadInfo i) {
		SQLiteHelper sqlite = getSQLiteHelper(ctx);
		// Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails.
		return sqlite.insert(DATABASE_TABEL, DBBusiness.getContentValues(i));
	}

	/** 根据id删除上传任务 */
	public static boolean delete(Context ctx, long id) {
		SQLiteHelper sqlite = getSQLiteHelper(ctx);
		// The id is bound as a string argument. The result is true only when at least one row was
		// removed.
		return sqlite.delete(DATABASE_TABEL, DBColumns._ID + " = ?",
				id + "");
	}

	/** 获取所有上传任务数据 */
	public static ArrayList<UploadInfo> getAllData(Context ctx) {
		ArrayList<UploadInfo> list = new ArrayList<>();
		SQLiteHelper sqlite = getSQLiteHelper(ctx);
		SQLiteDatabase db = sqlite.getReadableDatabase();
		// Reads every row. An empty table gives an empty list.
		Cursor c = db.rawQuery("SELECT * FROM " + DATABASE_TABEL, null);
		int count = c.getCount();
		QLLog.v(tag, "count=" + count);
		while (c.moveToNext()) {
			UploadInfo i = new UploadInfo();
			i.setId(c.getLong(c.getColumnIndex(DBColumns._ID)));
			i.status = c.getInt(c.getColumnIndex(DBColumns.STATUS));
			i.sendType = c.getInt(c.getColumnIndex(DBColumns.SEND_TYPE));
			i.progress = c.getLong(c.getColumnIndex(DBColumns.PROGREES));
			i.sumProgree = c.getLong(c.getColumnIndex(DBColumns.SUM_PROGREES));
			i.setTitle(c.getString(c.getColumnIndex(DBColumns.TITLE)));
			i.setUploadDirectoyPath(c.getString(c.getColumnIndex(DBColumns.UPLOAD_DIRECTOY)));
			i.setLocalVideoFilePath(c.getString(c.getColumnIndex(DBColumns.LOCAL_VIDEO_PATH)));
			i.setVideoFileName(c.getString(c.getColumnIndex(DBColumns.UPLOAD_VIDEO_NAME)));
			i.setLocalImageFilePath(c.getString(c.getColumnIndex(DBColumns.THUMB)));
			i.setImageFileName(c.getString(c.getColumnIndex(DBColumns.THUMB_NAME)));
			i.setVideoId(c.getInt(c.getColumnIndex(DBColumns.VIDEO_ID)));
			list.add(i);
		}
		sqlite.closeDb(db, c);
		return list;
	}

	/** 更新上传进度 */
	public synchronized static boolean update(Context ctx, UploadInfo i) {

		// Static synchronized, so progress writes from all upload threads are serialized on the
		// class. The row is matched by the id the task got from insert, and false means no row
		// matched.
		ContentValues c = new ContentValues();
		c.put(DBColumns.STATUS, i.status);
		c.put(DBColumns.SEND_TYPE, i.sendType);
		c.put(DBColumns.PROGREES, i.progress);
		c.put(DBColumns.SUM_PROGREES, i.sumProgree);
		SQLiteHelper sqlite = getSQLiteHelper(ctx);
		return sqlite.update(DATABASE_TABEL, c, DBColumns._ID + " = ?", i.getId()
				+ "");
	}
}
