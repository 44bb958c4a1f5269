/*
 * Reads the whole response body into memory in 4 KB chunks and passes the bytes to the listener in
 * one call. The response code is not checked, and the failure and finish hooks do nothing.
 */
package smc.ng.data.downloader.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 默认的HTTP连接：读取服务器返回的全部数据，交给DefaultHttpConnectionListener
 * 
 */
public class DefaultHttpConnection extends HttpConnection {

	public DefaultHttpConnection(HttpRequest request, DefaultHttpConnectionListener listener) {
		this.request = request;
		this.listener = listener;
	}

	@Override
	public void handleResponse(InputStream in, int responseCode) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * 4];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// The stored listener is cast to DefaultHttpConnectionListener, the type the constructor
		// accepts; a null listener means the data is dropped.
		if (listener != null)
			((DefaultHttpConnectionListener) listener).onResponse(out.toByteArray());
	}

	@Override
	public void handleConnectingFail() {
	}

	@Override
	public void handleConnectionFinished() {
	}
}
