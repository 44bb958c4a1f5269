/*
 * Keeps the user's favorites in the local SQLite table "favorite" and keeps it in step with the
 * server. Each row is keyed by sectionId, contentId and contentType, and holds the server
 * favoriteId, a status and the FavoriteInfo as Gson JSON in json_set. Adding and deleting first
 * mark rows locally as ADDING or DELING, then send an HTTP request, and the reply callback either
 * confirms them or undoes the mark. Local reads return only rows whose status is FAVORITE, so
 * pending changes do not count. Loading the list from the server replaces the whole table.
 */
package smc.ng.data.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.util.network.SMCHttpPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.database.DBHelper;
import smc.ng.database.SQLiteHelper;

/**
 * 收藏夹Manager
 */
public class FavoriteManager {
	
	/**已经收藏**/
	private final int STATUS_FAVORITE = 0;
	
	/** 正在收藏，已保存本地数据库，但还未提交到服务器 **/
	private final int STATUS_ADDING = 1;
	
	/** 正在删除收藏，已在数据库标记，但还未提交到服务器 **/
	private final int STATUS_DELING = 2;
	
	private static FavoriteManager instance = null;
	
	private SQLiteHelper helper = null;
	
	private FavoriteManager(){
		helper = DBHelper.getInstance().getSQLiteHelper();
	}
	
	public static synchronized FavoriteManager getInstance(){
		// A new instance is built when the helper is missing or closed, so later calls get a fresh
		// helper from DBHelper.
		if(instance == null ||  instance.helper == null || instance.helper.isClose()){
			instance = new FavoriteManager();
		}
		return instance;
	}
	
