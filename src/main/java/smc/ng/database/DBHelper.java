/*
 * Describes the app's local database as a file name, a version number and a list of table
 * definitions, and keeps one shared instance that passes this description to an SQLiteHelper.
 * getInstance builds that instance from the application context on first use. It builds a new one
 * whenever the held helper is missing or reports itself closed, so a helper fetched through
 * getInstance().getSQLiteHelper() is the current one. Each of the six TABLE_ names becomes one
 * SQLEntity whose columns are added as name and type strings.
 */
package smc.ng.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import smc.ng.AndroidFactory;

public class DBHelper implements SQLInstance{
	
	
	public static final String TABLE_ACCOUNT      ="account";            //账号 表
	public static final String TABLE_FAVORITE     ="favorite";           //收藏 表
	public static final String TABLE_RESERVE      ="reserve";            //预约 表
	public static final String TABLE_PRAISE       ="praise";             //赞 表
	public static final String TABLE_PLAY_RECORD  ="play_record";        //播放记录 表
	public static final String TABLE_TABS         ="home_tabs";          //首页动态tag 表
	
	private final String name= "firstVideo.db";
	private final int version = 1;
	
	private SQLiteHelper helper=null;
	private static DBHelper instance=null;
	
	/**
	 * Private, so instances come only from getInstance. The helper gets the application context
	 * rather than the caller's, so the shared instance never holds on to an Activity.
	 */
	private DBHelper(Context context){
		helper = new SQLiteHelper(context.getApplicationContext(), this);
	}
	
	public String getDatabaseName() {
		return this.name;
	}

	public int getDatabaseVersion() {
		return this.version;
	}

	/**
	 * Builds a new list on each call, with one entity per table. Columns stay in the order they
	 * are added, and type strings are passed through exactly as written, for example "long" for
	 * praiseTime and validTime.
	 */
	public List<SQLEntity> getSQLEntity() {
		List<SQLEntity> list = new ArrayList<SQLEntity>();
		
		SQLEntity accountEntity = new SQLEntity(TABLE_ACCOUNT);
		accountEntity.addField("userId", "integer");
		accountEntity.addField("loginType", "text");
		accountEntity.addField("loginStatus", "integer");
		accountEntity.addField("json_set",  "text");
		accountEntity.addField("message_json_set", "text");
		list.add(accountEntity);
		
		SQLEntity homeTabsEntity = new SQLEntity(TABLE_TABS);
		homeTabsEntity.addField("type", "text");
		homeTabsEntity.addField("tabs", "text");
		list.add(homeTabsEntity);
		
		SQLEntity favoriteEntity = new SQLEntity(TABLE_FAVORITE);
		favoriteEntity.addField("favoriteId", "integer");                 
		favoriteEntity.addField("status", "integer");                       
		favoriteEntity.addField("sectionId", "integer");                  
		favoriteEntity.addField("contentId", "integer");                 
		favoriteEntity.addField("contentType", "integer");                    
		favoriteEntity.addField("json_set", "text");
		list.add(favoriteEntity);
		
		SQLEntity reserveEntity = new SQLEntity(TABLE_RESERVE);
		reserveEntity.addField("reserveId", "integer");
		reserveEntity.addField("status", "integer");
		reserveEntity.addField("sectionId", "integer");
		reserveEntity.addField("reserveTime", "text");
		reserveEntity.addField("channelId", "integer");
		reserveEntity.addField("json_set", "text");
		list.add(reserveEntity);
		
		
		SQLEntity praiseEntity = new SQLEntity(TABLE_PRAISE);
		praiseEntity.addField("userId", "integer");
		praiseEntity.addField("contentId", "integer");
		praiseEntity.addField("contentType", "integer");
		praiseEntity.addField("praiseTime", "long");
		list.add(praiseEntity);
		
		
		SQLEntity play_recordEntity = new SQLEntity(TABLE_PLAY_RECORD);
		play_recordEntity.addField("userId", "integer");
		play_recordEntity.addField("contentId", "integer");
		play_recordEntity.addField("contentType", "integer");
		play_recordEntity.addField("validTime", "long");
		play_recordEntity.addField("json_set", "text");
		list.add(play_recordEntity);
		
		return list;
	}
	
	/**
	 * Synchronized, so two threads cannot each build their own instance. Example: once the
	 * helper's isClose() returns true, the next call replaces instance with a new DBHelper and a
	 * new helper, and the old one is no longer handed out.
	 */
	public static synchronized DBHelper getInstance(){
		if (instance == null||instance.helper == null || instance.helper.isClose()){
			instance = new DBHelper(AndroidFactory.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * Synchronized on the same instance lock that guards the helper field.
	 */
	public synchronized SQLiteHelper getSQLiteHelper(){
		return helper;
	}
}
