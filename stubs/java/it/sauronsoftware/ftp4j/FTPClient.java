// Stand-in for ftp4j's it.sauronsoftware.ftp4j.FTPClient (the patched build the app used, with
// setSEND_AND_RECEIVE_BUFFER_SIZE). A small replacement that hands each call on to commons-net's FTPClient;
// uploads go in passive mode and report their progress to the FTPDataTransferListener as ftp4j does.
package it.sauronsoftware.ftp4j;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;

public class FTPClient {

	public static final int TYPE_TEXTUAL = 1;
	public static final int TYPE_BINARY = 2;

	private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();
	private int type = TYPE_BINARY;
	private int bufferSize = 64 * 1024;
	private volatile boolean aborted;

	public String[] connect(String host, int port) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		if (client.isConnected()) {
			throw new IllegalStateException("Client already connected to " + host + " on port " + port);
		}
		client.connect(host, port);
		FTPReply reply = lastReply();
		if (reply.getCode() / 100 != 2) {
			client.disconnect();
			throw new FTPException(reply.getCode(), reply.toString());
		}
		return reply.getMessages();
	}

	public void login(String username, String password) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		checkConnected();
		if (!client.login(username, password)) {
			FTPReply reply = lastReply();
			throw new FTPException(reply.getCode(), reply.toString());
		}
	}

	public void setCharset(String charset) {
		client.setControlEncoding(charset);
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSEND_AND_RECEIVE_BUFFER_SIZE(int size) {
		bufferSize = size;
		client.setBufferSize(size);
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public FTPReply sendCustomCommand(String command) throws IllegalStateException, IOException,
			FTPIllegalReplyException {
		checkConnected();
		String verb = command;
		String args = null;
		int space = command.indexOf(' ');
		if (space != -1) {
			verb = command.substring(0, space);
			args = command.substring(space + 1);
		}
		client.sendCommand(verb, args);
		return lastReply();
	}

	public void upload(String fileName, InputStream inputStream, long restartAt, long streamOffset,
			FTPDataTransferListener listener) throws IllegalStateException, IOException, FTPIllegalReplyException,
			FTPException {
		checkConnected();
		aborted = false;
		client.setFileType(type == TYPE_TEXTUAL ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE);
		client.enterLocalPassiveMode();
		client.setRestartOffset(restartAt);
		long skipped = 0;
		while (skipped < streamOffset) {
			long n = inputStream.skip(streamOffset - skipped);
			if (n <= 0) {
				break;
			}
			skipped += n;
		}
		OutputStream out = client.storeFileStream(fileName);
		if (out == null) {
			FTPReply reply = lastReply();
			throw new FTPException(reply.getCode(), reply.toString());
		}
		if (listener != null) {
			listener.started();
		}
		try {
			byte[] buffer = new byte[bufferSize];
			int l;
			while (!aborted && (l = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, l);
				if (listener != null) {
					listener.transferred(l);
				}
			}
		} catch (IOException e) {
			if (aborted) {
				if (listener != null) {
					listener.aborted();
				}
				throw new FTPException(426, "Connection closed; transfer aborted.");
			}
			if (listener != null) {
				listener.failed();
			}
			throw e;
		} finally {
			try {
				out.close();
			} catch (IOException e) {
			}
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}
		boolean done = client.completePendingCommand();
		if (aborted) {
			if (listener != null) {
				listener.aborted();
			}
			throw new FTPException(426, "Connection closed; transfer aborted.");
		}
		if (!done) {
			FTPReply reply = lastReply();
			if (listener != null) {
				listener.failed();
			}
			throw new FTPException(reply.getCode(), reply.toString());
		}
		if (listener != null) {
			listener.completed();
		}
	}

	public void abortCurrentDataTransfer(boolean sendAbortCommand) throws IOException, FTPIllegalReplyException {
		aborted = true;
		if (sendAbortCommand && client.isConnected()) {
			client.abort();
		}
	}

	public void disconnect(boolean sendQuitCommand) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		checkConnected();
		if (sendQuitCommand) {
			client.logout();
		}
		client.disconnect();
	}

	private void checkConnected() {
		if (!client.isConnected()) {
			throw new IllegalStateException("Client not connected");
		}
	}

	/** The last reply, its lines without the leading code, as ftp4j gives them. */
	private FTPReply lastReply() throws FTPIllegalReplyException {
		String[] lines = client.getReplyStrings();
		if (lines == null) {
			throw new FTPIllegalReplyException();
		}
		String[] messages = new String[lines.length];
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			messages[i] = line.length() >= 4 && Character.isDigit(line.charAt(0)) ? line.substring(4) : line;
		}
		return new FTPReply(client.getReplyCode(), messages);
	}
}
