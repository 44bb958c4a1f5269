/*
 * Static file helpers: two size formatters with 1024-based thresholds and different precision,
 * file creation with parent directories, and extraction of a file extension from a download
 * address.
 */
package com.ng.custom.util;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class QLFileUtil {

	/**
	 * 文件大小格式化，保留两位小数：B、KB、MB、GB
	 */
	public static String FormetFileSize(long size) {
		// With "#.00", 1536 bytes gives "1.50KB". The integer part of a value below 1 would print
		// empty.
		DecimalFormat df = new DecimalFormat("#.00");
		// The thresholds are 1024, 1024² and 1024³. Any value below 1024, including a negative
		// one, prints as whole bytes.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "MB";
		}
		return df.format((double) size / 1073741824) + "GB";
	}

	/**
	 * 文件大小显示，保留一位小数：B、K、M、G
	 */
	public static String showFileSize(long size) {
		// With "0.0", 1536 bytes gives "1.5K", and 1048576 gives "1.0M".
		DecimalFormat df = new DecimalFormat("0.0");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "K";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "M";
		}
		return df.format((double) size / 1073741824) + "G";
	}

	/**
	 * 创建文件，必要时创建上级目录
	 *
	 * @param cover 已存在时是否删除重建
	 */
	public static boolean createFile(File file, boolean cover) throws IOException {
		// When cover is false, an existing file is left as is and true is returned. When cover is
		// true, it is deleted and created anew. The delete result is not checked.
		if (file.exists()) {
			if (!cover) {
				return true;
			}
			file.delete();
		}
		File parent = file.getParentFile();
		// Missing parent directories are made first, because createNewFile needs the directory to
		// exist.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// Returns false if the file exists at this point.
		return file.createNewFile();
	}

	/**
	 * 下载地址中的文件扩展名（不含点），没有时返回 null
	 */
	public static String getUrlDownExtension(String url) {
		if (url == null) {
			return null;
		}
		int end = url.length();
		// The query string is dropped first, so "a/b.mp4?x=1.2" gives "mp4".
		int query = url.indexOf('?');
		if (query >= 0) {
			end = query;
		}
		String path = url.substring(0, end);
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		// A dot before the last slash belongs to a directory, so "a.b/c" gives null.
		if (dot < 0 || dot < slash) {
			return null;
		}
		return path.substring(dot + 1);
	}
}
