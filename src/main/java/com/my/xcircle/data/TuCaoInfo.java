/*
 * Stores a user name, text and time string given to its constructor.
 */
package com.my.xcircle.data;

/** 吐槽：用户名、内容、时间 */
public class TuCaoInfo {

	private String name;
	private String text;
	private String time;

	public TuCaoInfo(String name, String text, String time) {
		this.name = name;
		this.text = text;
		this.time = time;
	}
}
