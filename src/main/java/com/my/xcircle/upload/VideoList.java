/*
 * Groups the Video records of one year and month. Its fields are public and can also be set
 * through the setters, and toString prints all three.
 */
package com.my.xcircle.upload;

import java.util.List;

public class VideoList {
	public VideoList() {
		super();
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show here.
	 */
	public VideoList(int year, int month, List<Video> dataList) {
		this.year = year;
		this.month = month;
		this.dataList = dataList;
	}
	public List<Video> getDataList() {
		return dataList;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public void setDataList(List<Video> dataList) {
		this.dataList = dataList;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int year;
	public int month;
	public List<Video> dataList;

	@Override
	public String toString() {
		return "VideoList [year=" + year + ", month=" + month + ", dataList="
				+ dataList + "]";
	}
	
	
}
