/*
 * Persists download tasks in the SQLite table from SQLHelper through a single shared instance.
 * insert writes a new row, update rewrites progress fields by UUID, delete removes by UUID, and
 * query turns rows back into paused Downloader objects. The isDownloading and isFinished lookups
 * build WHERE clauses on the URL or on content type plus video id and delegate to query, so every
 * read closes the database it opened. The write and query methods are synchronized on the shared
 * instance.
 */
package smc.ng.data.downloader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ng.custom.util.debug.QLLog;

import java.util.ArrayList;

import smc.ng.AndroidFactory;
import smc.ng.data.downloader.core.Downloader;

/**
 * 下载工具类,统一管理下载任务到sql数据库的操作。
 *
 */
public class DownloadHelper {
	private final static String TAG = "DownloadHelper";

	private static DownloadHelper instance = null;

	private SQLHelper helper = null;

	private DownloadHelper() {
		helper = SQLHelper.getInstance(AndroidFactory.getApplicationContext());
	}

	/**
	 * 获取工具类唯一实例
	 */
	public synchronized static DownloadHelper getInstance() {
		if (instance == null) {
			instance = new DownloadHelper();
		}
		return instance;
	}
	
	/**
	 * 添加下载至数据库
	 * @param task
	 */
	public synchronized long insert(Downloader task) {
		QLLog.i(TAG,"insert to db:"+task );
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DownloadKey.KEY_UUID, task.getUUID());
		values.put(DownloadKey.KEY_URL, task.getResourceUrl());
		values.put(DownloadKey.KEY_LABEL, task.getLabel());
		values.put(DownloadKey.KEY_CONTENT_TYPE, task.getContentType());
		values.put(DownloadKey.KEY_VIDEO_ID, task.getVideoId());
		values.put(DownloadKey.KEY_FILE_NAME, task.getFileName());
		values.put(DownloadKey.KEY_DIRECTORY, task.getFileDirectory());
		// New rows always start unfinished; the flag is stored as the text "false" or "true" and
		// read back with Boolean.parseBoolean.
		values.put(DownloadKey.KEY_ISFINISHED, "false");
		values.put(DownloadKey.KEY_SIZE, task.getSize());
		// Without a type the column is left unset, so query later returns null for it.
		if(!TextUtils.isEmpty(task.getType())) {
			values.put(DownloadKey.KEY_TYPE, task.getType());
		}
		
