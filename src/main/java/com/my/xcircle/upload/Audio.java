/*
 * Holds one audio item's nine attributes as given to the constructor. Title, path, duration and
 * size are readable through getters, and toString prints all nine.
 */
package com.my.xcircle.upload;

/** 本地音频（取自MediaStore） */
public class Audio {

	private int id;
	private String title;
	private String album;
	private String artist;
	private String path;
	private String fileName;
	private String mimeType;
	private int duration;
	private long size;

	/**
	 * Values are stored exactly as passed, with no checks, so nulls are kept.
	 */
	public Audio(int id, String title, String album, String artist, String path, String fileName, String mimeType,
			int duration, long size) {
		this.id = id;
		this.title = title;
		this.album = album;
		this.artist = artist;
		this.path = path;
		this.fileName = fileName;
		this.mimeType = mimeType;
		this.duration = duration;
		this.size = size;
	}

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}

	public int getDuration() {
		return duration;
	}

	public long getSize() {
		return size;
	}

	@Override
	public String toString() {
		// Every field appears, including those without getters, so this is the only way to read
		// id, album, artist, file name and MIME type.
		return "Audio [id=" + id + ", title=" + title + ", album=" + album + ", artist=" + artist + ", path=" + path
				+ ", fileName=" + fileName + ", mimeType=" + mimeType + ", duration=" + duration + ", size=" + size
				+ "]";
	}
}
