// Stand-in for ftp4j's it.sauronsoftware.ftp4j.FTPReply: a server reply, its code and its message lines.
package it.sauronsoftware.ftp4j;

public class FTPReply {

	private final int code;
	private final String[] messages;

	FTPReply(int code, String[] messages) {
		this.code = code;
		this.messages = messages;
	}

	public int getCode() {
		return code;
	}

	public String[] getMessages() {
		return messages;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(code);
		for (String message : messages) {
			sb.append(' ').append(message);
		}
		return sb.toString();
	}
}