		// Connection properties are saved as a JSON object, or as "{}" when there are none.
		String headerData = HeaderTool.buildRequestProperty(task.getConnProperties());
		values.put(DownloadKey.KEY_HEADER_DATA, headerData);
		long row = db.insert(SQLHelper.TABLE_DOWNLOAD_TASK, null, values);
		return row;
	}
	
	/**
	 * 根据UUID更新任务
	 * @param task
	 */
	public synchronized void update(Downloader task) {
		QLLog.i(TAG,"update db:"+task.toString());
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Stores the combined result of isFinished, so a row is marked true only when the flag is
		// set and curLength has reached size.
		values.put(DownloadKey.KEY_ISFINISHED, ""+task.isFinished());
		values.put(DownloadKey.KEY_SIZE, task.getSize());
		values.put(DownloadKey.KEY_CUR_LENGTH, task.getCurLength());
		String headerData = HeaderTool.buildRequestProperty(task.getConnProperties());
		values.put(DownloadKey.KEY_HEADER_DATA, headerData);
		
		// Only the finished flag, size, current length and headers change. A UUID with no row
		// updates nothing, and the count is only logged.
		int rows = db.update(SQLHelper.TABLE_DOWNLOAD_TASK, values, DownloadKey.KEY_UUID + " = ? ", new String[] { task.getUUID() + "" });
		QLLog.i(TAG,rows+"rows affected");
	}
	
	/**
	 * 根据UUID删除任务
	 * @param task
	 */
	public synchronized void delete(Downloader task) {
		QLLog.i(TAG,"deleteDownloadTask from db ");
		SQLiteDatabase db = helper.getWritableDatabase();
		int  rows=db.delete(SQLHelper.TABLE_DOWNLOAD_TASK, DownloadKey.KEY_UUID + "=?",
				new String[] {task.getUUID()});
		QLLog.i(TAG,rows+"rows deleted");
	}
	
	/**
	 * 查询数据库
	 */
	public synchronized ArrayList<Downloader> query(String queryString, String[] params) {
		QLLog.i(TAG,"queryAllDownloadTask from db");
		SQLiteDatabase db = helper.getReadableDatabase();
		// A null selection returns every row; params must match each ? in queryString.
		Cursor cr = db.query(SQLHelper.TABLE_DOWNLOAD_TASK, null,queryString, params, null, null, null);
		ArrayList<Downloader> taskes = new ArrayList<Downloader>();
		while (cr.moveToNext()) {
			String uuid = cr.getString(cr.getColumnIndex(DownloadKey.KEY_UUID));
			String url = cr.getString(cr.getColumnIndex(DownloadKey.KEY_URL));
			String directory = cr.getString(cr.getColumnIndex(DownloadKey.KEY_DIRECTORY));
			String label = cr.getString(cr.getColumnIndex(DownloadKey.KEY_LABEL));
			int contentType = cr.getInt(cr.getColumnIndex(DownloadKey.KEY_CONTENT_TYPE));
			int videoId = cr.getInt(cr.getColumnIndex(DownloadKey.KEY_VIDEO_ID));
			String fileName = cr.getString(cr.getColumnIndex(DownloadKey.KEY_FILE_NAME));
			// Null or unexpected text parses as false.
			boolean isfinished = Boolean.parseBoolean(cr.getString(cr.getColumnIndex(DownloadKey.KEY_ISFINISHED)));
			int size = cr.getInt(cr.getColumnIndex(DownloadKey.KEY_SIZE));
			String type = cr.getString(cr.getColumnIndex(DownloadKey.KEY_TYPE));
			Downloader task = new Downloader(url,uuid,label,directory,fileName);
			task.setContentType(contentType);
			task.setVideoId(videoId);
			task.setSize(size);
			task.setFinished(isfinished);
			task.setType(type);
			int curlength =  cr.getInt(cr.getColumnIndex(DownloadKey.KEY_CUR_LENGTH));
			String partStr =  cr.getString(cr.getColumnIndex(DownloadKey.KEY_HEADER_DATA));
			//保证初始化时不出现0%
			task.setPreLength(curlength);
			task.setCurLength(curlength);
			HeaderTool.parseRequestProperty(task, partStr);
			//从数据库读出的任务初始为暂停状态
			task.setState(Downloader.STATE_PAUSED);
			QLLog.i(TAG,"get task from db:"+task);
			taskes.add(task);
		}
		cr.close();
		// The returned tasks are new objects; changing them does not touch the row until update is
		// called.
		db.close();
		return taskes;
	}
	
	/**
	 * 查询根据url查找一条数据
	 * 
	 * @param url
	 */
	public boolean isDownloading(String url) {
		boolean ret = false;
		// An empty or null URL returns false without touching the database.
		if (!TextUtils.isEmpty(url)) {
			String queryString = DownloadKey.KEY_URL+"=?";
			String[] params = {url};
			ArrayList<Downloader> taskes = query(queryString, params);
			if (taskes!=null && !taskes.isEmpty()) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * 查询根据videoId和contentType查找一条数据
	 * @param contentType
	 * @param videoId
	 */
	public boolean isDownloading(int contentType, int videoId) {
		boolean ret = false;
		String queryString = DownloadKey.KEY_CONTENT_TYPE+"=? and "+DownloadKey.KEY_VIDEO_ID+"=?";
		// Numbers are bound as strings, for example content type 3 and video id 42 become "3" and
		// "42". SQLite converts them for comparison because the columns are declared integer.
		String[] params = {contentType+"", videoId+""};
		ArrayList<Downloader> taskes = query(queryString, params);
		if (taskes!=null && !taskes.isEmpty()) {
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * 查询根据url查找一条数据
	 * @param url
	 */
	public Downloader isFinished(String url) {
		Downloader downloader = null;
		if (!TextUtils.isEmpty(url)) {
			String queryString = DownloadKey.KEY_URL+"=?";
			String[] params = {url};
			ArrayList<Downloader> taskes = query(queryString, params);
			if (taskes!=null && !taskes.isEmpty()) {
				// Only the first matching row is checked; if it is unfinished, null is returned
				// even when a later row is finished.
				downloader = taskes.get(0);
				if (!downloader.isFinished()) {
					downloader = null;
				}
			}
		}
		return downloader;
	}
	
	/**
	 * 查询根据videoId和contentType查找一条数据
	 * @param contentType
	 * @param videoId
	 */
	public Downloader isFinished(int contentType, int videoId) {
		// Unlike the URL variant, this always queries, since int arguments have no empty case.
		String queryString = DownloadKey.KEY_CONTENT_TYPE+"=? and "+DownloadKey.KEY_VIDEO_ID+"=?";
		String[] params = {contentType+"", videoId+""};
		ArrayList<Downloader> taskes = query(queryString, params);
		Downloader downloader = null;
		if (taskes!=null && !taskes.isEmpty()) {
			downloader = taskes.get(0);
			if (!downloader.isFinished()) {
				downloader = null;
			}
		}
		return downloader;
	}

}
