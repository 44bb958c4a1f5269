/*
 * Opens the database named and versioned by the given SQLInstance. It creates every SQLEntity
 * table when the database is first created and rebuilds them all when the version rises; it also
 * tracks whether close was called.
 */
package smc.ng.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 	数据库操作：按SQLInstance提供的库名、版本和表建库
 *
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	private SQLInstance instance;
	private boolean close = false;

	public SQLiteHelper(Context context, SQLInstance instance) {
		super(context, instance.getDatabaseName(), null, instance.getDatabaseVersion());
		this.instance = instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (SQLEntity entity : instance.getSQLEntity()) {
			db.execSQL(entity.getCreateSql());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops each listed table before recreating it, so any stored rows are lost on a version
		// increase.
		for (SQLEntity entity : instance.getSQLEntity()) {
			db.execSQL("drop table if exists " + entity.getTableName());
		}
		onCreate(db);
	}

	@Override
	public synchronized void close() {
		super.close();
		// Set after the superclass close, so isClose turns true only once closing has run.
		close = true;
	}

	/**
	 * 数据库是否已关闭
	 */
	public boolean isClose() {
		return close;
	}

	/**
	 * 关闭数据库操作
	 * 
	 * @param db
	 *            SQLiteDatabase
	 * @param c
	 *            Cursor
	 */
	public static void closeDb(SQLiteDatabase db, Cursor c) {
		// Closes the cursor before its database; either argument may be null.
		if (c != null) {
			c.close();
		}
		if (db != null) {
			db.close();
		}
	}
}
