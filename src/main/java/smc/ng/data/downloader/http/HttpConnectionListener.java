package smc.ng.data.downloader.http;

/**
 * HTTP连接主要回调接口
 * 
 */
public interface HttpConnectionListener {

	/**
	 * 连接中
	 */
	public void onConnecting(String uuid);

	/**
	 * 连接成功
	 */
	public void onConnected(String uuid);

	/**
	 * 连接出错
	 * 
	 * @param errorCode 错误码
	 * @param uuid 连接唯一标志
	 */
	public void onError(int errorCode, String uuid);

}