	/**
	 * 查询收藏
	 * @param selection 
	 * @param selectionArgs
	 */
	@SuppressWarnings("deprecation")
	private synchronized List<FavoriteInfo> query(String selection, String[] selectionArgs){
		// The result is never null: it is empty when nothing matches, and rows with an empty
		// json_set are skipped.
		List<FavoriteInfo> list = new ArrayList<FavoriteInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("favorite", null, selection, selectionArgs, null, null, null);
		while(cursor.moveToNext()){
			String jsonSet = cursor.getString(cursor.getColumnIndex("json_set"));
			if(!TextUtils.isEmpty(jsonSet)){
				TypeToken<FavoriteInfo> typeToken = new TypeToken<FavoriteInfo>(){};
				FavoriteInfo info = Public.getGson().fromJson(jsonSet, typeToken.getType());
				list.add(info);
			}
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 插入或更新收藏夹
	 * @param infos
	 */
	private synchronized void insertOrUpdate(int status, FavoriteInfo... infos){
		// A null or empty argument writes nothing.
		if(infos == null || infos.length == 0)
			return;
		SQLiteDatabase db = helper.getWritableDatabase();
		//保存数据
		for(FavoriteInfo info : infos){
			// The three-column key decides the path: every matching row is updated, and a new row
			// is inserted only when none exists.
			Cursor cursor = db.rawQuery("SELECT * FROM favorite WHERE sectionId=" + info.getSectionId() + 
					" AND contentId=" + info.getContentId() + " AND contentType=" + info.getContentType(), null);
			int count = cursor.getCount();
			cursor.close();
			if(count > 0){
				ContentValues cv = new ContentValues();
				cv.put("favoriteId", info.getId());
				cv.put("status", status);
				cv.put("json_set", Public.getGson().toJson(info));
				// The update leaves the key columns as they are, because they already match.
				String[] whereArgs = {Integer.toString(info.getSectionId()), Integer.toString(info.getContentId()), Integer.toString(info.getContentType())};
				db.update("favorite", cv, "sectionId=? and contentId=? and contentType=?", whereArgs);
			}else{
				ContentValues cv = new ContentValues();
				cv.put("favoriteId", info.getId());
				cv.put("status", status);
				cv.put("sectionId", info.getSectionId());
				cv.put("contentId", info.getContentId());
				cv.put("contentType", info.getContentType());
				cv.put("json_set", Public.getGson().toJson(info));
				db.insert("favorite", null, cv);
			}
		}
		// The writable handle is closed once every info has been written.
		db.close();
	}
	
	/**
	 * 更新状态为“已收藏”并缓存到本地数据库
	 * @param list
	 */
	private synchronized void updateAll(List<FavoriteInfo> list){
		// A null list, as from a failed load, leaves the table untouched; an empty list still
		// clears it.
		if(list == null)
			return;
		// Every row is removed first, including rows still pending as ADDING or DELING.
		deleteFavoriteList();//删除以前得数据
		if(list.isEmpty())
			return;
		SQLiteDatabase db = helper.getWritableDatabase();
		// Each server item is stored as confirmed, with STATUS_FAVORITE.
		for(FavoriteInfo info : list){
			ContentValues cv = new ContentValues();
			cv.put("favoriteId", info.getId());
			cv.put("status", STATUS_FAVORITE);
			cv.put("sectionId", info.getSectionId());
			cv.put("contentId", info.getContentId());
			cv.put("contentType", info.getContentType());
			cv.put("json_set", Public.getGson().toJson(info));
			db.insert("favorite", null, cv);
		}
	}
	
	/**
	 * 判断内容是否已收藏
	 * @return true：已收藏；false：未收藏
	 */
	public synchronized boolean isFavorite(int sectionId, int contentId, int contentType) {
		// Rows pending as ADDING or DELING do not count, so content that is being deleted already
		// reads as not favorited.
		String selection = "sectionId=? and contentId=? and contentType=? and status=?";
		String[] selectionArgs = {Integer.toString(sectionId), Integer.toString(contentId),  Integer.toString(contentType),
				Integer.toString(STATUS_FAVORITE)};
		List<FavoriteInfo> list = query(selection, selectionArgs);
		return list != null && !list.isEmpty();
	}
	
	/**
	 * 保存收藏数据到服务器
	 */
	public synchronized void saveFavorite(Context context, final FavoriteInfo info, final Listener<Boolean, Void> listener){
		//判断数据库是否已存在于收藏夹
		String selection = "sectionId=? and contentId=? and contentType=? and status=?";
		String[] selectionArgs = {Integer.toString(info.getSectionId()), Integer.toString(info.getContentId()),  Integer.toString(info.getContentType()),
				Integer.toString(STATUS_FAVORITE)};
		List<FavoriteInfo> list = query(selection, selectionArgs);
		// The listener gets true at once, with no request, when a confirmed row already exists;
		// otherwise the row is first stored as ADDING and the reply settles it.
		if(list == null || list.isEmpty()){
			//先缓存到本地数据库
			insertOrUpdate(STATUS_ADDING, info);
			HashMap<String, Object> entity = new HashMap<String, Object>();
			entity.put("contentid", info.getContentId());
			entity.put("contenttype", info.getContentType());
			// userid is sent when it is positive, otherwise userthirdid.
			if(info.getUserId() > 0){
				entity.put("userid", info.getUserId());
			}else{
				entity.put("userthirdid", info.getUserthirdId());
			}
			entity.put("sectionid", info.getSectionId());
			entity.put("contentname", info.getContentName());
			entity.put("contentdescription", "");
			entity.put("contentimg", info.getContentImg());
			QLHttpUtil http = new SMCHttpPost(context);
			http.setUseCache(false);
			http.setNotifyUseCache(false);
			http.setName("添加收藏");
			http.setUrl(Public._getUrl("/topic-service/favoriteinfo/add.to"));
			http.setEntity(entity);
			http.startConnection(new QLHttpResult() {
				@Override
				public void reply(QLHttpReply reply) {
					if(reply != null){
						// The reply counts as a success only when parameterMap.result equals
						// "success"; the server id is then read from parameterMap.id, defaulting
						// to 0.
						JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
						if(jsonObj != null){
							jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));
							if(jsonObj != null){
								String jsonStr = QLJsonUtil.doString(jsonObj.get("result"), "");
								if("success".equals(jsonStr)){
									//收藏成功
									info.setId(QLJsonUtil.doInt(jsonObj.get("id"), 0));//设置ID
									insertOrUpdate(STATUS_FAVORITE, info);//更新收藏夹
								}else{
									//收藏失败
									String[] selectionArgs = {Integer.toString(info.getSectionId()), Integer.toString(info.getContentId()),  Integer.toString(info.getContentType())};
									// On a non-success result the pending row is removed by its
									// key.
									delete("sectionId=? AND contentId=? AND contentType=?", selectionArgs);//从本地数据库删除
								}
							}
						}
					}
					
					if(listener != null && !listener.isCancel()){
						// The boolean comes from the id, not from the result string: a success
						// reply without an id sets it to 0 and reports false.
						listener.onCallBack(info.getId() <= 0 ? false : true, null);
					}
				}
			});
		}else{
			//已在收藏夹
			if(listener != null && !listener.isCancel()){
				listener.onCallBack(true, null);
			}
		}
	}
	
	/**
	 * 从收藏夹删除
	 * @param 
	 */
	private synchronized boolean delete(String selection, String[] selectionArgs){
		// A null selection deletes every row, which deleteFavoriteList relies on.
		int rows = helper.getWritableDatabase().delete("favorite", selection, selectionArgs);
		return rows > 0;
	}
	
