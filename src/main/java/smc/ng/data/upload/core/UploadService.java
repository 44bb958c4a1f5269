/*
 * Keeps a list of upload records and a map from each record's database id to an Uploads worker,
 * and reports changes to the app through package-restricted broadcasts. onStart fills both from
 * DBBusiness when the list is empty, using the host, name and pwd extras. It then inserts any new
 * record carried in EXTRA_ADD_UPLOADINFO and broadcasts the full list. Bound clients use
 * UploadBinder to start, pause or delete items by list position, so list order and map keys must
 * stay in step. mReceiver answers stop-all and running-count requests.
 */
package smc.ng.data.upload.core;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.ng.custom.util.debug.QLLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import smc.ng.data.upload.core.db.DBBusiness;

@SuppressLint("UseSparseArrays")
public class UploadService extends Service {

	private final String tag = UploadService.class.getSimpleName();

	/**
	 * Positions used by the binder methods and sent as EXTRA_INDEX refer to this list's order.
	 */
	private ArrayList<UploadInfo> list = new ArrayList<UploadInfo>();
	private HashMap<Long, Uploads> map = new HashMap<Long, Uploads>();
	private final UploadBinder binder = new UploadBinder();
	/**
	 * Each send reuses these Intents, so their extras are overwritten every time.
	 */
	private final Intent updateListIntent = new Intent(ACTION_UPDATE_LIST);
	private final Intent updateDateIntent = new Intent(ACTION_UPDATE_LIST_DATA);
	
	public static final String ACTION_UPDATE_LIST = "action.update.list";
	public static final String EXTRA_UPDATE_LIST = "extra.update.list.date";
	public static final String ACTION_UPDATE_LIST_DATA = "action.update.list.data";
	/**
	 * Id passed to NotificationManager.cancel in cancelNotify.
	 */
	public final int NOTIFY_ID_UPLOAD = -7864303;
	public static final String EXTRA_INDEX = "extra.index";
	public static final String EXTRA_STATUS = "extra.status";
	public static final String EXTRA_TYPE = "extra.type";
	public static final String EXTRA_PROGRESS = "extra.progress";
	public static final String EXTRA_SUM_PROGRESS = "extra.sum.progress";
	public static final String EXTRA_ADD_UPLOADINFO = "extra.add.uploadinfo";
	
	public static final String ACTION_UPLOAD_STOPALL = "action.upload.stopall";
	public static final String ACTION_UPLOAD_COUNT_RUN = "action.upload.count.run";
	public static final String ACTION_REPLY_COUNT_RUN = "action.reply.count.run";
	public static final String EXTRA_COUNT_RUNING = "extra.count.runing";

	@Override
	public void onCreate() {
		QLLog.v(tag, "onCreate");
		super.onCreate();
		IntentFilter intentF = new IntentFilter(ACTION_UPLOAD_STOPALL);
		// The same receiver is registered for two actions; the single unregisterReceiver in
		// onDestroy removes both registrations.
		this.registerReceiver(mReceiver, intentF);
		
		IntentFilter intentF1 = new IntentFilter(ACTION_UPLOAD_COUNT_RUN);
		this.registerReceiver(mReceiver, intentF1);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		QLLog.v(tag, "onStart");
		super.onStart(intent, startId);

		// A null intent skips loading, adding and broadcasting entirely.
		if (intent != null) {
			String host = intent.getStringExtra("host");
			String name = intent.getStringExtra("name");
			String pwd = intent.getStringExtra("pwd");
			
			// Loading runs whenever the list is empty, so each restored worker gets the
			// credentials from the intent that triggered the load.
			if (list.isEmpty()) {
				list = DBBusiness.getAllData(UploadService.this);
				map = new HashMap<Long, Uploads>();
				int size = list.size();
				for (int i = 0; i < size; i++) {
					UploadInfo info = list.get(i);
					map.put(info.getId(), new Uploads(this, info, host, name,
							pwd));
				}
			}

			UploadInfo info = (UploadInfo) intent.getSerializableExtra(EXTRA_ADD_UPLOADINFO);
			// A record whose current id is already a map key is ignored. Otherwise the id returned
			// by the database insert replaces it before the record becomes a map key.
			if (info != null && !containsKey(info.getId())) {
				long dbId = DBBusiness.insert(this, info);
				info.setId(dbId);

				list.add(info);
				map.put(info.getId(), new Uploads(this, info, host, name, pwd));
				info.log();
			}

			// The full list is broadcast on every start, even when nothing was added.
			updateList();
			binder.showNotify();
		}

	}

