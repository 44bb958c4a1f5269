/*
 * Wraps one Apache Commons Net FTPClient for logging in and for uploading a local file or a stream
 * into a remote directory in buffer-sized chunks. login must succeed first, because it sets the
 * binary type, active mode and the 1024-byte buffer whose size upload uses for each chunk. Both
 * uploads share the stopTransfer and transfering flags, so calling stopTransfer during a transfer
 * ends it after the current chunk and yields TRANSFER_UNDONE. Each upload changes the working
 * directory, and it stays changed for later calls.
 */
package com.ng.custom.util.ftp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FTPUtils {
	public static enum RESULT {
		TRANSFER_DONE, TRANSFER_UNDONE, TRANSFER_FAILURE
	};

	private FTPClient ftpClient = new FTPClient();
	private boolean stopTransfer;
	private boolean transfering;

	/**
	 * connect throws on an unreachable host, while a rejected login or a non-positive reply
	 * disconnects and returns false instead of throwing.
	 */
	public boolean login(String host, int port, String userName, String password)
			throws IOException {

		ftpClient.connect(host, port);
		boolean loginable = ftpClient.login(userName, password)
				&& FTPReply.isPositiveCompletion(ftpClient.getReplyCode());

		if (loginable) {
			ftpClient.setBufferSize(1024);
			ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
			ftpClient.enterLocalActiveMode();
		} else if (ftpClient.isConnected()) {
			ftpClient.disconnect();
		}
		return loginable;
	}

	public RESULT upload(String path, String localFile, String remoteFile,
			FTPDataTransferListener listener) throws IOException {
		RESULT result;

		// The result of makeDirectory is ignored because it fails when the folder already exists;
		// whether the upload goes ahead rests on changeWorkingDirectory alone.
		ftpClient.makeDirectory(path);

		if (ftpClient.changeWorkingDirectory(path)) {
			result = RESULT.TRANSFER_DONE;
			FileInputStream in = new FileInputStream(localFile);
			OutputStream out = ftpClient.storeFileStream(remoteFile);

			if (out != null) {
				byte bs[] = new byte[ftpClient.getBufferSize()];
				long transferedSize = 0L;
				// With the 1024-byte buffer, a 2500-byte file goes in chunks of 1024, 1024 and
				// 452, and the listener gets (1024, 1024, 2500), (1024, 2048, 2500), then (452,
				// 2500, 2500).
				long totalSize = in.getChannel().size();

				int size;
				transfering = true;
				do {
					if ((size = in.read(bs)) == -1) {
						break;
					}

					out.write(bs, 0, size);
					if (listener != null) {
						transferedSize += size;
						listener.transferred(size, transferedSize, totalSize);
					}
				} while (!stopTransfer);
				// size is -1 only when the end of the file was read, so any other value means the
				// stop flag ended the loop; clearing the flag here keeps the next upload from
				// stopping at once.
				if (size != -1) {
					// stopped before the whole file was sent
					stopTransfer = false;
					result = RESULT.TRANSFER_UNDONE;
				}
			}

			in.close();
			if (out == null) {
				result = RESULT.TRANSFER_FAILURE;
			} else {
				out.close();
				// completePendingCommand reads the server's final reply to the store, which the
				// client needs before it can send further commands; a negative reply marks the
				// upload failed even if every byte was written.
				if (!ftpClient.completePendingCommand()) {
					result = RESULT.TRANSFER_FAILURE;
				}
			}
			transfering = false;
		} else {
			result = RESULT.TRANSFER_FAILURE;
		}
		return result;
	}

	/**
	 * Same steps as the file version, but the total size is unknown, so the listener always gets 0
	 * as totalSize, and the caller's stream is closed here.
	 */
	public RESULT upload(String path, InputStream in, String remoteFile,
			FTPDataTransferListener listener) throws IOException {
		RESULT result;

		ftpClient.makeDirectory(path);

		if (ftpClient.changeWorkingDirectory(path)) {
			result = RESULT.TRANSFER_DONE;
			OutputStream out = ftpClient.storeFileStream(remoteFile);

			if (out != null) {
				byte bs[] = new byte[ftpClient.getBufferSize()];
				long transferedSize = 0L;

				int size;
				transfering = true;
				do {
					if ((size = in.read(bs)) == -1) {
						break;
					}

					out.write(bs, 0, size);
					if (listener != null) {
						transferedSize += size;
						listener.transferred(size, transferedSize, 0L);
					}
				} while (!stopTransfer);
				if (size != -1) {
					// stopped before the whole stream was sent
					stopTransfer = false;
					result = RESULT.TRANSFER_UNDONE;
				}
			}

			in.close();
			if (out == null) {
				result = RESULT.TRANSFER_FAILURE;
			} else {
				out.close();
				if (!ftpClient.completePendingCommand()) {
					result = RESULT.TRANSFER_FAILURE;
				}
			}
			transfering = false;
		} else {
			result = RESULT.TRANSFER_FAILURE;
		}
		return result;
	}

	public boolean changeToParentDirectory() throws IOException{
		return ftpClient.changeToParentDirectory();
	}
	
	public String printWorkingDirectory() throws IOException{
		return ftpClient.printWorkingDirectory();
	}

	/**
	 * The flag is set only while a transfer runs, so a stop asked for while idle does not cut
	 * short the next upload.
	 */
	public void stopTransfer() {
		if (transfering) {
			stopTransfer = true;
		}
	}

	public boolean deleteFile(String remoteFile) throws IOException {
		return ftpClient.deleteFile(remoteFile);
	}

	public boolean isTransfering() {
		return transfering;
	}

	/**
	 * @return true if connected, otherwise false
	 */
	public boolean isConnected() {
		return ftpClient != null && ftpClient.isConnected();
	}

	public void disconnect() throws IOException {
		ftpClient.disconnect();
	}

	/**
	 * Called after each chunk is written, with the chunk's byte count, the running total, and the
	 * full size or 0 when that size is unknown.
	 */
	public interface FTPDataTransferListener {

		public void transferred(int transferedSize, long totalTransferedSize,
				long totalSize);

	}

}
