/*
 * Keeps one signed-in user's profile in the local SQLite table "login", reached through
 * SqlOpenHelp. Each method opens the database, runs one insert, delete, query or update, then
 * closes the database and any cursor before returning. The profile row always uses the fixed id
 * 100: add writes it, update rewrites it or falls back to add when that row is missing, and the
 * single-field updates change only that row. Lookups by account either report whether a row exists
 * or build LoginDao objects from the row's columns.
 */
package com.my.xcircle.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class LoginInfoSQL {
	/**
	 * Each method asks this helper for a fresh database handle and closes it itself, so no
	 * connection outlives a call.
	 */
	private SqlOpenHelp helper;
	
	public LoginInfoSQL(Context context) {
		helper = new SqlOpenHelp(context);
	}
	
	/**
	 * Writes every profile column under id 100 and returns insert's new row id, or -1 when SQLite
	 * rejects the insert.
	 */
	public long add(String useId,String nickName,String account,String url
			,String sex,String description,String password,String accountType){
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", 100);
		values.put("account", account);
		values.put("sex", sex);
		values.put("nickname", nickName);
		values.put("description", description);
		values.put("url", url);
		values.put("useId", useId);
		values.put("password", password);
		values.put("accountType", accountType);
		long id = db.insert("login", null, values);
		db.close();
		return id;
	}
	
	/**
	 * Removes every row whose account equals name and returns how many went; 0 means none matched.
	 */
	public int delete(String name){
		SQLiteDatabase db = helper.getWritableDatabase();
		int id=db.delete("login", "account=?", new String[]{name});
		db.close();
		return id;
	}
	
	/**
	 * A fresh cursor's moveToNext is true only if the query found at least one row, so this
	 * reports existence without reading any column.
	 */
	public boolean find(String account) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("login", null, "account=?", new String[] { account }, null, null, null);
		boolean isNext = cursor.moveToNext();
		cursor.close();
		db.close();
		return isNext;
	}
	
	/**
	 * Only the first matching row is read; with no match the method returns null, so callers must
	 * check before use.
	 */
	public LoginDao findAccount(String account) {
		LoginDao loginDao = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("login", null, "account=?", new String[] { account }, null, null, null);
		if (cursor.moveToNext()) {
			String strAccount = cursor.getString(cursor.getColumnIndex("account"));
			String sex = cursor.getString(cursor.getColumnIndex("sex"));
			String nickName = cursor.getString(cursor.getColumnIndex("nickname"));
			String description = cursor.getString(cursor.getColumnIndex("description"));
			String url = cursor.getString(cursor.getColumnIndex("url"));
			String useId = cursor.getString(cursor.getColumnIndex("useId"));
			String password = cursor.getString(cursor.getColumnIndex("password"));
			String accountType = cursor.getString(cursor.getColumnIndex("accountType"));
			loginDao = new LoginDao(strAccount, sex, nickName, description, url, useId, password, accountType);
		}
		cursor.close();
		db.close();
		return loginDao;
	}
	
	/**
	 * Just six columns are queried, so each LoginDao gets null password and accountType; an empty
	 * table gives an empty list.
	 */
	public List<LoginDao> findAll(){
		List<LoginDao> list = new ArrayList<LoginDao>();
		String[] str = {"account","sex","nickname","description","url","useId"};
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("login", str, null , null, null, null, null);
		while(cursor.moveToNext()){
			String account = cursor.getString(cursor.getColumnIndex("account"));
			String sex = cursor.getString(cursor.getColumnIndex("sex"));
			String nickName = cursor.getString(cursor.getColumnIndex("nickname"));
			String description = cursor.getString(cursor.getColumnIndex("description"));
			String url = cursor.getString(cursor.getColumnIndex("url"));
			String useId = cursor.getString(cursor.getColumnIndex("useId"));
			LoginDao loginDao = new LoginDao(account, sex, nickName, description, url, useId, null, null);
			list.add(loginDao);
		}
		cursor.close();
		db.close();
		return list;		
	}
	
	/**
	 * The id column is matched as a string argument; update passes "100".
	 */
	public boolean findByID(String id){
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("login", null, "id=?", new String[]{id}, null, null, null);
		boolean isNext = cursor.moveToNext();
		cursor.close();
		db.close();
		return isNext;
	}
	
	/**
	 * If row 100 exists, db.update's count is returned, normally 1; otherwise add creates the row
	 * and the method returns the starting value 1, not add's result.
	 */
	public int update(String useId,String nickName,String account,String url,String sex
			,String description,String password,String accountType){
		int updateID=1;
		// Checked first because updating a missing row changes nothing and would leave no profile
		// stored.
		if (findByID("100")) {
			String id = "100";
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("account", account);
			values.put("sex", sex);
			values.put("nickname", nickName);
			values.put("description", description);
			values.put("url", url);
			values.put("useId", useId);
			values.put("password", password);
			values.put("accountType", accountType);
			updateID = db.update("login", values, "id=?", new String[] { id });
			db.close();
		} else {
			add(useId,nickName,account,url,sex,description,password,accountType);
		}
		return updateID;
	}
	/**
	 * Returns 0 if row 100 has not yet been written by add or update, since then no row matches.
	 */
	public int updateDescription(String description){
		int updateID=1;
		String id = "100";
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("description", description);
		updateID = db.update("login", values, "id=?", new String[] { id });
		db.close();
		return updateID;
	}
	/**
	 * Like updateDescription, but for the nickname column only.
	 */
	public int updateNickName(String nickName){
		int updateID=1;
		String id = "100";
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("nickname", nickName);
		updateID = db.update("login", values, "id=?", new String[] { id });
		db.close();
		return updateID;
	}
	/**
	 * Like updateDescription, but for the sex column only.
	 */
	public int updateSex(String sex){
		int updateID = 1;
		String id = "100";
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sex", sex);
		updateID = db.update("login", values, "id=?", new String[] { id });
		db.close();
		return updateID;
	}
}
