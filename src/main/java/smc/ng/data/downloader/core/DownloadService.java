/*
 * Runs a background service that owns the download core: onCreate builds the shared Core and the
 * database helper, and onDestroy tears the Core down. Start intents carry a serialized Downloader
 * under "data" and are routed by action to the video, client-update or flow manager. Each accepted
 * task is recorded in the database and then handed to that manager to resume. Bound clients get a
 * DownloadBinder whose getters read the managers from the same Core, so they rely on onCreate
 * having run first.
 */
package smc.ng.data.downloader.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ng.custom.util.debug.QLLog;

import smc.ng.data.downloader.db.DownloadHelper;

public class DownloadService extends Service {
	
	private static final String TAG = DownloadService.class.getSimpleName();
	
	@Override
	public void onCreate() {
		super.onCreate();
		QLLog.i(TAG, " onCreate");
		startCore();
	}
	
	@Override
	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);
		QLLog.v(TAG, "onStart");
		
		// A null intent, an unknown action, a missing extra or an absent manager all end here with
		// nothing queued.
		if (intent != null) {
			String action = intent.getAction();
			if ("smc.ng.downloader.add".equals(action)) {
				Downloader d = (Downloader)intent.getSerializableExtra("data");
				DownloadManager downloadMgr = Core.getInstance().getDownloadManager4Video();
				if (d != null && downloadMgr != null) {
					// The type is set before insert so the stored row records which manager owns
					// it.
					d.setType("video");
					// A video counts as a duplicate when either its content type plus video id or
					// its URL already has a row.
					if (DownloadHelper.getInstance().isDownloading(d.getContentType(), d.getVideoId())
							|| DownloadHelper.getInstance().isDownloading(d.getResourceUrl())) {
						QLLog.v(TAG, "已在下载列表中");
					} else {
						DownloadHelper.getInstance().insert(d);
						downloadMgr.resumeResourceDownload(d);
					}
				}
			}
			else if ("smc.ng.downloader.clientupdate".equals(action)) {
				Downloader d = (Downloader)intent.getSerializableExtra("data");
				DownloadManager downloadMgr = Core.getInstance().getDownloadManager4Update();
				// Client updates skip the duplicate check, so each start intent inserts a fresh
				// row.
				if (d != null && downloadMgr != null) {
					d.setType("clientupdate");
					DownloadHelper.getInstance().insert(d);
					downloadMgr.resumeResourceDownload(d);
				}
			}
			else if ("smc.ng.downloader.flow".equals(action)) {
				Downloader d = (Downloader)intent.getSerializableExtra("data");
				DownloadManager downloadMgr = Core.getInstance().getDownloadManager4Flow();
				if (d != null && downloadMgr != null) {
					d.setType("flow");
					if (DownloadHelper.getInstance().isDownloading(d.getResourceUrl())) {
						QLLog.v(TAG, "已在下载列表中");
					} else {
						DownloadHelper.getInstance().insert(d);
						downloadMgr.resumeResourceDownload(d);
					}
				}
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		QLLog.i(TAG, " onBind");
		return new DownloadBinder();
	}
	
	@Override
	public void onDestroy() {
		QLLog.i(TAG, " onDestroy");
		stopCore();
		super.onDestroy();
	}
	
	/**
	 * 启动DownloadManager，初始化数据库的连接
	 */
	private synchronized void startCore() {
		if (Core.getInstance() == null) {
			DownloadHelper.getInstance();
			Core.createInstance();
			Core.getInstance().startCore();
		}
	}

	private synchronized void stopCore() {
		if (Core.getInstance() != null) {
			Core.terminate();
		}
	}
	
	public class DownloadBinder extends Binder {
		public DownloadManager getDownloadManager4Video() {
			return Core.getInstance().getDownloadManager4Video();
		}
		
		public DownloadManager getDownloadManager4Update() {
			return Core.getInstance().getDownloadManager4Update();
		}
		
		public DownloadManager getDownloadManager4Flow() {
			return Core.getInstance().getDownloadManager4Flow();
		}
	}
}
