/*
 * Runs one HTTP transfer for a Downloader, resuming from whatever is already on disk. The
 * constructor reads the local file size, clamps it into the range 0 to size-1, and asks the server
 * for the rest with a byte-range header. handleResponse writes the body into the file at that
 * offset, counting bytes into the task and reporting progress about once a second. The loop runs
 * until end of stream, or until the task's state is set to 3 elsewhere. handleConnectionFinished
 * then closes the file and sets the final state (4 finished, 3 paused, 5 otherwise) with the
 * matching listener call.
 */
package smc.ng.data.downloader.core;

import android.text.TextUtils;

import com.ng.custom.util.debug.QLLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import smc.ng.data.downloader.http.HttpConnection;
import smc.ng.data.downloader.http.HttpRequest;

/**
 * 处理http连接
 * <p/>
 * 负责：
 *   1、返回传过来的资源情况
 *
 */
public class DownloadHttpConnection extends HttpConnection {
	private static final String TAG = DownloadHttpConnection.class.getSimpleName();
	
	/**
	 * Milliseconds between progress callbacks, and bytes per read (32 KB).
	 */
	public static final int NOTIFY_INTERVAL = 1000;
	public static final int MAX_BUFFER_SIZE = 1024 * 32;
	
	private Downloader downloader;//数据
	
	private RandomAccessFile rav = null;
	
	/**
	 * @param dt task
	 * @param listener listener
	 */
	protected DownloadHttpConnection(Downloader dt, DownloadHttpConnectionListener listener) {
		
		this.downloader = dt;
		this.listener = listener;
		
		File file = new File(downloader.getFileDirectory(), downloader.getFileName());
		long localSize = file.length();
		QLLog.i(TAG, "size " + dt.getSize());
		QLLog.i(TAG, "local file size " + localSize);
		// Clamping to size-1 always requests at least the last byte, even when the file looks
		// complete. For example, size 1000 with a 1000-byte local file gives a range starting at
		// 999. If the size is unknown (0 or less), the result is negative and is raised to 0,
		// which requests the whole file.
		if (localSize >= dt.getSize())
			localSize = dt.getSize() - 1;
		QLLog.i(TAG, "local file size " + localSize);
		if (localSize < 0)
			localSize = 0;
		QLLog.i(TAG, "local file size " + localSize);
		dt.setCurLength((int) localSize);
		
		request = new HttpRequest(dt.getResourceUrl(), dt.getUUID());
		request.setHeaders(dt.getConnProperties());
		request.setHeader("Accept-Ranges", "bytes");
		request.setHeader("RANGE", "bytes=" + dt.getCurLength() + "-");
		QLLog.i(TAG, "RANGE : " + request.getHeader("RANGE"));
	}
	
	protected DownloadHttpConnection(Downloader downloader) {
		this (downloader, null);
	}

	public Downloader getDownloader() {
		return downloader;
	}

	/**
	 * 处理连接回调回来的数据
	 *
	 * @param in           response数据
	 * @param responseCode 请求的http响应码
	 */
	@Override
	public void handleResponse(InputStream in, int responseCode) throws IOException {
		QLLog.i(TAG, "handleResponse -------> responseCode :" + responseCode);
		// A server that ignores the range header answers with the whole body instead of 206. In
		// that case the offset is reset to 0 and the file is rewritten from the start.
		if (TextUtils.isEmpty(request.getHeader("RANGE")) == false && responseCode != 206)
			downloader.setCurLength(0);

		File file = new File(downloader.getFileDirectory(), downloader.getFileName());
		// Mode "rws" writes each change to the file, and its metadata, to storage synchronously.
		rav = new RandomAccessFile(file, "rws");
		save2File(in, rav);
	}

	@Override
	public void handleConnectingFail() {
		handleConnectionFinished();
	}

	@Override
	public void handleConnectionFinished() {
		QLLog.i(TAG, getName() + " " + downloader.getCurLength() + "/" + downloader.getSize());

		try {
			if (rav != null) {
				rav.close();
				rav = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The finished flag is checked first. A pause sets state 3 without setting that flag.
		// Anything else, such as a failed connect that arrives through handleConnectingFail, ends
		// in state 5.
		if (downloader.isFinished()) {
			QLLog.i(TAG, getName() + " downloader finished");
			downloader.setState(4);
			if (listener != null)//downloading&paused&error
				((DownloadHttpConnectionListener) listener).onTransferred(downloader.getUUID());
		} else if (downloader.getState() == 3) {
			QLLog.i(TAG, getName() + " downloader paused");
			downloader.setState(3);
			if (listener != null)//downloading&paused&error
				((DownloadHttpConnectionListener) listener).onTransProgress(downloader.getUUID());
		} else {
			QLLog.i(TAG, getName() + " downloader failed");
			downloader.setState(5);
			if (listener != null)//downloading&paused&error
				((DownloadHttpConnectionListener) listener).onTransError(downloader.getUUID());
		}
	}

	private void save2File(InputStream input, RandomAccessFile rav) throws IOException {
		downloader.setState(2);
		
		int perRead;
		byte[] buffer = new byte[MAX_BUFFER_SIZE];
		// Seeks to the offset set in the constructor, or to 0 after a non-206 reply, so new bytes
		// overwrite from there.
		rav.seek(downloader.getCurLength());
		long startT = System.currentTimeMillis();

		// The state is re-read before each read. A pause from another thread therefore takes
		// effect once the current read returns, not in the middle of it.
		while (downloader.getState() != 3) {
			perRead = input.read(buffer);
			if (perRead == -1)// end of stream
				break;

			rav.write(buffer, 0, perRead);
			downloader.setCurLength(downloader.getCurLength() + perRead);
			
			long endT = System.currentTimeMillis();
			// With a 1000 ms interval, a read finishing 1.2 s after the last report triggers a
			// callback and restarts the clock from that moment.
			if (endT - startT > NOTIFY_INTERVAL) {
				startT = endT;
				//to GUI
				if (listener != null)//downloading&paused&error
					((DownloadHttpConnectionListener) listener).onTransProgress(downloader.getUUID());
			}
			QLLog.d(TAG, getName() + "  " + downloader.getCurLength() + "/" + downloader.getSize());
		}

		QLLog.i(TAG, " state " + downloader.getState());
		// Reaching end of stream without a pause is what marks the task finished; the byte count
		// is not compared with the size here.
		if (downloader.getState() == 3)
			QLLog.i(TAG, getName() + " paused");
		else
			downloader.setFinished(true);
	}

	@Override
	public String toString() {
		String s = "[" + TAG + "]";
		s += "downloader : " + downloader;
		return s;
	}
}
