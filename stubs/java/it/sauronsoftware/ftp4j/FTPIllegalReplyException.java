// Stand-in for ftp4j's it.sauronsoftware.ftp4j.FTPIllegalReplyException: the server's reply could not be read.
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {

	public FTPIllegalReplyException() {
	}

	public FTPIllegalReplyException(String message) {
		super(message);
	}
}
