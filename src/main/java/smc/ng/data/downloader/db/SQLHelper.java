/*
 * Opens the downloadtask.db SQLite database at version 1 and creates its single task table; one
 * shared instance serves every caller.
 */
package smc.ng.data.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载任务数据库
 *
 */
class SQLHelper extends SQLiteOpenHelper{

	//数据库名
	private static final String	DATABASE_NAME = "downloadtask.db";
	//数据库版本 
	private static final int DATABASE_VERSION = 1;
	//下载任务表名
	public static final String TABLE_DOWNLOAD_TASK = "downloadtask";
	
	private static SQLHelper helper = null;
	private SQLHelper(Context context) {
		// 第三个参数CursorFactory指定在执行查询时获得一个游标实例的工厂类,设置为null,代表使用系统默认的工厂类
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// These column names must match DownloadKey, which DownloadHelper uses for every read and
		// write.
		String downloadtasktable = "create table " + TABLE_DOWNLOAD_TASK
				+ " (_id integer primary key, uuid TEXT, url TEXT, "
				+ "directory TEXT, "
				+ "label TEXT, "
				+ "contenttype integer, "
				+ "videoid integer, "
				+ "filename TEXT, "
				+ "isfinished TEXT, "
				+ "size integer, "
				+ "curlength integer, "
				+ "type TEXT, "
				+ "header TEXT )";
		db.execSQL(downloadtasktable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising the version drops the table, discarding all stored tasks before it is recreated
		// empty.
		db.execSQL("drop table if exists " + TABLE_DOWNLOAD_TASK);
		onCreate(db);
	}

	/**
	 * 获取helper唯一实例
	 * @param ctx
	 */
	public static synchronized SQLHelper getInstance(Context ctx) {
		if (helper == null) {
			// The first caller's application context is kept, and later contexts are ignored.
			helper = new SQLHelper(ctx.getApplicationContext());
		}
		return helper;
	}
}
