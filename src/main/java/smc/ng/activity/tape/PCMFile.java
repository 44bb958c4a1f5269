/*
 * Holds one recorded segment's data file together with its start and end offsets in milliseconds
 * within the whole recording. End starts equal to begin, so the duration is 0 until setEnd moves
 * it forward; end is volatile because the recording thread updates it.
 */
package smc.ng.activity.tape;

import java.io.File;

/**
 * 一段录音(PCM 数据文件)
 */
public class PCMFile {

	/**
	 * 数据文件
	 */
	private File file;

	/**
	 * 在整个录音中的开始时间(毫秒)
	 */
	private long begin;

	/**
	 * 在整个录音中的结束时间(毫秒)
	 */
	private volatile long end;

	public PCMFile(File file, long begin) {
		this.file = file;
		this.begin = begin;
		this.end = begin;
	}

	public File getFile() {
		return file;
	}

	public long getBegin() {
		return begin;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	/**
	 * 本段时长
	 */
	public long getDuration() {
		return end - begin;
	}
}
