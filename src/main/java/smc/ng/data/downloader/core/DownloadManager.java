/*
 * Keeps the active and completed task lists for one kind of download and drives their transfers.
 * resumeResourceDownload puts a task on the active list and, on a new thread, creates the file,
 * fetches the size if it is unknown, and hands a DownloadHttpConnection to the thread pool. The
 * connection reports back through connListener, which finds the task by UUID, stores it through
 * DownloadHelper and tells each registered UpdateListener. A finished task moves from the active
 * to the completed list. A one-second timer computes speeds while any task is in state 0 to 2, and
 * stops itself when none is.
 */
package smc.ng.data.downloader.core;

import com.ng.custom.util.QLFileUtil;
import com.ng.custom.util.debug.QLLog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import smc.ng.data.downloader.db.DownloadHelper;
import smc.ng.data.downloader.http.DefaultHttpConnection;
import smc.ng.data.downloader.http.ErrorMessage;
import smc.ng.data.downloader.http.HttpConnection;
import smc.ng.data.downloader.http.HttpRequest;
import smc.ng.data.downloader.http.NetWorkInvalidException;

/**
 * 下载管理器：下载业务
 *
 */

public class DownloadManager {

	private static final String TAG = DownloadManager.class.getSimpleName();
	//计算下载速度的定时间隔（毫秒）
	private static final int INTERVAL = 1000;
	
	private ThreadPool mThreadPool = null;

	private boolean isTimerStarted = false;
	
	/**
	 * Changes and lookups made here hold the manager's lock, but getResourceList and
	 * getCompletedList hand out these list objects themselves.
	 */
	protected ArrayList<Downloader> taskes = null;
	protected ArrayList<Downloader> completedTaskes = null;
	protected Vector<UpdateListener> listeners = null;
	private Timer timer = null;

	/**
	 * Turns connection events into database updates and listener notifications, always keyed by
	 * task UUID. Connecting events pass a null task, so only the listeners are told.
	 */
	private DownloadHttpConnectionListener connListener = new DownloadHttpConnectionListener() {
		@Override
		public void onConnecting(String uuid) {
			notifyUpdate(null, uuid);
		}

		@Override
		public void onConnected(String uuid) {
			notifyUpdate(null, uuid);
		}

		@Override
		public void onError(int errorcode, String uuid) {
			QLLog.i(TAG, "onError uuid :" + uuid);
			Downloader task = findTaksByUUID(uuid);
			if (task == null)
				return;
			String error = ErrorMessage.getErrorMessage(errorcode);
			// The readable error text is stored on the task, and through notifyUpdate in the
			// database, for display.
			task.setConnMessage(error);
			notifyUpdate(task, uuid);
		}

		@Override
		public void onTransProgress(String uuid) {
			Downloader task2 = findTaksByUUID(uuid);
			notifyUpdate(task2, uuid);
		}

		@Override
		public void onTransError(String uuid) {
			Downloader task = findTaksByUUID(uuid);
			if (task == null)
				return;
			if (task.isTaskFailed())
				QLLog.i(TAG, task.getLabel() + " task failed");
			else 
				QLLog.i(TAG, task.getLabel() + " task not failed");
			notifyUpdate(task, uuid);
		}

		@Override
		public void onTransferred(String uuid) {
			Downloader task = findTaksByUUID(uuid);
			if (task.isFinished()) {
				QLLog.i(TAG, task.getFileName() + " finished");
				// The move happens under the manager lock, which findTaksByUUID and caculateSpeeds
				// also take, so neither sees the task on both lists or on neither.
				synchronized (DownloadManager.this) {
					taskes.remove(task);
					completedTaskes.add(task);
				}
				notifyTaskCompleted(task, uuid);
			} else {
				QLLog.i(TAG, task.getFileName() + " not finished");
				notifyUpdate(task, uuid);
			}
		}
	};
	
	public DownloadManager() {
		 //创建线程池，在需要时start即可。
		mThreadPool = new ThreadPool();
		
		taskes = new ArrayList<Downloader>();
		completedTaskes = new ArrayList<Downloader>();
		listeners = new Vector<UpdateListener>();
	}

	public ArrayList<Downloader> getResourceList() {
		return taskes;
	}
	public ArrayList<Downloader> getCompletedList() {
		return completedTaskes;
	}

	/**
	 * 恢复：即开始下载
	 * @param r ：业务数据
	 */
	public void resumeResourceDownload(final Downloader r) {
		// An already finished task is only reported again, not restarted.
		if (r.isFinished()) {
			notifyUpdate(r, r.getUUID());
			return;
		}
		
		// Duplicates are matched by file name, not by UUID. A second object for a file already
		// listed is not added, but it still continues to the checks below.
		boolean has = false;
		synchronized (this) {
			for (Downloader item : taskes) {
				if (item.getFileName().equals(r.getFileName())) {
					has = true;
					break;
				}
			}
			
			if (!has)
				taskes.add(r);
		}
		
		// States 0, 1 and 2 mean a transfer is already connecting or running (0 is set on the
		// worker thread below, 2 while writing). Such a task is only re-reported and no second
		// connection is started.
		if (r.getState() == 0 || 
				r.getState() == 1 || 
				r.getState() == 2) {
			QLLog.i(TAG, "task is connecting or downloading " + r);
			notifyUpdate(r, r.getUUID());
			return;
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Set before any network work, so a resume check and the speed timer treat the
				// task as active.
				r.setState(0);

				try {
					boolean succeed = QLFileUtil.createFile(new File(r.getFileDirectory(), r.getFileName()), true);
					QLLog.i(TAG, "create file " + succeed);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				int size = r.getSize();
				// A size of 0 or less means unknown. initResourceSize makes a separate request
				// just for the length and returns -1 if that fails, which the connection then
				// handles by starting from offset 0.
				if (size <= 0)//no size info
					size = initResourceSize(r);
				QLLog.i(TAG, "file size: " + size + " byte");
				HttpConnection conn = new DownloadHttpConnection(r, connListener);
				conn.setName(r.getLabel());
				mThreadPool.start(conn);
				notifyUpdate(r, r.getUUID());
			}
		}).start();
		
