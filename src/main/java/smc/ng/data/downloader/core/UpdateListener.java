package smc.ng.data.downloader.core;

/**
 * The uuid is the one returned by Downloader.getUUID().
 */
public interface UpdateListener {

	/** 当前任务下载完成
	 * @param uuid 下载数据的关键标识
	 */
	public void notifyTaskCompleted(String uuid);
	
	/** 当前任务下载更新数据
	 * @param uuid 下载数据的关键标识
	 */
	public void notifyUpdate(String uuid);
}
