/*
 * Column names for the download task table, matching the create statement in SQLHelper;
 * BaseColumns adds _ID, the "_id" primary key.
 */
package smc.ng.data.downloader.db;

import android.provider.BaseColumns;

/**
 * 下载任务表的列名
 *
 */
public final class DownloadKey implements BaseColumns {
	public static final String KEY_UUID = "uuid";
	public static final String KEY_URL = "url";
	public static final String KEY_DIRECTORY = "directory";
	public static final String KEY_LABEL = "label";
	public static final String KEY_CONTENT_TYPE = "contenttype";
	public static final String KEY_VIDEO_ID = "videoid";
	public static final String KEY_FILE_NAME = "filename";
	public static final String KEY_ISFINISHED = "isfinished";
	public static final String KEY_SIZE = "size";
	public static final String KEY_CUR_LENGTH = "curlength";
	public static final String KEY_TYPE = "type";
	/**
	 * Holds the JSON text produced by HeaderTool from a task's connection properties.
	 */
	public static final String KEY_HEADER_DATA = "header";
	
	
}