	/**
	 * 从收藏夹删除，通过内容信息
	 */
	public synchronized void delete(Context context, int sectionId, int contentId, int contentType, final Listener<Boolean, Void> listener){
		// The favoriteId of the first matching row is used, or 0 when none matches, and it goes to
		// the varargs delete as its only id.
		int favoriteId = 0;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM favorite WHERE sectionId=" + sectionId + 
				" AND contentId=" + contentId + " AND contentType=" + contentType, null);
		if(cursor.moveToNext()){
			favoriteId = cursor.getInt(cursor.getColumnIndex("favoriteId"));
		}
		cursor.close();
		delete(context, listener, favoriteId);
	}
	
	/**
	 * 删除收藏
	 * @param favoriteIds 收藏ID
	 */
	public synchronized void delete(Context context, final Listener<Boolean, Void> listener, final int... favoriteIds) {
		// With no ids the listener gets false at once, without its isCancel check.
		if(favoriteIds == null || favoriteIds.length == 0){
			//没有可删除的收藏
			if(listener != null){
				listener.onCallBack(false, null);
			}
			return;
		}
		StringBuilder parameter = new StringBuilder();
		//更新状态到数据库
		SQLiteDatabase db = helper.getWritableDatabase();
		// Each id is marked DELING and appended with a trailing comma, which the next step
		// removes: ids 3 and 7 give "3,7".
		for(int favoriteId : favoriteIds){
			ContentValues cv = new ContentValues();
			cv.put("status", STATUS_DELING);
			db.update("favorite", cv, "favoriteId=" + favoriteId, null);
			parameter.append(favoriteId + ",");
		}
		parameter.setLength(parameter.length() - 1);
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("favoriteId", parameter.toString());
		QLHttpUtil http = new SMCHttpGet(context);
		http.setUseCache(false);
		http.setName("删除收藏");
		http.setUrl(Public._getUrl("/topic-service/favoriteinfo/delete.to"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				boolean result = false;
				if(reply != null){
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if(jsonObj != null){
						jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));
						if(jsonObj != null){
							String jsonStr = QLJsonUtil.doString(jsonObj.get("result"), "");
							// Success removes the rows by favoriteId, while a non-success result
							// restores them to FAVORITE; result stays false unless the server
							// returns "success".
							if("success".equals(jsonStr)){
								//删除成功
								result = true;
								for(int favoriteId : favoriteIds){
									delete("favoriteId=?", new String[]{Integer.toString(favoriteId)});
								}
							}else{
								//删除失败
								SQLiteDatabase db = helper.getWritableDatabase();
								for(int favoriteId : favoriteIds){
									ContentValues cv = new ContentValues();
									cv.put("status", STATUS_FAVORITE);
									db.update("favorite", cv, "favoriteId=" + favoriteId, null);
								}
							}
						}
					}
				}
				if(listener != null && !listener.isCancel()){
					listener.onCallBack(result, null);
				}
			}
		});
	}

	/**
	 * 删除所有收藏
	 */
	public synchronized void deleteFavoriteList() {
		// Null selection and arguments remove every row in the table.
		delete(null, null);
	}

	/**
	 * 从本地数据库加载收藏列表
	 * @param contentType 收藏类型
	 */
	public synchronized List<FavoriteInfo> getFavoriteList(int contentType) {
		// Only confirmed favorites of the given type are returned.
		String selection = "contentType=? and status=?";
		String[] selectionArgs = {Integer.toString(contentType), Integer.toString(STATUS_FAVORITE)};
		List<FavoriteInfo> list = query(selection, selectionArgs);
		return list;
	}
	
	/**
	 * 从服务器加载收藏列表
	 */
	public synchronized void getFavoriteList(Context context, UserInfo info, final Listener<Boolean, List<FavoriteInfo>> listener) {
		HashMap<String, Object> entity = new HashMap<String, Object>();
		// The user id and third-party id are each sent only when positive, so both may be sent.
		if(info.getId() > 0){
			entity.put("userId", info.getId());
		}
		if(info.getThirdId() > 0){
			entity.put("userThirdId", info.getThirdId());
		}
		// Paging is fixed: start 1, limit 1000, contentType 0.
		entity.put("start", 1);
		entity.put("limit", 1000);
		entity.put("contentType", 0);
		QLHttpUtil http = new SMCHttpGet(context);
		http.setUseCache(false);
		http.setName("收藏夹列表");
		http.setUrl(Public._getUrl("/topic-service/favoriteinfo/getByUserId.to"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				List<FavoriteInfo> list = null;
				if(reply != null){
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if(jsonObj != null){
						// A missing jsonObject field falls back to "[]", which parses to an empty
						// list and clears the table; a null reply leaves list null, so the table
						// stays as it is and the listener gets false with an empty list.
						String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
						TypeToken<List<FavoriteInfo>> typeToken = new TypeToken<List<FavoriteInfo>>(){};
						list = Public.getGson().fromJson(jsonStr, typeToken.getType());
					}
				}
				//更新到本地数据库
				FavoriteManager.this.updateAll(list);
				if(listener != null && !listener.isCancel()){
					listener.onCallBack(list != null, list == null ? new ArrayList<FavoriteInfo>() : list);
				}
			}
		});
	}


}
