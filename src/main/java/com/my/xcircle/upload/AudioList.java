/*
 * Holds one month's audio entries with their year and month, built by AudioActivity.sortMonth and
 * read back through the getters in addToLayout.
 */
package com.my.xcircle.upload;

import java.util.List;

public class AudioList {
	/**年份*/
	public int year;
	/**月份*/
	public int month;
	/**该月份的音频集合*/
	public List<Audio> dataList;
	
	public AudioList() {
		super();
	}

	public AudioList(int year, int month, List<Audio> dataList) {
		super();
		this.year = year;
		this.month = month;
		this.dataList = dataList;
	}

	public List<Audio> getDataList() {
		return dataList;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public void setDataList(List<Audio> dataList) {
		this.dataList = dataList;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setYear(int year) {
		this.year = year;
	}

	@Override
	public String toString() {
		// Embeds dataList's own toString, so the text grows with the number of entries.
		return "VideoList [year=" + year + ", month=" + month + ", dataList="
				+ dataList + "]";
	}
	
}
