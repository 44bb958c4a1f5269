/*
 * Wraps a lazily built ThreadPoolExecutor that runs download tasks, drops a still-queued task by
 * its Downloader UUID, and stops all tasks. start rebuilds the executor after stopAll has shut it
 * down.
 */
package smc.ng.data.downloader.core;

import android.text.TextUtils;

import com.ng.custom.util.debug.QLLog;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 管理下载任务线程的类
 */
class ThreadPool {
	
	private final String TAG = ThreadPool.class.getSimpleName();

	private ThreadPoolExecutor pool;

	public ThreadPoolExecutor getPool() {
		return pool;
	}

	/**
	 * 给定一个线程任务，提交到线程池执行
	 * @param run
	 */
	public synchronized void start(Runnable run) {
		if(pool==null||pool.isShutdown()){
			// The pool has one core thread and a 100-slot fair queue. Extra threads, up to five,
			// start only once the queue is full; after that, the oldest queued task is discarded.
			pool = new ThreadPoolExecutor(1, 5, 60, TimeUnit.SECONDS,
					new ArrayBlockingQueue<Runnable>(100,true),
					new ThreadPoolExecutor.DiscardOldestPolicy());
		}
		pool.execute(run);
		QLLog.v(TAG, "start ...... ");
		QLLog.v(TAG,run.toString());
	}

	/**
	 * 按照下载数据的标识从等待队列中删除对应的任务
	 * @param uuid
	 */
	public synchronized void remove(String uuid) {
		if (!TextUtils.isEmpty(uuid) && pool != null) {
			BlockingQueue<Runnable> block = pool.getQueue();
			Iterator<Runnable> iterator = block.iterator();
			while (iterator.hasNext()) {
				Runnable r = iterator.next();
				// Each queued runnable must be a DownloadHttpConnection. Only the first one with a
				// matching UUID is removed, and running tasks are untouched.
				DownloadHttpConnection conn = (DownloadHttpConnection) r;
				if (uuid.equals(conn.getDownloader().getUUID())) {
					pool.remove(r);
					QLLog.v(TAG, "remove ...... ");
					QLLog.v(TAG,r.toString());
					return;
				}
			}
		}
	}

	/**
	 * 停止所有的下载任务
	 */
	public synchronized void stopAll() {
		if (pool != null) {
			// Tasks not yet started are returned here and are only logged.
			List<Runnable> list = pool.shutdownNow();
			for (Runnable s : list) {
				QLLog.v(TAG, "stop ...... ");
				QLLog.v(TAG,s.toString());
			}
		}
	}
}
