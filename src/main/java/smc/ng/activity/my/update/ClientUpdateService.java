/*
 * Runs the client update download in the background and shows its progress in one custom
 * notification. onCreate starts the shared download Core if there is none, takes the update
 * DownloadManager from it, and registers a listener that forwards callbacks to the handler. The
 * handler finds the task for updateUrl, refreshes the notification, and on completion launches the
 * package installer. Start intents and binds set name and updateUrl and switch the notify flag,
 * which updateNotification checks first. Bound clients reach the same DownloadManager through
 * DownloadBinder.
 */
package smc.ng.activity.my.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.ng.custom.util.QLFileUtil;
import com.ng.custom.util.debug.QLLog;

import java.io.File;
import java.util.ArrayList;

import smc.ng.data.downloader.core.Core;
import smc.ng.data.downloader.core.DownloadManager;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.data.downloader.core.UpdateListener;
import smc.ng.data.downloader.db.DownloadHelper;
import smc.ng.fristvideo.R;

public class ClientUpdateService extends Service {

	public static final String TAG = ClientUpdateService.class.getSimpleName();
	public static final String ACTION_BIND = "action.bind";
	public static final String ACTION_START = "action.start";
	public static final String ACTION_STOP = "action.stop";
	public static final String ACTION_BACKSTAGE = "action.backstage";
	/**
	 * Thresholds for showFileSize, whose input is counted in kilobytes.
	 */
	private static final double MB = 1024d;
	private static final double GB = 1048576d;

