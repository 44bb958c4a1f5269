/*
 * Reads every row of the external audio media store and groups the resulting Audio objects by the
 * calendar year and month of each file's last-modified time. The result maps each year to a map
 * from month (1 to 12) to that month's entries, kept in cursor order. When the context is null or
 * the query gives no cursor, it returns an empty map.
 */
package com.my.xcircle.upload;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AudioProvider {


	public static HashMap<Integer, HashMap<Integer, List<Audio>>> getList(Context context) {
		HashMap<Integer, HashMap<Integer, List<Audio>>> allList = new HashMap<Integer, HashMap<Integer, List<Audio>>>();
		// map and list are working references. These first instances are never stored, because
		// each row's branch below replaces them.
		HashMap<Integer, List<Audio>> map = new HashMap<Integer, List<Audio>>();
		List<Audio> list = new ArrayList<Audio>();
		if (context != null) {
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
					null, null);

			// A null cursor returns the empty map at once. Otherwise the cursor is closed after
			// the loop.
			if (cursor == null) {
				return allList;
			}
			while (cursor.moveToNext()) {
				// 歌曲的id
				int id = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

				// 歌曲的名称
				String title = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				// 专辑名
				String album = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
				// 歌手名
				String artist = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
				// 歌曲文件的路径
				String url = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				// 文件的名称
				String filename = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
				// 音频文件的类型
				String mimetype = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
				// 音频文件的持续时间
				int duration = cursor
						.getInt(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
				// 音频文件的大小
				long size = cursor
						.getLong(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
				// The date comes from the file on disk, not from a media store column.
				// lastModified gives 0 for a missing or unreadable file, so such an entry is filed
				// under the epoch's year and month in the default time zone.
				File file = new File(url);
				Calendar calendar = null;
				calendar = Calendar.getInstance();
				calendar.setTimeInMillis(file.lastModified());
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for
				// December.
				int month = calendar.get(Calendar.MONTH) + 1;
				Audio audio = new Audio(id, title, album, artist, url,
						filename, mimetype, duration, size);
				// There are three cases: a known year and month appends to the existing list, a
				// known year with a new month starts a list in that year's map, and a new year
				// starts both. The put calls in the first two branches store the same objects
				// again, so they leave the maps unchanged.
				if (allList.containsKey(year)) {
					map = allList.get(year);
					if (map.containsKey(month)) {
						list = map.get(month);
						list.add(audio);
						map.put(month, list);
						allList.put(year, map);
					} else {
						list = new ArrayList<Audio>();
						list.add(audio);
						map.put(month, list);
						allList.put(year, map);
					}
				} else {
					list = new ArrayList<Audio>();
					list.add(audio);
					map = new HashMap<Integer, List<Audio>>();
					map.put(month, list);
					allList.put(year, map);
				}
			}

			cursor.close();
		}
		return allList;
	}

}
