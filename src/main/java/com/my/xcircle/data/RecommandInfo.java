/*
 * Holds a commenter's name and comment text. Both are set only by the constructor and read through
 * two getters.
 */
package com.my.xcircle.data;

/** 热聊评论：评论人与评论内容 */
public class RecommandInfo {

	private String name;
	private String content;

	public RecommandInfo(String name, String content) {
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}
}
