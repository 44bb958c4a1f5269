/*
 * Creates and opens login.db at schema version 1, holding the single login table that LoginInfoSQL
 * reads and writes.
 */
package com.my.xcircle.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlOpenHelp extends SQLiteOpenHelper {
	
	public SqlOpenHelp(Context context) {
		super(context, "login.db", null, 1);
	}

	//account,sex,nickName,description,url,useId,password,accountType
	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is an integer primary key, so a second insert with the same id fails. The other eight
		// columns hold the fields LoginInfoSQL stores.
		db.execSQL("create table login (id integer primary key,account varchar(20),sex varchar(20),"
				+ "nickname varchar(20),description varchar(30),url varchar(100),useId varchar(20),"
				+ "password varchar(30),accountType varchar(10))");
	}

	/**
	 * While the version stays 1, an existing table is never changed.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
