/*
 * Holds one process-wide set of three download managers: video, client update package and flow.
 * createInstance must run first, or getInstance returns null. startCore then loads saved tasks of
 * each type from the download database into the matching manager. terminate pauses every active
 * task in all three managers and drops the instance, so a later createInstance builds fresh
 * managers.
 */
package smc.ng.data.downloader.core;

import com.ng.custom.util.debug.QLLog;

import java.util.ArrayList;

import smc.ng.data.downloader.db.DownloadHelper;

/**
 * 管理下载：视频、更新包、流量
 *
 */
public class Core {
	private static final String TAG = Core.class.getSimpleName();
	
	private static Core instance = null;
	
	private DownloadManager downVideo = null;
	private DownloadManager downClientUpdate = null;
	private DownloadManager downFlow = null;
	
	private Core() {
		downVideo = new DownloadManager();
		downClientUpdate = new DownloadManager();
		downFlow = new DownloadManager();
	}
	
	public static void createInstance() {
		if (instance == null)
			instance = new Core();
	}
	
	public static Core getInstance() {
		return instance;
	}
	
	public static void terminate() {
		if (instance != null)
			instance.stopCore();
		instance = null;
	}
	
	/**
	 * 初始化：获取业务数据
	 * @param dm : DownloadManager
	 * @param selection ：查询条件
	 * @param selectionArgs ：查询条件参数
	 */
	private void init(DownloadManager dm, String selection, String[] selectionArgs) {
		// Rows are filtered on the type column. The two lists are the manager's own, so adding to
		// them fills the manager directly without going through resumeResourceDownload.
		ArrayList<Downloader> tasks = DownloadHelper.getInstance().query(selection, selectionArgs);
		
		ArrayList<Downloader> completedTaskes = dm.getCompletedList();
		ArrayList<Downloader> downloadingTaskes = dm.getResourceList();
		int len = tasks.size();
		for (int i = 0; i < len; i++) {
			Downloader task = tasks.get(i);
			QLLog.i(TAG, "isFinished " + task.isFinished());
			// Finished tasks go to the completed list with state 4, the same value the connection
			// sets when a transfer ends. All others go to the active list with their stored state,
			// and nothing is restarted here.
			if (task.isFinished()) {
				task.setState(4);
				completedTaskes.add(task);
			} else {
				downloadingTaskes.add(task);
			}
		}
	}
	
	/**
	 * 开始服务
	 */
	public void startCore() {
		init(downVideo, "type=?", new String[]{"video"});
		init(downClientUpdate, "type=?", new String[]{"clientupdate"});
		init(downFlow, "type=?", new String[]{"flow"});
	}
	
	/**
	 * 停止服务
	 */
	public void stopCore() {
		
		// Each manager's active tasks are paused in turn, which sets state 3 and notifies
		// listeners.
		ArrayList<Downloader> dtList = downVideo.getResourceList();
		for (Downloader dt : dtList)
			downVideo.pauseResouseDownload(dt);
		ArrayList<Downloader> u = downClientUpdate.getResourceList();
		for (Downloader dt : u)
			downClientUpdate.pauseResouseDownload(dt);
		ArrayList<Downloader> f = downFlow.getResourceList();
		for (Downloader dt : f)
			downFlow.pauseResouseDownload(dt);
	}
	
	public DownloadManager getDownloadManager4Video() {
		return downVideo;
	}
	
	public DownloadManager getDownloadManager4Update() {
		return downClientUpdate;
	}
	
	public DownloadManager getDownloadManager4Flow() {
		return downFlow;
	}
}
