/*
 * Column-name constants shared by the create statement and by every read and write in DBBusiness.
 */
package smc.ng.data.upload.core.db;

/**
 * 列名
 * */
public final class DBColumns {
	public static final String _ID="_id";
	
	public static final String STATUS = "status";
	
	public static final String SEND_TYPE="send_type";

	/**
	 * Spelled progrees in the table as well. Renaming only one side breaks reads and writes.
	 */
	public static final String PROGREES = "progrees";
	
	public static final String SUM_PROGREES = "sum_progrees";

	public static final String TITLE = "title";
	
	public static final String UPLOAD_DIRECTOY = "upload_directoy";
	
	public static final String LOCAL_VIDEO_PATH = "local_video_path";
	
	public static final String UPLOAD_VIDEO_NAME = "upload_video_name";

	public static final String THUMB = "thumb";
	
	public static final String THUMB_NAME = "thumb_name";

	public static final String VIDEO_ID = "video_id";

}
