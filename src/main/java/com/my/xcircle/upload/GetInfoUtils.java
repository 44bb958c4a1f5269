/*
 * Queries the external video media store, newest DATE_MODIFIED first. It skips rows whose path is
 * empty, whose file cannot be read, or whose parent directory is empty or lies under a fixed
 * camera directory prefix. loadData turns each kept row into a Video and groups it by the year and
 * month of the file's last-modified time, in the same year-to-month-to-list shape that
 * AudioProvider builds for audio. loadData2 keeps only the file paths, as a flat list.
 */
package com.my.xcircle.upload;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GetInfoUtils {
	public static final String[] QUERY_PROJECTION = {
		MediaStore.Video.Media.DATA,
		MediaStore.Video.Media._ID
	};
	/**视频**/
    public final static String[] VIDEO_PROJECT = new String[]{ MediaStore.Video.Media._ID, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE };
  
    public static HashMap<Integer, HashMap<Integer, List<Video>>> loadData(Context context) {
			
		// Rows arrive in descending DATE_MODIFIED order, so each month's list keeps that order,
		// even though the grouping itself uses the file's own last-modified time.
		Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECT, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
		HashMap<Integer, HashMap<Integer, List<Video>>> allList = new HashMap<Integer, HashMap<Integer, List<Video>>>();
		HashMap<Integer, List<Video>> map = new HashMap<Integer, List<Video>>();
		List<Video> list = new ArrayList<Video>();
		if (c != null) {
			// The column indexes are looked up once before the loop. All five are requested in
			// VIDEO_PROJECT, so none is missing from the cursor.
			int idIndex = c.getColumnIndex(MediaStore.Video.Media._ID);  
	        int dataIndex = c.getColumnIndex(MediaStore.Video.Media.DATA);  
	        int sizeIndex = c.getColumnIndex(MediaStore.Video.Media.SIZE);  
	        int timeIndex = c.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
	        int durationIndex = c.getColumnIndex(MediaStore.Video.Media.DURATION);
			while (c.moveToNext()) {
				long id = c.getLong(idIndex);  
				long time = c.getLong(timeIndex);  
                int duration = c.getInt(durationIndex);  
                // 这里是视频的路径
                String url = c.getString(dataIndex);  
                // 这里是视频的大小
                int size = c.getInt(sizeIndex);  
                // TextUtils.isEmpty covers both null and the empty string, so such rows are
                // skipped before any File is built.
                if (TextUtils.isEmpty(url)) {  
                    // 过滤到path为null 的情况  
                    continue;  
                }  
                File file = new File(url);
    			Calendar calendar = null;
    			calendar = Calendar.getInstance();
    			// As in AudioProvider, a file whose time cannot be read has lastModified 0 and is
    			// dated to the epoch.
    			calendar.setTimeInMillis(file.lastModified());
    			int year =  calendar.get(Calendar.YEAR);
    			int month =  calendar.get(Calendar.MONTH) + 1;
			    //返回一个文件对象
				File videoFile = new File(url);  
				// canRead is false for files the app cannot open, including ones removed since the
				// media store indexed them, so those rows are skipped.
				if (videoFile == null || !videoFile.canRead()) {  
                    continue;  
                }
				//返回该文件所在的目录
	            String parenPath = videoFile.getParent();
	            //所在目录的路径结尾加上了一个路径分隔符
	            String parentDir = videoFile.getParent() + File.separator;
	            parenPath.toLowerCase(Locale.CHINESE);

                // Because && binds tighter than ||, a row is skipped when the parent is empty,
                // when the parent starts with the prefix, or when the parent plus a separator
                // equals the prefix. For a/b/VCameraDemo/x.mp4, the parent has no trailing slash
                // and fails startsWith, but parentDir matches. So files directly in that directory
                // are skipped, and so are files in its subdirectories.
                if (TextUtils.isEmpty(parenPath) 
                		|| parenPath.startsWith("/storage/emulated/0/DCIM/Camera/VCameraDemo/") 
                		&& !"/storage/emulated/0/DCIM/Camera/VCameraDemo/".equals(parenPath)
                		|| TextUtils.isEmpty(parenPath)
                		||parenPath.startsWith("/storage/emulated/0/DCIM/Camera/VCameraDemo/") 
                		|| "/storage/emulated/0/DCIM/Camera/VCameraDemo/".equals(parentDir)) {  
                    continue;  
                }  
                Video video = new Video();
                video.id = id;
                // path holds the parent directory and name holds its last component. For
                // a/b/c.mp4, path is a/b, name is b and videoname is c.mp4.
                video.path = parenPath;
                video.name = new File(parenPath).getName();
                video.url = url;
                video.videoname = new File(url).getName();
                video.duration = duration;
                video.size = size;
                // Uses the same three-way grouping as AudioProvider: append to an existing month,
                // start a month in a known year, or start a new year.
                if (allList.containsKey(year)) {
					map = allList.get(year);
					if (map.containsKey(month)) {
						list = map.get(month);
						list.add(video);
						map.put(month, list);
						allList.put(year, map);
					} else {
						list = new ArrayList<Video>();
						list.add(video);
						map.put(month, list);
						allList.put(year, map);
					}
				} else {
					list = new ArrayList<Video>();
					list.add(video);
					map = new HashMap<Integer, List<Video>>();
					map.put(month, list);
					allList.put(year, map);
				}
			}
			c.close();
		}
		return allList;
	}
  
    /**
     * Applies the same path, readability and directory filters as loadData, but returns only the
     * kept paths in newest-first query order, with no date grouping. When the query gives no
     * cursor, it returns an empty list.
     */
    public static List<String> loadData2(Context context) {
        Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI , VIDEO_PROJECT, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");    
        List<String> list= new ArrayList<String>();
        if (c != null) {  
            int idIndex = c.getColumnIndex(MediaStore.Video.Media._ID);  
            int dataIndex = c.getColumnIndex(MediaStore.Video.Media.DATA);  
            int sizeIndex = c.getColumnIndex(MediaStore.Video.Media.SIZE);  
            int timeIndex = c.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);  
            int durationIndex = c.getColumnIndex(MediaStore.Video.Media.DURATION);  
  
            while (c.moveToNext()) {    
                long id = c.getLong(idIndex);  
                int duration = c.getInt(durationIndex);  
                // 这里是视频的路径
                String url = c.getString(dataIndex);  

                if (TextUtils.isEmpty(url)) {  
                    // 过滤到path为null 的情况  
                    continue;  
                }  
              //返回一个文件对象
				File videoFile = new File(url);  
				if (videoFile == null || !videoFile.canRead()) {  
                    continue;  
                }
				//返回该文件所在的目录
	            String parenPath = videoFile.getParent();
	            //所在目录的路径结尾加上了一个路径分隔符
	            String parentDir = videoFile.getParent() + File.separator;
                
                // Uses the same condition as loadData, so a file is kept only if its parent passes
                // the empty and prefix tests.
                if (TextUtils.isEmpty(parenPath) 
                		|| parenPath.startsWith("/storage/emulated/0/DCIM/Camera/VCameraDemo/") 
                		&& !"/storage/emulated/0/DCIM/Camera/VCameraDemo/".equals(parenPath)
                		|| TextUtils.isEmpty(parenPath)
                		||parenPath.startsWith("/storage/emulated/0/DCIM/Camera/VCameraDemo/") 
                		|| "/storage/emulated/0/DCIM/Camera/VCameraDemo/".equals(parentDir)) {  
                    continue;  
                }  
                
				list.add(url);
            }
            c.close();
        }  
        return list;
    }   	
}