	@Override
	public void onDestroy() {
		QLLog.v(tag, "onDestroy");
		unregisterReceiver(mReceiver);
		binder.stopAll();
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		QLLog.v(tag, "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	UploadBinder getBinder() {
		return binder;
	}

	/**
	 * The whole list travels as an ArrayList extra, so receivers get the full snapshot, not a
	 * change.
	 */
	public synchronized void updateList() {
		updateListIntent.setPackage(getPackageName());
		updateListIntent.putExtra(EXTRA_UPDATE_LIST, list);
		sendBroadcast(updateListIntent);
	}

	/**
	 * Persists the record first, then sends only its changed fields. The index comes from indexOf,
	 * so it is -1 when the record is not in the list.
	 */
	public synchronized void updateList(UploadInfo info) {
		DBBusiness.update(this, info);

		updateDateIntent.setPackage(getPackageName());
		updateDateIntent.putExtra(EXTRA_INDEX, list.indexOf(info));
		updateDateIntent.putExtra(EXTRA_STATUS, info.status);
		updateDateIntent.putExtra(EXTRA_TYPE, info.sendType);
		updateDateIntent.putExtra(EXTRA_PROGRESS, info.progress);
		updateDateIntent.putExtra(EXTRA_SUM_PROGRESS, info.sumProgree);

		sendBroadcast(updateDateIntent);
	}

	private synchronized boolean containsKey(Long key) {
		return map.containsKey(key);
	}

	public class UploadBinder extends Binder {

		public Service getService() {
			return UploadService.this;
		}

		public synchronized void showNotify() {
		}

		public synchronized void cancelNotify() {
			NotificationManager nm;
			nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(NOTIFY_ID_UPLOAD);
		}

		/**
		 * position must be a valid list index, or list.get throws. A record without a worker is
		 * skipped, but showNotify still runs.
		 */
		public synchronized void start(int position) {
			UploadInfo i = list.get(position);
			if (containsKey(i.getId())) {
				map.get(i.getId()).start();
			}
			showNotify();
		}

		public synchronized void stop(int position) {
			UploadInfo i = list.get(position);
			if (containsKey(i.getId())) {
				map.get(i.getId()).pause();
			}
			showNotify();
		}

		/**
		 * Pauses every worker; runs on ACTION_UPLOAD_STOPALL and in onDestroy.
		 */
		public synchronized void stopAll() {
			Set<Entry<Long, Uploads>> set = map.entrySet();
			Iterator<Entry<Long, Uploads>> it = set.iterator();
			while (it.hasNext()) {
				Entry<Long, Uploads> entry = it.next();
				Uploads upload = entry.getValue();
				upload.pause();
			}

			showNotify();
		}

		/**
		 * Counts only workers whose isRun returns true, for example 1 of 3 if only one is running.
		 */
		public synchronized int getCountFromRuning() {
			int count = 0;
			Set<Entry<Long, Uploads>> set = map.entrySet();
			Iterator<Entry<Long, Uploads>> it = set.iterator();
			while (it.hasNext()) {
				Entry<Long, Uploads> entry = it.next();
				Uploads upload = entry.getValue();
				if(upload.isRun()){
					count++;
				}
			}
			return count;
		}

		/**
		 * The worker is paused before its database row and map entry go, so no live worker is left
		 * unreachable. Removing by position shifts later items down: deleting index 1 of 3 makes
		 * the old index 2 become 1.
		 */
		public synchronized void delete(int position) {
			UploadInfo i = list.get(position);
			if (containsKey(i.getId())) {
				map.get(i.getId()).pause();
			}
			DBBusiness.delete(UploadService.this, i.getId());
			map.remove(i.getId());
			
			list.remove(position);

			updateList();
			showNotify();
		}
		
		public synchronized void delete(UploadInfo i) {
			
			if (containsKey(i.getId())) {
				map.get(i.getId()).pause();
			}
			DBBusiness.delete(UploadService.this, i.getId());
			map.remove(i.getId());
			
			// The break is required because continuing a for-each after list.remove would make the
			// iterator throw ConcurrentModificationException.
			for(UploadInfo info : list){
				if(info.getId() == i.getId()){
					list.remove(info);
					break;
				}
			}
			
			updateList();
			showNotify();
		}
		

		public synchronized void updateList() {
			UploadService.this.updateList();
		}
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(ACTION_UPLOAD_STOPALL.equals(action)){
				binder.stopAll();
				
			} else if(ACTION_UPLOAD_COUNT_RUN.equals(action)){
				int count = binder.getCountFromRuning();
				
				// The reply goes only to this app's package and carries the count under
				// EXTRA_COUNT_RUNING.
				Intent it = new Intent(ACTION_REPLY_COUNT_RUN);
				it.setPackage(context.getPackageName());
				it.putExtra(EXTRA_COUNT_RUNING, count);
				context.sendBroadcast(it);
			}
			
		}
	};



}
