package smc.ng.data.downloader.http;

/**
 * HTTP连接主要回调接口<br>
 * 
 * 提供标准的输出流
 * 
 */
public interface DefaultHttpConnectionListener extends HttpConnectionListener{

	/**
	 * 连接返回数据
	 * @param data
	 *            服务器返回数据,包在byte[]中
	 */
	public void onResponse(byte[] data);
}
