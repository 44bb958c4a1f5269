package com.my.xcircle.upload;

/** 本地视频（取自MediaStore） */
public class Video {

	public long id;
	/** 所在目录 */
	public String path;
	/** 所在目录名 */
	public String name;
	/** 文件路径 */
	public String url;
	/** 文件名 */
	public String videoname;
	/** 时长（毫秒） */
	public int duration;
	/** 大小（字节） */
	public long size;

	/**
	 * The only accessor; the other fields are public and read directly.
	 */
	public int getDuration() {
		return duration;
	}
}
