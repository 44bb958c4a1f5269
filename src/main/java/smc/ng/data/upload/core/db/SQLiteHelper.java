/*
 * Wraps SQLiteOpenHelper around create statements and table names supplied by the caller, and adds
 * small CRUD helpers. Every helper opens a database, performs one operation and closes it through
 * closeDb, so no connection is held between calls.
 */
package smc.ng.data.upload.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 	数据库操作
 *
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	private String[] createSql = new String[0];
	private String[] table = new String[0];

	public SQLiteHelper(Context context, String name, int version,
			String[] createSql, String[] tabel) {
		super(context, name, null, version);
		this.createSql = createSql;
		this.table = tabel;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (int i = 0; i < this.createSql.length; i++) {
			db.execSQL(this.createSql[i]);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops every listed table and recreates it, so all stored rows are lost.
		for (int i = 0; i < table.length; i++) {
			db.execSQL("drop table if exists " + table[i]);
		}
		onCreate(db);
	}

	/**
	 * 判断表是否为空
	 * 
	 * @param table
	 *            需要判断的表名
	 * @return 是否为空
	 */
	public boolean isEmpty(String table) {
		boolean bool = false;
		SQLiteDatabase db = getReadableDatabase();
		// COUNT() yields one row. A null or "0" count reports the table as empty.
		Cursor c = db.rawQuery("SELECT COUNT() FROM " + table, null);
		String count = null;
		if (c.moveToNext()) {
			count = c.getString(0);
		}
		if (count == null || "0".equals(count)) {
			bool = true;
		}
		closeDb(db, c);
		return bool;
	}
	
	/**
	 * 更新表中数据
	 */
	public boolean update(String table, ContentValues values,
			String whereClause, String... whereArgs) {
		
		SQLiteDatabase db = getWritableDatabase();
		
		int result = db.update(table, values, whereClause, whereArgs);
		
		closeDb(db, null);
		
		// True when at least one row matched the where clause.
		return result > 0 ? true : false;
	}

	public long insert(String table, ContentValues values) {
		
		SQLiteDatabase db = getWritableDatabase();
		
		long result = db.insert(table, null, values);
		
		closeDb(db, null);
		
		return result;
	}


	/**
	 * 插入或者更新表中数据
	 */
	public boolean insertOrUpdate(String table, ContentValues values,
			String whereClause, String... whereArgs) {
		
		SQLiteDatabase db = getReadableDatabase();
		// The existence check and the write that follows each open the database separately.
		Cursor cursor = db.query(table, null, whereClause, whereArgs, null,
				null, null);
		int result = cursor.getCount();
		
		closeDb(db, cursor);
		
		if (result > 0) {
			return update(table, values, whereClause, whereArgs);
		} else {
			// insert returns -1 on failure, so only a positive row id counts as success.
			return insert(table, values) > 0;
		}
	}
	
	/**
	 * 删除表中数据
	 */
	public boolean delete(String table, String whereClause,
			String... whereArgs) {
		boolean result = false;
		SQLiteDatabase db = getWritableDatabase();
		try {
			// Any exception, SQL or otherwise, is reported as false, and the database is closed
			// either way.
			result = db.delete(table, whereClause, whereArgs) > 0;
		} catch (SQLException e) {
			result = false;
		} catch (Exception e) {
			result = false;
		} finally {
			closeDb(db, null);
		}
		return result;
	}

	/**
	 * 关闭数据库操作
	 * 
	 * @param db
	 *            SQLiteDatabase
	 * @param c
	 *            Cursor
	 */
	public void closeDb(SQLiteDatabase db, Cursor c) {
		// Accepts null for either argument. The cursor is closed before the database it reads
		// from.
		if (c != null) {
			c.close();
		}
		if (db != null) {
			db.close();
		}
	}

}