		// The timer is started on the calling thread. It stops itself on a tick where no active
		// task is in state 0 to 2.
		startTimer();
	}

	/**
	 * Setting state 3 is what ends the write loop in DownloadHttpConnection, which then reports
	 * the pause through onTransProgress.
	 */
	public void pauseResouseDownload(Downloader r) {
		QLLog.i(TAG, "pauseResouseDownload " + r);
		mThreadPool.remove(r.getUUID());
		r.setState(3);
		notifyUpdate(r, r.getUUID());
	}

	public void deleteResouseDownload(Downloader r) {
		// Only tasks in states 0 to 2 are paused first. The database row is deleted, but the
		// partly written file is left on disk here.
		if (r.getState() >= 0 && r.getState() < 3)
			pauseResouseDownload(r);
		synchronized (this) {
			taskes.remove(r);
		}
		DownloadHelper.getInstance().delete(r);
	}
	
	public void deleteCompleted(Downloader r) {
		DownloadHelper.getInstance().delete(r);
		completedTaskes.remove(r);
	}

	/**
	 * 初始化资源大小！
	 *
	 * @param r ：资源
	 * @return 文件总长度
	 */
	private int initResourceSize(Downloader r) {
		QLLog.i(TAG, "initResourceSize");
		int size = -1;
		try {
			HttpRequest request = new HttpRequest(r.getResourceUrl(), r.getUUID());
			request.setHeaders(r.getConnProperties());
			HttpConnection conn = new DefaultHttpConnection(request, null);
			conn.setName("获取下载文件size");
			HttpURLConnection urlConn = conn.connect();
			// getContentLength returns -1 when the server sends no length, and that value is
			// stored as the task size too.
			size = urlConn.getContentLength();
			r.setSize(size);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NetWorkInvalidException e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 根据UUID查找所对应的 Downloader
	 *
	 * @param uuid ：唯一标志
	 * @return : Downloader
	 */
	public synchronized Downloader findTaksByUUID(String uuid) {
		// Linear search that returns null when uuid is null or no active task matches, which
		// includes a task already moved to the completed list.
		Downloader task = null;
		for (Iterator<Downloader> iterator = taskes.iterator(); iterator.hasNext(); ) {
			task = iterator.next();
			if (uuid != null && uuid.equals(task.getUUID()))
				break;
			task = null;
		}
		return task;
	}

	private void notifyUpdate(Downloader task, String uuid) {
		if (task != null)
			DownloadHelper.getInstance().update(task);
		QLLog.v("dm", "listener size : " + listeners.size());
		for (UpdateListener l : listeners)
			l.notifyUpdate(uuid);
	}

	private void notifyTaskCompleted(Downloader task, String uuid) {
		if (task != null)
			DownloadHelper.getInstance().update(task);
		for (UpdateListener l : listeners)
			l.notifyTaskCompleted(uuid);
	}

	/**
	 * 定时计算下载速度
	 */
	private synchronized void startTimer() {
		QLLog.i(TAG, "startTimer --- start");

		if (!isTimerStarted) {
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// INTERVAL / 1000 is 1, so speeds come out in KB per second.
					boolean isCalulated = caculateSpeeds(INTERVAL / 1000);
					if (!isCalulated) {
						stopTimer();
					}
				}
			};
			timer = new Timer("FileDownloadTimer");
			timer.scheduleAtFixedRate(task, 0, INTERVAL);
			isTimerStarted = true;
			QLLog.i(TAG, "startTimer --- end");
		}

	}

	private synchronized void stopTimer() {
		QLLog.i(TAG, "stopTimer --- start");
		if (isTimerStarted) {
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
			isTimerStarted = false;
			QLLog.i(TAG, "stopTimer --- end");
		}
	}

	private synchronized boolean caculateSpeeds(int interval) {
		int curlength;
		int speed;
		boolean isCaculated = false;
		for (Downloader task : taskes) {
			if (task.getState() >= 0
					&& task.getState() <= 2) {
				curlength = task.getCurLength();
				// Integer division, for example (1,200,000 - 1,000,000) / 1024 / 1 = 195. The
				// baseline is then moved to the current length for the next tick.
				speed = (curlength - task.getPreLength()) / 1024 / interval;
				task.setPreLength(curlength);
				task.setSpeed(speed);
				isCaculated = true;
			} else {
				// Inactive tasks show speed 0 and have their baseline reset, so the first speed
				// after a resume counts only new bytes.
				task.setSpeed(0);
				task.setPreLength(task.getCurLength());
			}
		}
		return isCaculated;
	}
	
	//---------------------------------------------------------------------------------------------
	
	public void addListener(UpdateListener listener) {
		QLLog.v("dm", "======" + listeners.contains(listener) + "=======");
		// Registering the same listener again is ignored; matching uses the listener's equals.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}
	
	public void removeListener(UpdateListener listener) {
		listeners.remove(listener);
	}
	
	public void removeAllListeners() {
		listeners.clear();
	}
}
