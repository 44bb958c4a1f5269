/*
 * Runs one HTTP request on whatever thread calls run(): connect() checks the network, opens an
 * HttpURLConnection from the request's URL, method and headers, then run() writes any body, reads
 * the status code and hands the response stream of a 2xx reply to the subclass's handleResponse.
 * The listener hears onConnecting, then onConnected or onError with a code that tells at which
 * stage it failed. The fields conn and in are shared by connect, getInputStream and close, and
 * close releases both. A failure inside connect ends with handleConnectingFail and no finished
 * hook; once connected, the second finally block always sets FINISH, closes and calls
 * handleConnectionFinished.
 */
package smc.ng.data.downloader.http;

import com.ng.custom.util.debug.QLLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * HTTP连接类，为统一对HTTP管理<br/>
 * 实现 Runnable，使 HTTP在后台线程下运行<br/>
 * 
 */
public abstract class HttpConnection implements Runnable{

	private static final String TAG = HttpConnection.class.getSimpleName();

	/** 连接状态_连接中 **/
	protected static final int CONNECTION_STATE_CONNECTING = 0;

	/** 连接状态_连接成功 **/
	protected static final int CONNECTION_STATE_CONNECTED = 1;

	/** 连接状态_结束连接 **/
	protected static final int CONNECTION_STATE_FINISH = 2;

	/** 连接名称 **/
	private String name = "";

	/** 连接状态 **/
	protected int httpConnectionState = -1;

	/** 连接参数 **/
	protected HttpRequest request = null;

	/** 链接监听器 **/
	protected HttpConnectionListener listener = null;

	/** HttpUrl连接 **/
	protected HttpURLConnection conn = null;

	/** HttpUrl输入流 **/
	protected InputStream in = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void run() {
		// The state is set before any callback, and request is dereferenced here, so request must
		// be assigned before run() starts.
		httpConnectionState = CONNECTION_STATE_CONNECTING;
		if(listener != null){
			listener.onConnecting(request.getUUID());
		}
		// The flag is set by any catch below, so the finally block can clean up and return before
		// the connected phase begins.
		boolean flag = false;
		try {
			// Connect failures map to error codes: 100 when no network is available, 101 for a
			// malformed URL, and 102 for any other IOException or exception.
			connect();
		} catch (NetWorkInvalidException e) {
			e.printStackTrace();
			flag = true;
			if(listener != null)
				listener.onError(100, request.getUUID());
		} catch (MalformedURLException e) {
			e.printStackTrace();
			flag = true;
			if(listener != null)
				listener.onError(101, request.getUUID());
		} catch (IOException e) {
			//连接异常
			flag = true;
			e.printStackTrace();
			if(listener != null)
				listener.onError(102, request.getUUID());
		} catch (Exception e) {
			//连接异常
			flag = true;
			e.printStackTrace();
			if(listener != null)
				listener.onError(102, request.getUUID());
		} finally{
			QLLog.i(TAG, "finally hasException " + flag);
			// Returning here skips the connected phase and handleConnectionFinished; close() first
			// releases a connection that may already be half open.
			if(flag){
				close();//连接失败，调用结束连接
				handleConnectingFail();//处理连接失败
				return;
			}
		}
		httpConnectionState = CONNECTION_STATE_CONNECTED;
		if(listener != null)
			listener.onConnected(request.getUUID());
		// A body is written only when the request carries non-empty data.
		try {
			//发送数据
			if(request.getData() != null && request.getData().length > 0){
				QLLog.i(TAG, "send data");
				sendData(request.getData());
			}

			int responseCode = conn.getResponseCode();
			QLLog.i(TAG, "responseCode " + responseCode);
			// Integer division groups status codes by hundreds: 204/100 is 2 and is handled, while
			// 304/100 is 3 and gives error 103.
			if(responseCode / 100 == 2){
				handleResponse(getInputStream(), responseCode);
			}else{
				if(listener != null)
					listener.onError(103, request.getUUID());
			}
		} catch (IOException e) {
			// Code 104 covers failures while sending, reading the status code or handling the
			// response.
			e.printStackTrace();
			if(listener != null)
				listener.onError(104, request.getUUID());
		} catch (Exception e) {
			e.printStackTrace();
			if(listener != null)
				listener.onError(104, request.getUUID());
		} finally{
			QLLog.i(TAG, " run end ");
			httpConnectionState = CONNECTION_STATE_FINISH;
			close();
			handleConnectionFinished();
		}
	}

	/**
	 * 链接对象
	 * 
	 * @return
	 * @throws IOException
	 * @throws NetWorkInvalidException
	 * @throws MalformedURLException
	 */
	public HttpURLConnection connect() throws MalformedURLException, IOException, NetWorkInvalidException{
		QLLog.i(TAG, name + " connect");
		// The network check comes before URL parsing, so an offline device fails with
		// NetWorkInvalidException even when the URL is malformed.
		if(!NetworkAccessState.getInstance().isNetWorkValid()){
			QLLog.i(TAG, "NetWorkInvalid");
			//网络不可用
			throw new NetWorkInvalidException();
		}
		final URL url = new URL(request.getUrl());
		try {
			conn = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		conn.setRequestMethod(request.getMethod());
		// Only POST enables output, and sendData's getOutputStream depends on that.
		if ("POST".equalsIgnoreCase(request.getMethod())) {
			conn.setDoInput(true);
			conn.setDoOutput(true);
		}
		HashMap<String, String> headers = request.getHeaders();
		// Each header becomes a request property, and all must be set before conn.connect().
		if(headers != null && ! headers.isEmpty()){
			Set<Entry<String, String>> es = headers.entrySet();
			for (Iterator<Entry<String, String>> it = es.iterator(); it.hasNext();) {
				Entry<String, String> entry = it.next();
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		// Connect and read timeouts are each 60 000 ms.
		conn.setConnectTimeout(60 * 1000);
		conn.setReadTimeout(60 * 1000);
		try {
			// Connecting explicitly here makes connection failures surface inside connect(), so
			// run() reports them as connecting errors.
			conn.connect();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		QLLog.i(TAG, name + " connected");
		return conn;
	}

	/**
	 * 发送数据
	 * 
	 * @param data
	 * @throws IOException
	 */
	protected void sendData(final byte[] data) throws IOException {
		QLLog.i(TAG, "POST send data");
		// The body is written, flushed and closed before run() asks for the status code.
		OutputStream os = conn.getOutputStream();
		os.write(data);
		os.flush();
		os.close();
	}

	/**
	 * 得到服务器流的数据
	 * 
	 * @return
	 * @throws IOException
	 */
	public InputStream getInputStream() throws IOException{
		in = conn.getInputStream();
		// The stream is kept in a field so close() can release it.
		return in;
	}

	/**
	 * 结束连接
	 */
	public void close() {
		QLLog.i(TAG, "close ---- ");
		// The stream is closed first, and the finally block then disconnects even if that close
		// throws; both fields are nulled, so a repeated call does nothing.
		try {
			if (in != null) {
				in.close();
				in = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// 销毁连接
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		}
	}

	/**
	 * 处理服务器返回的流，子类需实现此方法
	 * 
	 * @throws IOException
	 */
	public abstract void handleResponse(InputStream in, int responseCode) throws IOException;

	/**
	 * 处理连接失败,子类需实现此方法
	 */
	public abstract void handleConnectingFail();

	/**
	 * 处理连接完成，子类需实现此方法
	 */
	public abstract void handleConnectionFinished();
}
