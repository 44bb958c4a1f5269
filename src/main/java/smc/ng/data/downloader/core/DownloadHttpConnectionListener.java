/*
 * Callbacks a download connection uses to report, by task UUID, a failed transfer, progress or a
 * pause, and a finished transfer. They come on top of the general connection callbacks.
 * onTransProgress serves both for progress and for a pause.
 */
package smc.ng.data.downloader.core;

import smc.ng.data.downloader.http.HttpConnectionListener;

/**
 * 通知数据的状态：错误，进度 ｜完成
 *
 */
public interface DownloadHttpConnectionListener extends HttpConnectionListener {
	public void onTransError(String uuid);
	public void onTransProgress(String uuid);
	public void onTransferred(String uuid);
}