	private NotificationManager nm;
	private Notification notification;
	/**
	 * A fixed id, so each notify call replaces the same notification. It is also used as the
	 * PendingIntent request code.
	 */
	private final int notifyId = 999;
	/**
	 * Gate checked by updateNotification. Bind, start and background requests set it, and stop
	 * clears it.
	 */
	private boolean notify = false;
	private String name = "", updateUrl = "";
	private DownloadManager downClientUpdate;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				final ArrayList<Downloader> downloadingTaskes = downClientUpdate
						.getResourceList();
				// Refreshes only the first task whose url matches updateUrl; msg.obj is not read.
				for (Downloader r : downloadingTaskes) {
					if (r.getResourceUrl().equals(updateUrl)) {
						updateNotification(r);
						break;
					}
				}
				break;
			case 1:
				final ArrayList<Downloader> completedTaskes = downClientUpdate
						.getCompletedList();
				for (Downloader r : completedTaskes) {
					if (r.getResourceUrl().equals(updateUrl)) {
						// Launches the installer from the application context, then switches the
						// notification to its finished layout.
						installApk(
								getApplicationContext(),
								new File(r.getFileDirectory(), r.getFileName())
										.getAbsolutePath());
						updateNotification(r);
						break;
					}
				}
				break;
			}
		}
	};

	private final UpdateListener fdListener = new UpdateListener() {

		@Override
		public void notifyUpdate(String resId) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = resId;
			handler.sendMessage(msg);
		}

		@Override
		public void notifyTaskCompleted(String resId) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = resId;
			handler.sendMessage(msg);
		}
	};

	public static void installApk(Context ctx, String filePath) {
		File file = new File(filePath);
		Intent intent = new Intent();
		// Needed because the handler passes the application context, which is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}

	/**
	 * Below 1024 the value is printed with K. Below 1048576 it is divided by 1024 and printed with
	 * M, otherwise divided by 1048576 with G. For example, 500 gives "500K", 1536 gives "1.5M" and
	 * 2097152 gives "2.0G". This service uses it for the speed text.
	 */
	public static String showFileSize(long size) {
		String FileSize;
		double d_size = (double) size;
		if (d_size < MB) {// KB
			FileSize = new StringBuilder(String.valueOf(size)).append("K")
					.toString();
		} else if (d_size < GB) {// M
			FileSize = new StringBuilder(String.valueOf(
					String.format("%.1f", d_size / MB))).append("M").toString();
		} else {
			FileSize = new StringBuilder(String.valueOf(
					String.format("%.1f", d_size / GB))).append("G").toString();
		}
		return FileSize;
	}

	private synchronized void removeNotification() {
		// Cancels every notification this app has posted, not just notifyId.
		nm.cancelAll();
	}

	private synchronized void updateNotification(Downloader item) {
		QLLog.v("t", "===updateNotification===" + notify);
		Notification notification = this.getNotification();
		// Nothing is drawn while notify is false, so progress after a stop request stays hidden.
		if (notify && notification != null) {
			RemoteViews rv = notification.contentView;

			rv.setTextViewText(R.id.name, name);

			// A finished task hides the bar and the speed text and leaves only the install prompt
			// in the length field.
			if (item.isFinished()) {
				rv.setViewVisibility(R.id.progressBar, View.INVISIBLE);
				rv.setViewVisibility(R.id.speed, View.INVISIBLE);
				rv.setTextViewText(R.id.length, "下载完成点击安装更新");
			} else {
				rv.setViewVisibility(R.id.progressBar, View.VISIBLE);
				rv.setViewVisibility(R.id.speed, View.VISIBLE);
				rv.setViewVisibility(R.id.length, View.VISIBLE);
				// Same truncated percentage as the dialog: curLength 3 of size 12 gives 25.
				final double temp = Integer.valueOf(item.getCurLength())
						.doubleValue() / item.getSize();
				final int progress = (int) (100 * temp);
				rv.setProgressBar(R.id.progressBar, 100, progress, false);
				StringBuilder buffer = new StringBuilder();
				// With no known size, the text reports an unknown size. The speed is appended only
				// in state 2.
				if (item.getSize() > 0) {
					buffer.append(QLFileUtil.FormetFileSize(item
							.getCurLength())
							+ "/"
							+ QLFileUtil.FormetFileSize(item.getSize()));
					if (item.getState() == 2)
						buffer.append("\t\t" + showFileSize(item.getSpeed())
								+ "/S");
				} else
					buffer.append("未知大小");
				rv.setTextViewText(R.id.length, buffer.toString());

				String status = "";
				switch (item.getState()) {
				case 5:
					status = item.getConnMessage();
					break;
				case 3:
					status = "暂停";
					break;
				case 0:
				case 1:
				case 2:
					status = "下载中";
					break;
				}
				rv.setTextViewText(R.id.speed, status);
			}
			nm.notify(notifyId, notification);
		}
	}

	private synchronized Notification getNotification() {
		// Built once and cached, so the ticker text and the PendingIntent extras keep the name and
		// url from the first call. Later updates only change the RemoteViews contents.
		if (notification != null) {
			return notification;
		}
		Context ctx = getApplicationContext();
		notification = new Notification();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = TextUtils.isEmpty(name) ? ctx
				.getString(com.yixia.camera.R.string.app_name) : name;
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		RemoteViews rv = new RemoteViews(ctx.getPackageName(),
				R.layout.client_update_notify);
		notification.contentView = rv;

		Intent intent = new Intent(getApplicationContext(),
				ClientUpdateActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("url", updateUrl);
		// Tapping reopens ClientUpdateActivity and reuses an instance at the top of the stack.
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
		// request code.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent mPendingIntent = PendingIntent.getActivity(
				getApplicationContext(), notifyId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = mPendingIntent;
		return notification;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The Core must exist before its update DownloadManager is read on the next line.
		startCore();
		downClientUpdate = Core.getInstance().getDownloadManager4Update();
		downClientUpdate.addListener(fdListener);
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public synchronized void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Each start intent overwrites name and updateUrl, and they become null when the extras
		// are absent.
		if (intent != null) {
			name = intent.getStringExtra("name");
			updateUrl = intent.getStringExtra("url");
			final String action = intent.getAction();
			QLLog.e("t", "onStart --- action=" + action);
			if (ACTION_STOP.equals(action)) {
				notify = false;
				removeNotification();
			} else if (ACTION_BACKSTAGE.equals(action)
					|| ACTION_START.equals(action))
				notify = true;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		QLLog.e("t", "onBind --- " + intent.getAction());
		// Binding also turns notifying on, so the notification keeps updating while the dialog is
		// open.
		notify = true;
		name = intent.getStringExtra("name");
		updateUrl = intent.getStringExtra("url");
		return new DownloadBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		// Unregisters so the manager, taken from the Core singleton, stops calling into this
		// service's handler.
		if (downClientUpdate != null)
			downClientUpdate.removeListener(fdListener);
		super.onDestroy();
	}

	public class DownloadBinder extends Binder {

		public DownloadManager getDownloadManager4Update() {
			return downClientUpdate;
		}
	}

	private synchronized void startCore() {
		// Only the first caller builds the Core: the DownloadHelper instance is obtained first,
		// then Core is created and started.
		if (Core.getInstance() == null) {
			DownloadHelper.getInstance();
			Core.createInstance();
			Core.getInstance().startCore();
		}
	}
}
