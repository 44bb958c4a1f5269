/*
 * Holds one reply body; getReplyMsgAsString converts it with toString and keeps null as null
 * rather than turning it into "null".
 */
package com.ng.custom.util.network;

/**
 * 请求应答：请求失败时应答内容为 null
 */
public class QLHttpReply {

	private Object replyMsg;

	public QLHttpReply() {
	}

	public QLHttpReply(Object replyMsg) {
		this.replyMsg = replyMsg;
	}

	public Object getReplyMsg() {
		return replyMsg;
	}

	public void setReplyMsg(Object replyMsg) {
		this.replyMsg = replyMsg;
	}

	public String getReplyMsgAsString() {
		return replyMsg == null ? null : replyMsg.toString();
	}
}
